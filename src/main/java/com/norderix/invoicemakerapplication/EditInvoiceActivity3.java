/*
 * Edits the payment, closing message and signature of an existing invoice, then saves the invoice
 * through DBHelper and writes it out as a PDF file under the InvoiceMaker folder of external
 * storage. onCreate must first copy every invoice field out of the launching intent's extras,
 * because populate, the listeners, the save path and the PDF layout all read those same fields.
 * Typing in the payment box recomputes total from subTotal, the template dialog fills the message
 * box, and a signature capture result swaps in a fixed image name that is read from the shared
 * folder. Save updates the database row before generating the PDF. Back and home compare the boxes
 * and the signature against the original extras to decide whether to warn before quitting.
 */
package com.norderix.invoicemakerapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norderix.invoicemakerapplication.model.DBHelper;
import com.norderix.invoicemakerapplication.pdfwriter.PDFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EditInvoiceActivity3 extends AppCompatActivity {

    /**
     * Folder shared by the PDF output and the signature image; it ends with a slash so a file name
     * can be appended directly, as in path + invoiceUniqueId + ".pdf".
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InvoiceMaker/";
    Bundle bundle;
    DBHelper mDbHelper;
    TextInputLayout payment_text_input_layout, message_text_input_layout;
    EditText edtTxtPayment, edtTxtMessage;
    TextView txtSubTotal, txtTotal;
    ImageButton btnAttachment, btnGetSignature;
    ImageView imgSignature;
    /**
     * selected is the index of the last template accepted in the message dialog; it starts at 0,
     * so the first template is pre-checked the first time the dialog opens.
     */
    int day, month, year, clientId, selected;
    /**
     * signatureId is a file name relative to path; an empty value makes save stop and ask for a
     * signature.
     */
    String signatureId = "", invoiceId, invoiceUniqueId, companyName, companyEmail, companyAddress, clientName, clientEmail,
            clientAddress, message, pdfContent;
    /**
     * Boxed floats read from the extras; total is kept equal to subTotal minus payment while the
     * payment box is edited.
     */
    Float subTotal, payment, total;
    String[] messageTemplates;
    /**
     * directory is the same folder as path; generatePdf creates it when missing, before the file
     * is opened.
     */
    File pdfFile, directory = new File(path);

    /**
     * Order matters: fields are read before populate shows them, and listeners are attached only
     * after populate, so the initial setText calls neither recompute total nor clear the message
     * error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice3);
        initComponents();
        populate();
        setListeners();
    }

    /**
     * Binds the views, then copies every field from the intent extras; the activity has to be
     * started with extras, because bundle is read without a null check.
     */
    private void initComponents() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_invoice) + " step 3");
        payment_text_input_layout = findViewById(R.id.payment_text_input_layout);
        message_text_input_layout = findViewById(R.id.message_text_input_layout);
        edtTxtPayment = findViewById(R.id.edtTxtPayment);
        edtTxtMessage = findViewById(R.id.edtTxtMessage);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtTotal = findViewById(R.id.txtTotal);
        btnAttachment = findViewById(R.id.btnAttachment);
        btnGetSignature = findViewById(R.id.btnGetSignature);
        imgSignature = findViewById(R.id.imgSignature);
        mDbHelper = new DBHelper(this);
        // All invoice values come from these extras; a missing numeric key reads as 0 under
        // Bundle's defaults, and the original extras stay in bundle for the unsaved-change checks
        // in onBackPressed and onOptionsItemSelected.
        bundle = getIntent().getExtras();
        // Five templates in a fixed order; the dialog index stored in selected refers to this
        // order.
        messageTemplates = new String[]{getResources().getString(R.string.message1), getResources().getString(R.string.message2),
                getResources().getString(R.string.message3), getResources().getString(R.string.message4),
                getResources().getString(R.string.message5)};
        invoiceUniqueId = bundle.getString("invoiceUniqueId");
        invoiceId = bundle.getString("invoiceId");
        day = bundle.getInt("day");
        month = bundle.getInt("month");
        year = bundle.getInt("year");
        companyName = bundle.getString("companyName");
        companyEmail = bundle.getString("companyEmail");
        companyAddress = bundle.getString("companyAddress");
        clientName = bundle.getString("clientName");
        clientEmail = bundle.getString("clientEmail");
        clientAddress = bundle.getString("clientAddress");
        clientId = bundle.getInt("clientId");
        subTotal = bundle.getFloat("subTotal");
        payment = bundle.getFloat("payment");
        total = bundle.getFloat("total");
        message = bundle.getString("message");
        signatureId = bundle.getString("signature");
    }

    private void populate() {
        txtSubTotal.setText(getResources().getString(R.string.sub_total) + " : " + subTotal);
        // Formats payment the same way the back and home checks do, so an untouched box matches ""
        // + bundle.getFloat("payment") exactly, for example "25.0".
        edtTxtPayment.setText("" + payment);
        txtTotal.setText(getResources().getString(R.string.total) + " : " + total);
        edtTxtMessage.setText(message);
        showSignature();
    }

    /**
     * Loads path + signatureId; when the file is missing or is not an image the decode gives null,
     * and the view keeps whatever it already showed.
     */
    private void showSignature() {
        Bitmap bmp = BitmapFactory.decodeFile(path + signatureId);
        if (bmp != null) {
            imgSignature.setImageBitmap(bmp);
        }
    }

    private void setListeners() {
        edtTxtPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than s, so each keystroke reparses the full text; an
                // empty box counts as a payment of 0.
                String paymentString = edtTxtPayment.getText().toString();
                if (paymentString.equals("")) {
                    payment = 0f;
                } else {
                    try {
                        payment = Float.parseFloat(paymentString);
                    } catch (NumberFormatException e) {
                        // Incomplete input such as "." or "-"
                        payment = 0f;
                    }
                }
                // Example: subTotal 100.0 and a typed 40 give total 60.0; a payment above subTotal
                // gives a negative total, which is shown and saved as it is.
                total = subTotal - payment;
                txtTotal.setText(getResources().getString(R.string.total) + " : " + total);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtTxtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the "Please enter message" error set by save as soon as the user types.
                message_text_input_layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnGetSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSignature();
            }
        });
        btnAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMessage();
            }
        });
    }

    private void addSignature() {
        Intent i = new Intent(this, CaptureSignatureActivity.class);
        // Request code 1 is the one onActivityResult checks before taking the new signature.
        startActivityForResult(i, 1);
    }

    /**
     * Shows the templates as a single-choice list; OK puts the chosen template minus its first
     * character into the message box and stores the index in selected, while Cancel leaves both
     * unchanged.
     */
    private void selectMessage() {
        // This is a one-element array so the dialog's anonymous listener can write the choice. It
        // starts at the pre-checked entry, so OK keeps it.
        final int[] value = {selected};
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.select_suitable_message))
                .setSingleChoiceItems(messageTemplates, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        value[0] = which;
                    }
                })
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        edtTxtMessage.setText(messageTemplates[value[0]].substring(1));
                        selected = value[0];
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Shown by save when no signature is set; its positive button starts the same capture flow as
     * the signature button, and cancel just closes the dialog.
     */
    private void alertSignature() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.please_add_your_signature))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.add_signature), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addSignature();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).create().show();
    }

    /**
     * Asked before leaving with unsaved edits; Quit closes the activity without saving and plays
     * the same slide animation as the other exits.
     */
    private void alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.are_you_sure_quit))
                .setMessage(getResources().getString(R.string.you_cant_save))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setIcon(R.drawable.ic_warning).create().show();
    }

    /**
     * Makes sure the folder exists and names the file after invoiceUniqueId, so saving the same
     * invoice again replaces the same file. It then builds the PDF text and writes it; the
     * returned flag decides which toast save shows.
     */
    private boolean generatePdf() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        pdfFile = new File(path + invoiceUniqueId + ".pdf");
        pdfContent = writeToPDF();
        // ISO-8859-1 maps each char from 0 to 255 to a single byte, so the string's characters
        // become the file's bytes one for one; String.getBytes encodes characters outside that
        // range as '?'.
        return outputToFile(pdfContent, "ISO-8859-1");
    }

    /**
     * Lays out the page top-down with a running y value, height, that starts at 780 and drops
     * after each line: header block, recipient, item table, signature and message. Item rows come
     * from DBHelper's list for invoiceUniqueId, while the three summary rows use this activity's
     * fields.
     */
    private String writeToPDF() {
        ArrayList<HashMap<String, Object>> array_list = mDbHelper.getInvoiceItemList(invoiceUniqueId);
        int items = array_list.size();
        // Header row, item rows, then sub total, payment and total rows
        int count = items + 4;
        int height = 780;
        PDFWriter mPDFWriter = new PDFWriter();
        mPDFWriter.addRectangle(20, 20, 555, 802);
        mPDFWriter.setFont("Type1", "Times-Bold");
        mPDFWriter.addText(40, height, 20, companyName);
        mPDFWriter.addText(400, height, 20, invoiceId);
        height -= 20;
        mPDFWriter.setFont("Type1", "Times-Roman");
        mPDFWriter.addText(40, height, 12, getResources().getString(R.string.email_id) + " : " + companyEmail);
        mPDFWriter.addText(400, height, 12, getResources().getString(R.string.date) + " : " + day + "-" + month + "-" + year);
        height -= 20;
        mPDFWriter.addText(40, height, 12, companyAddress);
        height -= 10;
        // Trace of height so far: 780 for the company name and invoice id, 760 for email and date,
        // 740 for the address, 730 for this rule.
        mPDFWriter.addLine(40, height, 555, height);
        // A second rule at the fixed y 728, just under the 730 rule.
        mPDFWriter.addLine(40, 728, 555, 728);
        // Next come 700 for "To :", 680 for the client name and 660 for the first address line.
        height -= 30;
        mPDFWriter.addText(40, height, 12, "To :");
        mPDFWriter.setFont("Type1", "Times-Bold");
        height -= 20;
        mPDFWriter.addText(50, height, 15, clientName);
        mPDFWriter.setFont("Type1", "Times-Roman");
        height -= 20;
        // At most four address entries; each lowers height by 20, so where the table starts
        // depends on how many lines the address has.
        String[] addressArray = splitNewLine(clientAddress);
        for (int x = 0; x < addressArray.length; x++) {
            mPDFWriter.addText(50, height, 12, addressArray[x]);
            height -= 20;
        }
        mPDFWriter.addLine(40, height, 555, height);
        String[] titles = new String[5];
        titles[0] = getResources().getString(R.string.item_description);
        titles[1] = "Qty";
        titles[2] = getResources().getString(R.string.price);
        titles[3] = "Tax(%)";
        titles[4] = getResources().getString(R.string.total);
        // x positions of the six column borders; each cell's text starts 3 units right of its left
        // border.
        int[] pointLine = new int[6];
        pointLine[0] = 40;
        pointLine[1] = 257;
        pointLine[2] = 307;
        pointLine[3] = 402;
        pointLine[4] = 452;
        pointLine[5] = 555;
        // Table rows are 20 units tall: row j spans from tableStartingPoint - j*20 down to
        // tableStartingPoint - (j+1)*20, and its text sits 13 below the row top.
        int tableStartingPoint = height;
        int textStartingPoint = height - 13;
        // Example with two items: count is 6, so j 0 is the header, j 1 and 2 read items 0 and 1,
        // and j 3, 4 and 5 are sub total, payment and total. With no items count is 4, and the
        // table has only the header and the three summary rows.
        for (int j = 0; j < count; j++) {
            for (int i = 0; i < 5; i++) {
                if (j == 0) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(pointLine[i] + 3, textStartingPoint - (j * 20), 12, titles[i].toUpperCase());
                } else if (j == count - 3) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(380, textStartingPoint - (j * 20), 12, getResources().getString(R.string.sub_total).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint - (j * 20), 12, String.valueOf(subTotal));
                } else if (j == count - 2) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(385, textStartingPoint - (j * 20), 12, getResources().getString(R.string.payment).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint - (j * 20), 12, String.valueOf(payment));
                } else if (j == count - 1) {
                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(400, textStartingPoint - (j * 20), 13, getResources().getString(R.string.total).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint - (j * 20), 13, String.valueOf(total));
                } else {
                    // j - 1 skips the header row. The values are cast to Float and Integer, so the
                    // stored types must match these keys.
                    HashMap<String, Object> map = array_list.get(j - 1);
                    String name = (String) map.get("key_product_name");
                    Float price = (Float) map.get("key_product_price");
                    Float tax = (Float) map.get("key_product_tax");
                    int quantity = (Integer) map.get("key_quantity");
                    String[] values = new String[5];
                    values[0] = name;
                    values[1] = String.valueOf(quantity);
                    values[2] = String.valueOf(price);
                    values[3] = String.valueOf(tax);
                    // The line total includes tax: price 10.0, tax 5.0 and quantity 3 give (10.0 +
                    // 0.5) * 3 = 31.5.
                    values[4] = String.valueOf((price + ((price * tax) / 100)) * quantity);
                    mPDFWriter.setFont("Type1", "Times-Roman");
                    mPDFWriter.addText(pointLine[i] + 3, textStartingPoint - (j * 20), 12, values[i]);
                }
            }
            // Header and item rows get all six column borders; summary rows get only the outer
            // borders and the one at 452, so their label area spans the first four columns.
            for (int i = 0; i < 6; i++) {
                if ((j == count - 1) || (j == count - 2) || (j == count - 3)) {
                    mPDFWriter.addLine(40, tableStartingPoint - (j * 20), 40, tableStartingPoint - ((j + 1) * 20));
                    mPDFWriter.addLine(452, tableStartingPoint - (j * 20), 452, tableStartingPoint - ((j + 1) * 20));
                    mPDFWriter.addLine(555, tableStartingPoint - (j * 20), 555, tableStartingPoint - ((j + 1) * 20));
                } else {
                    mPDFWriter.addLine(pointLine[i], tableStartingPoint - (j * 20), pointLine[i], tableStartingPoint - ((j + 1) * 20));
                }
            }
            // Bottom border of row j, which is also the top of row j + 1.
            mPDFWriter.addLine(40, tableStartingPoint - ((j + 1) * 20), 555, tableStartingPoint - ((j + 1) * 20));
        }
        mPDFWriter.setFont("Type1", "Times-Roman");
        // Below the table, on the same 20-unit step: the signature image starts 10 under row count
        // + 2's text line, the caption is on row count + 3 and the message starts on row count +
        // 4.
        mPDFWriter.addText(480, textStartingPoint - ((count + 3) * 20), 12, getResources().getString(R.string.signature));
        Bitmap bmp = BitmapFactory.decodeFile(path + signatureId);
        // The image is drawn only when the signature file decodes; otherwise just the caption is
        // printed.
        if (bmp != null) {
            mPDFWriter.addImageKeepRatio(455, textStartingPoint - 10 - ((count + 2) * 20), 90, 60, bmp);
        }
        mPDFWriter.setFont("Type1", "Times-Bold");
        // The message is printed in bold through checkLineLength, with each chunk 20 units below
        // the previous one.
        checkLineLength(message, textStartingPoint - ((count + 4) * 20), mPDFWriter);
        return mPDFWriter.asString();
    }

    // Writes the text in lines shorter than 100 characters, breaking at spaces
    private void checkLineLength(String content, int height, PDFWriter mPDFWriter) {
        // Example: a 150-character message whose last space within the first 100 characters is at
        // index 80 prints characters 0 to 79, drops that space, and recurses on the remaining 69
        // characters 20 units lower, where they fit on one line.
        if (content.length() >= 100) {
            // lastIndexOf looks only inside the first 100 characters, so the break falls on the
            // last space that keeps the line within that window.
            int last = content.substring(0, 100).lastIndexOf(" ");
            if (last < 0) {
                // No space to break at: cut the line hard
                mPDFWriter.addText(40, height, 12, content.substring(0, 100));
                checkLineLength(content.substring(100), height - 20, mPDFWriter);
                return;
            }
            String newContent = content.substring(0, last);
            mPDFWriter.addText(40, height, 12, newContent);
            checkLineLength(content.substring(last + 1), height - 20, mPDFWriter);
        } else {
            mPDFWriter.addText(40, height, 12, content);
        }
    }

    /**
     * Writes the whole string in one call and closes the stream in finally, so the close runs even
     * when write throws. An unsupported encoding name also ends up in the IOException branch,
     * since UnsupportedEncodingException extends IOException.
     */
    private boolean outputToFile(String pdfContent, String encoding) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
            try {
                fileOutputStream.write(pdfContent.getBytes(encoding));
            } finally {
                fileOutputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // No partial file is left for the invoice list to reuse.
            pdfFile.delete();
            return false;
        }
    }

    /**
     * Limit 4 caps the result at four entries and keeps any further newlines inside the last one:
     * "a\nb\nc\nd\ne" gives a, b, c and "d\ne". A positive limit also keeps trailing empty
     * strings.
     */
    public static String[] splitNewLine(String str) {
        return str.split("\n", 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // On any result but RESULT_OK the previous signature stays.
            if (resultCode == RESULT_OK) {
                // The fixed name signature.png is what showSignature and a later save read from
                // path. Changing signatureId here also makes the back and home checks see an
                // unsaved change, unless the invoice already used this name.
                signatureId = "signature.png";
                showSignature();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            message = edtTxtMessage.getText().toString();
            // Both checks are evaluated, so a missing message and a missing signature are reported
            // together.
            if (message.equals("") | signatureId.equals("")) {
                if (message.equals("")) {
                    message_text_input_layout.setError("Please enter message");
                }
                if (signatureId.equals("")) {
                    alertSignature();
                }
            } else {
                // The database row is updated before the PDF is written, so a failed PDF write
                // still leaves the edit saved and RESULT_OK returned; only the toast differs.
                mDbHelper.updateInvoice(invoiceUniqueId, invoiceId, day, month, year, companyName, companyEmail,
                        companyAddress, clientName, clientEmail, clientAddress, clientId, subTotal, payment,
                        total, message, signatureId);
                boolean written = generatePdf();
                setResult(RESULT_OK);
                Toast.makeText(this, getResources().getString(written ? R.string.save_successfully : R.string.pdf_not_written),
                        Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Counts as unchanged when the payment text equals the original float's formatting,
            // the message equals the original and the signature name is the same. For example, an
            // original payment of 25.0 retyped as "25" counts as a change and brings up the quit
            // warning.
            if (edtTxtPayment.getText().toString().equals("" + bundle.getFloat("payment")) &&
                    edtTxtMessage.getText().toString().equals(bundle.getString("message")) &&
                    signatureId.equals(bundle.getString("signature"))) {
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            } else {
                alert();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same unchanged test as the home button; with no edits the activity closes directly,
     * otherwise alert asks first.
     */
    @Override
    public void onBackPressed() {
        if (edtTxtPayment.getText().toString().equals("" + bundle.getFloat("payment")) &&
                edtTxtMessage.getText().toString().equals(bundle.getString("message")) &&
                signatureId.equals(bundle.getString("signature"))) {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        } else {
            alert();
        }
    }
}
