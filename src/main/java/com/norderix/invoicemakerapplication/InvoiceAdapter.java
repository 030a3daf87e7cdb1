package com.norderix.invoicemakerapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norderix.invoicemakerapplication.model.DBHelper;
import com.norderix.invoicemakerapplication.pdfwriter.PDFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class to populate a list of invoices on the RecyclerView
 * when you click on an item, it will use EditInvoiceActivity1 to open the selected invoice
 * when you long press it, an alert window will be displayed and after this it will be deleted if you press DELETE
 * using the more button you can Preview the generated pdf
 * you have send option to send email to client email with invoice pdf automatically attached
 * using the more button you have the edit option that will use the EditInvoiceActivity1 to open the selected invoice
 * using the more button you have the delete option to delete the selected invoice and the pdf generated for this invoice
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener {
    /**
     * Define OnItemClickListener interface
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Row index of the last click, long press or menu button press; preview, send, edit, alert and
     * delete all read the arrays at this index, so setPosition must run before any of them.
     */
    private int position;
    OnItemClickListener mItemClickListener;
    /**
     * Base folder for invoice PDFs (named invoiceUniqueId + ".pdf") and for signature images,
     * which are looked up by the file name stored in signature[].
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InvoiceMaker/";
    File pdfFile;
    File directory = new File(path);
    String pdfContent;
    DBHelper mDBHelper;
    /**
     * The arrays below run in parallel: index i in each one describes the same invoice, so they
     * must all be at least as long as invoiceName.
     */
    String[] invoiceName;
    String[] invoiceUniqueId;
    int[] day;
    int[] month;
    int[] year;

    String[] companyName;
    String[] companyEmail;
    String[] companyAddress;

    String[] clientName;
    String[] clientEmail;
    String[] clientAddress;
    int[] clientId;

    Float[] subTotal;
    Float[] payment;
    Float[] total;

    String[] message;
    String[] signature;

    Context mContext;
    CoordinatorLayout coordinatorLayout;
    Handler handler;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnItemClickListener mItemClickListener;
        public TextView txtName;
        public TextView txtDate;
        public TextView txtClientName;
        public TextView txtTotal;
        public ImageButton btnMore;

        public ViewHolder(View v, OnItemClickListener listener) {
            super(v);
            mItemClickListener = listener;
            txtName = v.findViewById(R.id.txtName);
            txtDate = v.findViewById(R.id.txtDate);
            txtClientName = v.findViewById(R.id.txtClientName);
            txtTotal = v.findViewById(R.id.txtTotal);
            btnMore = v.findViewById(R.id.btn_more);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mItemClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Splits into at most 4 parts, and the last part keeps any further newlines, e.g.
     * "a\nb\nc\nd\ne" gives {"a", "b", "c", "d\ne"}.
     */
    public static String[] splitNewLine(String address) {
        return address.split("\n", 4);
    }

    public InvoiceAdapter(String[] invoiceName, String[] invoiceUniqueId, int[] day, int[] month, int[] year, String[] companyName,
                          String[] companyEmail, String[] companyAddress, String[] clientName, String[] clientEmail, String[] clientAddress,
                          int[] clientId, Float[] subTotal, Float[] payment, Float[] total, String[] message, String[] signature,
                          Context context, CoordinatorLayout coordinatorLayout, Handler handler) {
        this.invoiceName = invoiceName;
        this.invoiceUniqueId = invoiceUniqueId;
        this.day = day;
        this.month = month;
        this.year = year;

        this.companyName = companyName;
        this.companyEmail = companyEmail;
        this.companyAddress = companyAddress;

        this.clientName = clientName;
        this.clientEmail = clientEmail;
        this.clientAddress = clientAddress;
        this.clientId = clientId;

        this.subTotal = subTotal;
        this.payment = payment;
        this.total = total;

        this.message = message;
        this.signature = signature;

        mContext = context;
        this.coordinatorLayout = coordinatorLayout;
        this.handler = handler;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InvoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_invoices, parent, false);
        ViewHolder vh = new ViewHolder(v, mItemClickListener);
        // mDBHelper is set only here, so writeToPDF and delete depend on at least one row having
        // been created.
        mDBHelper = new DBHelper(mContext);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.txtName.setText(mContext.getResources().getString(R.string.invoice_id) + " : " + invoiceName[position]);
        holder.txtDate.setText(mContext.getResources().getString(R.string.date) + " : " + day[position] + "-" + month[position] + "-" + year[position]);
        holder.txtClientName.setText(mContext.getResources().getString(R.string.client_name) + " : " + clientName[position]);
        holder.txtTotal.setText(mContext.getResources().getString(R.string.sub_total) + " : " + subTotal[position]);
        // This replaces the click listener set in the ViewHolder constructor, since a View holds
        // one OnClickListener; the bound position is captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPosition(position);
                edit();
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setPosition(position);
                alert();
                return true;
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPosition(position);
                InvoiceAdapter.this.showMenu(view);
            }
        });
    }

    public void showMenu(View btnMore) {
        PopupMenu popup = new PopupMenu(mContext, btnMore);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popupmain);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // True only for the four known items; any other item is reported as not handled.
        boolean retValue = true;

        switch (item.getItemId()) {
            case R.id.action_preview:
                preview();
                break;
            case R.id.action_share:
                send();
                break;
            case R.id.action_edit:
                edit();
                break;
            case R.id.action_delete:
                alert();
                break;
            default:
                retValue = false;
                break;
        }
        return retValue;
    }

    /**
     * check if the pdf file exists, if not it will be created with writeToPDF()
     * then it opens up the pdf with a PDF viewer or shows a snackbar indicating that no pdf app is available
     */
    private void preview() {
        // Sets pdfFile for the current position, which the URI below is built from.
        if (!generatePdf()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(pdfFile);
        intent.setDataAndType(uri, "application/pdf");
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(coordinatorLayout, "No Application available to view PDF", Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show();
        }

    }

    /**
     * first we check if the pdf file exists if not we see if Invoice Maker directory exists and if not we create it
     * then we call writeToPdf method and output the pdf content to the file
     */
    private boolean generatePdf() {
        // An existing file is reused as it is, so the PDF is written only the first time it is
        // asked for. A failed write leaves no file, so it is written again next time. Without a
        // file, a Snackbar says it could not be written and false is returned.
        pdfFile = new File(path + invoiceUniqueId[position] + ".pdf");
        if (!pdfFile.exists()) {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            pdfContent = writeToPDF();
            // ISO-8859-1 gives one byte per character; String.getBytes replaces characters outside
            // that set with '?'.
            outputToFile(pdfContent, "ISO-8859-1");
        }
        if (!pdfFile.isFile()) {
            Snackbar.make(coordinatorLayout, "The PDF could not be written", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * create the pdf file of your invoice
     * in the first lines we setup the items/variables we are going to use to generate the pdf
     * we query data from the invoice_item table because we need to fill the table on the table with all
     * the items related with the invoice and we use a loop to fill the tables items
     * @return generated pdf based on the content from mPDFWriter object
     */
    private String writeToPDF() {
        ArrayList<HashMap<String, Object>> array_list = mDBHelper.getInvoiceItemList(invoiceUniqueId[position]);

        int invoiceProducts = array_list.size();
        // One header row, one row per product and three summary rows. E.g. 2 products give 6 rows:
        // 0 header, 1-2 products, 3 subtotal, 4 payment, 5 total.
        int tableRows = 4 + invoiceProducts;
        // Heights count down the page: each block below lowers initialHeight.
        int initialHeight = 780;
        String[] titles = new String[5];

        PDFWriter mPDFWriter = new PDFWriter();
        mPDFWriter.addRectangle(20, 20, 555, 802);

        mPDFWriter.setFont("Type1", "Times-Bold");
        mPDFWriter.addText(40, initialHeight, 20, companyName[position]);
        mPDFWriter.addText(400, initialHeight, 20, invoiceName[position]);
        initialHeight -= 20;

        mPDFWriter.setFont("Type1", "Times-Roman");
        mPDFWriter.addText(40, initialHeight, 12, mContext.getResources().getString(R.string.email_id) + " : " + companyEmail[position]);
        mPDFWriter.addText(400, initialHeight, 12, mContext.getResources().getString(R.string.date) + " : " + day[position] + "-" + month[position] + "-" + year[position]);
        initialHeight -= 20;

        mPDFWriter.addText(40, initialHeight, 12, companyAddress[position]);
        initialHeight -= 10;
        mPDFWriter.addLine(40, initialHeight, 555, initialHeight);
        // initialHeight is 730 here (780 - 20 - 20 - 10), so this fixed line falls 2 points below
        // the one above.
        mPDFWriter.addLine(40, 728, 555, 728);
        initialHeight -= 30;
        mPDFWriter.addText(40, initialHeight, 12, "To :");
        mPDFWriter.setFont("Type1", "Times-Bold");
        initialHeight -= 20;

        mPDFWriter.addText(50, initialHeight, 15, clientName[position]);
        mPDFWriter.setFont("Type1", "Times-Roman");
        initialHeight -= 20;

        // At most four address lines, each 20 lower than the last.
        String[] addressArray = splitNewLine(clientAddress[position]);
        for (int x = 0; x < addressArray.length; x++) {
            mPDFWriter.addText(50, initialHeight, 12, addressArray[x]);
            initialHeight -= 20;
        }

        mPDFWriter.addLine(40, initialHeight, 555, initialHeight);
        titles[0] = mContext.getResources().getString(R.string.item_description);
        titles[1] = "Qty";
        titles[2] = mContext.getResources().getString(R.string.price);
        titles[3] = "Tax(%)";
        titles[4] = mContext.getResources().getString(R.string.total);

        // Six column borders for five columns; text in column i starts 3 points right of
        // pointLine[i].
        int[] pointLine = {40, 257, 307, 402, 452, 555};

        int tableStartingPoint = initialHeight;
        // Text baseline sits 13 below each row's top border, inside the 20-high row.
        int textStartingPoint = initialHeight - 13;
        for (int j = 0; j < tableRows; j++) {
            for (int i = 0; i < 5; i++) {
                if (j == 0) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(pointLine[i] + 3, textStartingPoint - j * 20, 12, titles[i].toUpperCase());
                } else if (j == tableRows - 3) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(380, textStartingPoint - j * 20, 12, mContext.getResources().getString(R.string.sub_total).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint - j * 20, 12, String.valueOf(subTotal[position]));
                } else if (j == tableRows - 2) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(385, textStartingPoint - j * 20, 12, mContext.getResources().getString(R.string.payment).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint - j * 20, 12, String.valueOf(payment[position]));
                } else if (j == tableRows - 1) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(400, textStartingPoint - j * 20, 13, mContext.getResources().getString(R.string.total).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint - j * 20, 13, String.valueOf(total[position]));
                } else {
                    // Table row j (1..products) shows item j - 1, because row 0 is the header.
                    HashMap<String, Object> map = array_list.get(j - 1);
                    String productName = (String) map.get("key_product_name");
                    Float productPrice = (Float) map.get("key_product_price");
                    Float productTax = (Float) map.get("key_product_tax");
                    // The (int) cast unboxes an Integer; a missing value throws
                    // NullPointerException.
                    int quantity = (int) map.get("key_quantity");

                    // Line total = (price + price * tax / 100) * quantity, e.g. price 10, tax 5,
                    // qty 3 gives (10 + 0.5) * 3 = 31.5.
                    String[] values = {productName, String.valueOf(quantity), String.valueOf(productPrice),
                            String.valueOf(productTax), String.valueOf((productPrice + (productPrice * productTax) / 100) * quantity)};

                    mPDFWriter.setFont("Type1", "Times-Roman");
                    mPDFWriter.addText(pointLine[i] + 3, textStartingPoint - j * 20, 12, values[i]);
                }
            }
            for (int i = 0; i < 6; i++) {
                // Summary rows get only the left, the 452 and the right borders, leaving the label
                // span open.
                if (j == tableRows - 1 || j == tableRows - 2 || j == tableRows - 3) {
                    mPDFWriter.addLine(40, tableStartingPoint - j * 20, 40, tableStartingPoint - (j + 1) * 20);
                    mPDFWriter.addLine(452, tableStartingPoint - j * 20, 452, tableStartingPoint - (j + 1) * 20);
                    mPDFWriter.addLine(555, tableStartingPoint - j * 20, 555, tableStartingPoint - (j + 1) * 20);
                } else {
                    mPDFWriter.addLine(pointLine[i], tableStartingPoint - j * 20, pointLine[i], tableStartingPoint - (j + 1) * 20);
                }
            }
            mPDFWriter.addLine(40, tableStartingPoint - (j + 1) * 20, 555, tableStartingPoint - (j + 1) * 20);
        }

        mPDFWriter.setFont("Type1", "Times-Roman");
        // Signature label is 3 rows below the total row's text; the image goes 2 rows plus 10
        // below, so it sits between the table and the label.
        mPDFWriter.addText(480, textStartingPoint - (tableRows + 3) * 20, 12, mContext.getResources().getString(R.string.signature));

        // decodeFile returns null for a missing or unreadable file, in which case no image is
        // drawn.
        Bitmap bmp = BitmapFactory.decodeFile(path + signature[position]);
        if (bmp != null) {
            mPDFWriter.addImageKeepRatio(455, textStartingPoint - 10 - (tableRows + 2) * 20, 90, 60, bmp);
        }

        mPDFWriter.setFont("Type1", "Times-Bold");
        // The message starts 4 rows below the total row, under the signature label.
        checkLineLength(message[position], textStartingPoint - (tableRows + 4) * 20, mPDFWriter);

        return mPDFWriter.asString();
    }

    /**
     * check if the message length is 100 or more, if so it breaks it at the last space within the first 100
     * characters and writes the rest on the following lines
     *
     * @param content  string text to verify the length
     * @param h height of the text
     * @param mPDFWriter writer the text is added to
     */
    private void checkLineLength(String content, int h, PDFWriter mPDFWriter) {
        // Recursive: each pass writes one line and moves 20 lower. Text under 100 characters is
        // written whole.
        if (content.length() >= 100) {
            int last = content.substring(0, 100).lastIndexOf(" ");
            if (last < 0) {
                // no space to break at, cut the text at 100 characters
                mPDFWriter.addText(40, h, 12, content.substring(0, 100));
                checkLineLength(content.substring(100), h - 20, mPDFWriter);
                return;
            }
            // The space at "last" is dropped. E.g. for a 150-character text whose last space in
            // the first 100 is at 95, this line is characters 0-94 and the rest starts at 96.
            String newContent = content.substring(0, last);
            mPDFWriter.addText(40, h, 12, newContent);
            checkLineLength(content.substring(last + 1), h - 20, mPDFWriter);
        } else {
            mPDFWriter.addText(40, h, 12, content);
        }
    }

    /**
     * create the PDF and write on it
     *
     * @param pdfContent string text to write on the PDF
     * @param encoding type of encoding we chose for the PDF
     */
    private void outputToFile(String pdfContent, String encoding) {
        try {
            FileOutputStream fos = new FileOutputStream(pdfFile);
            try {
                fos.write(pdfContent.getBytes(encoding));
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            pdfFile.delete();
        }
    }

    /**
     * send the selected pdf to the client email
     */
    public void send() {
        if (!generatePdf()) {
            return;
        }
        try {
            final PackageManager pm = mContext.getPackageManager();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(pdfFile);
            emailIntent.setType("application/pdf");
            String[] recipients = {clientEmail[position]};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, invoiceName[position]);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Only the last setType counts, so apps are queried and started for text/plain, with
            // the PDF carried in EXTRA_STREAM.
            emailIntent.setType("text/plain");

            // If several activities look like Gmail, the last one listed wins. With none, the
            // class is left unset and the system resolves the intent.
            List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;

            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

            mContext.startActivity(emailIntent);
        } catch (Exception e) {
            Snackbar.make(coordinatorLayout, "The PDF could not be sent", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * edit the selected invoice
     */
    private void edit() {
        Intent i = new Intent(mContext, EditInvoiceActivity1.class);
        Bundle bundle = new Bundle();
        // The edit screens read the invoice's number, invoiceName, as "invoiceId".
        bundle.putString("invoiceUniqueId", invoiceUniqueId[position]);
        bundle.putString("invoiceId", invoiceName[position]);
        bundle.putInt("day", day[position]);
        bundle.putInt("month", month[position]);
        bundle.putInt("year", year[position]);
        bundle.putString("companyName", companyName[position]);
        bundle.putString("companyEmail", companyEmail[position]);
        bundle.putString("companyAddress", companyAddress[position]);
        bundle.putString("clientName", clientName[position]);
        bundle.putString("clientEmail", clientEmail[position]);
        bundle.putString("clientAddress", clientAddress[position]);
        bundle.putInt("clientId", clientId[position]);
        bundle.putFloat("subTotal", subTotal[position]);
        bundle.putFloat("payment", payment[position]);
        bundle.putFloat("total", total[position]);
        bundle.putString("message", message[position]);
        bundle.putString("signature", signature[position]);

        i.putExtras(bundle);
        // mContext must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContext;
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /**
     * delete the selected invoice
     */
    private void delete() {
        // Database rows are removed first, then the cached PDF for the same id.
        mDBHelper.deleteInvoice(invoiceUniqueId[position]);
        mDBHelper.deleteUnusedInvoiceItem(invoiceUniqueId[position]);

        File file = new File(path + invoiceUniqueId[position] + ".pdf");
        file.delete();
        Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.deleted), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        // The arrays are unchanged, so the row only disappears after the handler message makes the
        // fragment rebuild the adapter from the database.
        notifyDataSetChanged();
        handler.sendEmptyMessage(0);
    }

    /**
     * alert window to confirm the deletion of the selected invoice
     */
    private void alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // Not cancelable: back or a touch outside cannot dismiss it, so one of the two buttons
        // must be chosen.
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.delete_this_invoice))
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        delete();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setIcon(R.drawable.ic_warning)
                .create().show();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // All counts come from invoiceName, so the other arrays must be at least this long.
        return invoiceName.length;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
