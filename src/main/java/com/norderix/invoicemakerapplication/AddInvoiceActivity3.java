/*
 * Final step of a multi-screen invoice flow: it takes the company, client, date and sub total that
 * the previous step passed as intent extras, lets the user enter a payment, a closing message and
 * a signature, and on save stores the invoice and writes it as a PDF. onCreate runs
 * initComponents, populate and setListeners in that order. The payment watcher keeps the shared
 * fields payment and total in step with the input. On save, the fields message, payment, total and
 * signatureId are passed to DBHelper.addInvoice and then read by writeToPDF, which lays the
 * invoice out with PDFWriter. outputToFile then writes it to a file named after invoiceUniqueId
 * under the external storage folder.
 */
package com.norderix.invoicemakerapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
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

public class AddInvoiceActivity3 extends AppCompatActivity {

    TextInputLayout payment_text_input_layout,message_text_input_layout;
    EditText edtTxtPayment,edtTxtMessage;
    ImageButton btnAttachment,btnGetSignature;
    ImageView imgSignature;

    /**
     * File name of the signature image under path. An empty value means no signature, which blocks
     * saving and makes leaving ask for confirmation.
     */
    String signatureId = "";

    DBHelper mDbHelper;

    String invoiceUniqueId,invoiceId;
    int day,month,year;
    String companyName,companyEmail,companyAddress;
    String clientName,clientEmail,clientAddress;
    int clientId;
    /**
     * Boxed floats. subTotal comes from the extras, payment from the payment field, and total is
     * always recomputed as subTotal minus payment.
     */
    Float subTotal,payment,total;
    String message;

    /**
     * Evaluated when the activity is constructed. Both the signature image and the generated PDFs
     * live in this folder.
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/InvoiceMaker/";
    File directory = new File(path),pdfFile;

    String pdfContent;
    TextView txtSubTotal,txtTotal;

    String[] messageTemplates;

    Bundle bundle;

    // Splits an address into at most four lines.
    public static String[] splitNewLine(String str) {
        // With limit 4 the last piece keeps any further newlines. For example, "a\nb\nc\nd\ne"
        // gives "a", "b", "c" and "d\ne", so the fourth PDF line can hold a raw newline.
        return str.split("\n", 4);
    }

    /**
     * Index of the template last confirmed in the message dialog. It starts at 0, so the first
     * template is pre-checked on first use.
     */
    int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice3);

        // The order matters: populate reads subTotal and the views that initComponents sets.
        // Listeners are attached last, so populate's setText calls do not fire the watchers.
        initComponents();
        populate();
        setListeners();
    }

    private void initComponents(){

        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_invoice)+" step 3");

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

        // getExtras returns null when the intent carries no extras, so the getString calls below
        // need the previous step to have put its values in.
        bundle = getIntent().getExtras();

        messageTemplates = new String[]{
                getResources().getString(R.string.message1),
                getResources().getString(R.string.message2),
                getResources().getString(R.string.message3),
                getResources().getString(R.string.message4),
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
        // Bundle.getFloat returns 0 when the key is absent, so a missing sub total shows as 0.0
        // rather than failing.
        subTotal = bundle.getFloat("subTotal");

    }

    private void populate(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Default shared preferences supply a previously stored message and signature name. Both
        // default to empty when nothing was stored.
        message = preferences.getString("message","");
        signatureId = preferences.getString("signatureId","");

        txtSubTotal.setText(getResources().getString(R.string.sub_total)+" : "+subTotal);
        // Payment starts at 0, so the first total shown equals the sub total. For example, a sub
        // total of 120.0 gives a total of 120.0.
        payment = 0f;
        edtTxtPayment.setText(""+payment);
        total = subTotal - payment;
        txtTotal.setText(getResources().getString(R.string.total)+" : "+total);

        edtTxtMessage.setText(message);

        showSignature();

    }

    private void showSignature(){

        // decodeFile returns null when the file is absent or cannot be decoded, and the image view
        // is then left as it was.
        Bitmap bmp = BitmapFactory.decodeFile(path+signatureId);
        if (bmp!= null){
            imgSignature.setImageBitmap(bmp);
        }

    }

    private void setListeners(){

        edtTxtPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field's current text, which is the same content as s, and reparses the
                // whole value on every keystroke.
                String paymentString = edtTxtPayment.getText().toString();
                if (paymentString.equals("")){
                    payment = 0f;
                }else {
                    try {
                        payment = Float.parseFloat(paymentString);
                    } catch (NumberFormatException e) {
                        // Incomplete input such as "." or "-" counts as no payment
                        payment = 0f;
                    }
                }
                // Nothing caps payment at the sub total, so a sub total of 100 with a payment of
                // 120 shows a total of -20.0.
                total = subTotal - payment;
                txtTotal.setText(getResources().getString(R.string.total)+" : "+total);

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
                // Clears the "Please enter message" error set on save as soon as the user edits
                // the message.
                message_text_input_layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnGetSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addSignature();
            }
        });

        btnAttachment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMessage();
            }
        });

    }

    private void addSignature(){

        Intent i=new Intent(this,CaptureSignatureActivity.class);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(i, 1);

    }

    private void selectMessage(){

        // A one-element array lets the dialog's click listener record the choice, since captured
        // locals must be effectively final. It starts at the pre-checked entry, so OK keeps it.
        final int[] value = {selected};
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.select_suitable_message))
                .setSingleChoiceItems(messageTemplates, selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                value[0] = which;
                            }
                        })
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Drops the template's first character before putting the rest in the
                        // message field. An empty template would make substring(1) throw.
                        edtTxtMessage.setText(messageTemplates[value[0]].substring(1));
                        // selected changes only on OK, so Cancel leaves the previous choice
                        // pre-checked next time.
                        selected = value[0];
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    private void alertSignature(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.please_add_your_signature))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.add_signature),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Opens the signature capture again. Cancel simply closes the dialog and
                        // leaves the user on this screen.
                        addSignature();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    private void alert(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.are_you_sure_quit))
                .setMessage(getResources().getString(R.string.you_cant_save))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.quit),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Leaves without calling addInvoice or generatePdf, so nothing from this
                        // step is stored.
                        finish();
                        overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                }).setIcon(R.drawable.ic_warning);

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    private boolean generatePdf(){

        // The result of mkdirs is not checked. If the folder cannot be created, the write below
        // fails and outputToFile reports false.
        if (!directory.exists()){
            directory.mkdirs();
        }
        // The name comes only from invoiceUniqueId, so saving the same id again overwrites the
        // earlier PDF.
        pdfFile = new File(path+invoiceUniqueId+".pdf");

        pdfContent = writeToPDF();
        // String.getBytes with ISO-8859-1 replaces characters outside that charset with '?', so
        // such text in names or messages prints as question marks.
        return outputToFile(pdfContent, "ISO-8859-1");

    }

    private String writeToPDF() {

        ArrayList<HashMap<String, Object>> array_list = mDbHelper.getInvoiceItemList(invoiceUniqueId);

        int items = array_list.size();
        // header row plus sub total, payment and total rows
        int rows = 4;
        // The table has one row per item plus the four extra rows. For example, 3 items give count
        // 7: row 0 is the header, rows 1 to 3 are items, and rows 4, 5 and 6 are sub total,
        // payment and total.
        int count = items+rows;

        // Vertical position in PDF units, counted upward from the bottom of the page, so
        // subtracting moves content down.
        int height = 780;

        PDFWriter mPDFWriter = new PDFWriter();

        mPDFWriter.addRectangle(20, 20, 555, 802);

        mPDFWriter.setFont("Type1", "Times-Bold");
        mPDFWriter.addText(40, height, 20, companyName);
        mPDFWriter.addText(400, height, 20, invoiceId);

        height-=20;

        mPDFWriter.setFont("Type1", "Times-Roman");
        mPDFWriter.addText(40, height, 12, getResources().getString(R.string.email_id)+" : "+companyEmail);
        mPDFWriter.addText(400, height, 12, getResources().getString(R.string.date)+" : "+day+"-"+month+"-"+year);

        height-=20;

        mPDFWriter.addText(40, height, 12, companyAddress);

        height-=10;

        mPDFWriter.addLine(40, height, 555, height);
        // height is 780 - 20 - 20 - 10 = 730 here, so this fixed line at 728 sits just below the
        // one above and forms a double rule under the header.
        mPDFWriter.addLine(40, 728, 555, 728);

        height-=30;

        mPDFWriter.addText(40, height, 12, "To :");

        mPDFWriter.setFont("Type1", "Times-Bold");

        height-=20;

        mPDFWriter.addText(50, height, 15, clientName);

        mPDFWriter.setFont("Type1", "Times-Roman");

        height-=20;

        // Each address line takes 20 units, so a four-line address pushes the table 80 units lower
        // than a one-line address would.
        String[] addressArray = splitNewLine(clientAddress);
        for (int x=0;x<addressArray.length;x++){
            mPDFWriter.addText(50, height, 12, addressArray[x]);
            height-=20;
        }

        mPDFWriter.addLine(40,height,555,height);

        String[] titles = new String[5];
        titles[0] = getResources().getString(R.string.item_description);
        titles[1] = "Qty";
        titles[2] = getResources().getString(R.string.price);
        titles[3] = "Tax(%)";
        titles[4] = getResources().getString(R.string.total);

        // x positions of the column borders. Cell text starts 3 units to the right of each border.
        int[] pointLine = new int[6];
        pointLine[0] = 40;
        pointLine[1] = 257;
        pointLine[2] = 307;
        pointLine[3] = 402;
        pointLine[4] = 452;
        pointLine[5] = 555;

        // tableStartingPoint is the top edge of row 0, and text baselines sit 13 units below the
        // top of each 20-unit row.
        int tableStartingPoint = height;
        int textStartingPoint = height-13;

        // Row j spans from tableStartingPoint - j*20 down to tableStartingPoint - (j+1)*20.
        for (int j=0;j<count;j++){

            String[] values;

            for (int i=0;i<5;i++){

                // The header test comes first. With no items, count is 4, so rows 1 to 3 are the
                // three summary rows and the item branch never runs.
                if (j == 0){

                    mPDFWriter.setFont("Type1", "Times-Bold");
                    mPDFWriter.addText(pointLine[i]+3,textStartingPoint-((j)*20), 12, titles[i].toUpperCase());

                }else if (j == count - 3){

                    mPDFWriter.setFont("Type1", "Times-Bold");

                    mPDFWriter.addText(380, textStartingPoint-((j)*20), 12,
                            getResources().getString(R.string.sub_total).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint-((j)*20), 12, String.valueOf(subTotal));

                }else if (j == count - 2){

                    mPDFWriter.setFont("Type1", "Times-Bold");

                    mPDFWriter.addText(385, textStartingPoint-((j)*20), 12,
                            getResources().getString(R.string.payment).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint-((j)*20), 12, String.valueOf(payment));

                }else if (j == count - 1){

                    mPDFWriter.setFont("Type1", "Times-Bold");

                    mPDFWriter.addText(400, textStartingPoint-((j)*20), 13,
                            getResources().getString(R.string.total).toUpperCase());
                    mPDFWriter.addText(455, textStartingPoint-((j)*20), 13, String.valueOf(total));

                }else {

                    // Row j shows item j-1 because row 0 is the header. For example, with 3 items,
                    // rows 1 to 3 read list indexes 0 to 2.
                    HashMap<String, Object> map = array_list.get(j-1);

                    String name = (String) map.get("key_product_name");
                    Float price = (Float) map.get("key_product_price");
                    Float tax = (Float) map.get("key_product_tax");
                    // Unboxing to int throws if the map has no quantity. The casts above throw if
                    // a value has another type.
                    int quantity = (Integer) map.get("key_quantity");

                    values = new String[5];
                    values[0] = name;
                    values[1] = String.valueOf(quantity);
                    values[2] = String.valueOf(price);
                    values[3] = String.valueOf(tax);
                    // Line total is the price plus tax percent, times the quantity. For example,
                    // price 10, tax 5 and quantity 3 give (10 + 0.5) * 3 = 31.5.
                    values[4] = String.valueOf((price + ((price * tax) / 100)) * quantity);

                    mPDFWriter.setFont("Type1", "Times-Roman");
                    mPDFWriter.addText(pointLine[i]+3,textStartingPoint-((j)*20), 12, values[i]);
                }

            }

            for (int i=0;i<6;i++) {

                // Summary rows draw only the outer borders and the border at 452. This leaves one
                // wide label cell and one value cell under the total column.
                if (j == count-1 || j == count-2 || j == count-3){

                    mPDFWriter.addLine(40,tableStartingPoint-((j)*20),40,
                            tableStartingPoint-((j+1)*20));
                    mPDFWriter.addLine(452,tableStartingPoint-((j)*20),452,
                            tableStartingPoint-((j+1)*20));
                    mPDFWriter.addLine(555,tableStartingPoint-((j)*20),555,
                            tableStartingPoint-((j+1)*20));

                }else {
                    mPDFWriter.addLine(pointLine[i], tableStartingPoint-((j)*20), pointLine[i],
                            tableStartingPoint-((j+1)*20));
                }

            }

            // Bottom edge of row j, which is also the top edge of row j+1.
            mPDFWriter.addLine(40, tableStartingPoint-((j+1)*20), 555, tableStartingPoint-((j+1)*20));

        }

        mPDFWriter.setFont("Type1", "Times-Roman");
        // Below the table, the signature label sits three rows past the last row. The image sits
        // one row higher, lowered by 10 and fitted into 90 by 60 while keeping its aspect ratio.
        mPDFWriter.addText(480, textStartingPoint - ((count + 3) * 20), 12, getResources().getString(R.string.signature));

        Bitmap bmp = BitmapFactory.decodeFile(path+signatureId);
        if (bmp!= null){
            mPDFWriter.addImageKeepRatio(455, textStartingPoint - 10 - ((count + 2) * 20), 90, 60, bmp);
        }

        mPDFWriter.setFont("Type1", "Times-Bold");
        // The message starts four rows below the table, under the signature label.
        checkLineLength(message, textStartingPoint - ((count + 4) * 20), mPDFWriter);

        return mPDFWriter.asString();
    }

    // Wraps the text at the last space within 100 characters, one line per 20 points.
    private void checkLineLength(String content,int height,PDFWriter mPDFWriter){

        if (content.length() >= 100){

            String newContent;
            int last = content.substring(0,100).lastIndexOf(" ");
            // With no space in the first 100 characters, the text is cut hard at 100. A text of
            // exactly 100 characters without spaces then writes one more, empty, line.
            if (last == -1) {
                mPDFWriter.addText(40, height, 12, content.substring(0,100));
                checkLineLength(content.substring(100),height-20,mPDFWriter);
                return;
            }
            newContent = content.substring(0,last);

            mPDFWriter.addText(40, height, 12, newContent);

            checkLineLength(content.substring(last+1),height-20,mPDFWriter);

        }else {
            mPDFWriter.addText(40, height, 12, content);
        }

    }

    private boolean outputToFile(String pdfContent, String encoding) {
        try{
            // The stream is closed in finally even when write throws. An IOException from write or
            // close, including an unsupported encoding, lands in the catch.
            FileOutputStream fos = new FileOutputStream(pdfFile);
            try{
                fos.write(pdfContent.getBytes(encoding));
            } finally {
                fos.close();
            }
            return true;
        } catch(IOException e){
            e.printStackTrace();
            // No partial file is left for the invoice list to reuse.
            pdfFile.delete();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK keeps the current signatureId, so a cancelled capture
        // does not clear an earlier signature.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                // The name is fixed, so every capture is looked up at the same
                // path+"signature.png" that showSignature and writeToPDF read.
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

            // The non-short-circuit | evaluates both tests. Both checks then run, so the user sees
            // the message error and the signature dialog together.
            if (message.equals("") | signatureId.equals("")){

                if (message.equals("")){
                    message_text_input_layout.setError("Please enter message");
                }

                if (signatureId.equals("")){
                    alertSignature();
                }

            }else {

                // The invoice is stored before the PDF is built, using payment and total exactly
                // as the watcher last computed them.
                mDbHelper.addInvoice(invoiceUniqueId,invoiceId,day,month,year,companyName,companyEmail,
                        companyAddress,clientName,clientEmail,clientAddress,clientId,subTotal,payment
                        ,total,message,signatureId);

                boolean written = generatePdf();

                // Tells the caller that an invoice was saved, whether or not the PDF write
                // succeeded.
                setResult(RESULT_OK);

                // The invoice is stored either way; the list writes a missing PDF again on preview.
                Toast.makeText(this,getResources().getString(written ? R.string.save_successfully : R.string.pdf_not_written),Toast.LENGTH_SHORT).show();

                finish();
                overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);

            }

        } else if (item.getItemId() == android.R.id.home) {

            // The up arrow leaves at once only when there is no message and no signature. A
            // signature name loaded from preferences is enough to trigger the quit dialog.
            if (edtTxtMessage.getText().toString().equals("") && signatureId.equals("")){
                finish();
                overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
            }else {
                alert();
            }

        }

        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Same rule as the up arrow: leave directly only when nothing was entered, otherwise ask
        // before discarding.
        if (edtTxtMessage.getText().toString().equals("") && signatureId.equals("")){
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
        }else {
            alert();
        }

    }
}
