/*
 * Walks the new-invoice flow. Step 1 takes the invoice number and date, step 2 collects items up
 * to fifteen, and step 3 takes payment, message and signature, then saves the invoice and writes
 * its PDF. The main test chains all three steps together with the item, product and signature
 * screens, handing each finished screen's result back by hand through returnResult. The other
 * tests start one step directly, with a prepared intent or preferences, to check that step's
 * rules. returnResult is static because InvoiceListTest reuses it.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.norderix.invoicemakerapplication.model.DBHelper;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewInvoiceTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app keeps signature.png here, along with each invoice's PDF named by its unique id.
     */
    final File folder = new File(Environment.getExternalStorageDirectory(), "InvoiceMaker");

    /**
     * Robolectric's native BitmapFactory leaves an empty file where it fails to decode one, and the
     * screens decode "InvoiceMaker/" itself while no signature is set: the folder must be there.
     */
    @Before
    public void storage() {
        folder.mkdirs();
    }

    @Test
    public void theThreeStepsSaveTheInvoiceAndWriteItsPdf() throws Exception {
        // The company details live in the default shared preferences, and the test expects them in
        // the saved invoice and on the PDF.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("companyName", "Acme Ltd")
                .putString("companyEmail", "office@acme.example").putString("companyAddress", "9 Works Lane").commit();
        DBHelper db = new DBHelper(context);
        // The address has two lines; finding London in the PDF shows the second line reaches the
        // page.
        db.addClient("Ada Lovelace", "ada@example.com", "1 Analytical Row\nLondon");
        // Widget is the only stored product and the one the first item ends up with, as its PDF
        // line shows.
        db.addProduct("Widget", 10f, 5f);

        ActivityController<MainActivity> main = Ui.start(R.id.nav_invoices);
        main.get().findViewById(R.id.fab).performClick();
        AddInvoiceActivity1 step1 = Ui.next(main.get(), AddInvoiceActivity1.class).get();
        Ui.type(step1, R.id.edtTxtInvoiceId, "INV-7");
        ((DatePicker) step1.findViewById(R.id.datePicker)).updateDate(2026, 2, 14);
        step1.findViewById(R.id.btn_next).performClick();
        ActivityController<AddInvoiceActivity2> step2 = Ui.next(step1, AddInvoiceActivity2.class);
        // Step 2 starts with no items, so its empty-state text shows.
        assertTrue(step2.get().findViewById(R.id.txtEmpty).isShown());

        // A stored product, three of it.
        AddInvoiceItemActivity item = addItem(step2);
        // Only the quantity is typed. Three with Widget's 10 and 5 makes the 31.5 line.
        Ui.type(item, R.id.edtTxtQuantity, "3");
        Ui.save(item);
        assertTrue(item.isFinishing());
        Ui.back(step2);

        // A product entered manually, twice.
        item = addItem(step2);
        // btn_manual opens AddProductActivity for a product typed in on the spot, and its result
        // comes back to the item screen through returnResult.
        item.findViewById(R.id.btn_manual).performClick();
        AddProductActivity manual = Ui.next(item, AddProductActivity.class).get();
        Ui.type(manual, R.id.edtTxtProductName, "Setup (on site)");
        Ui.type(manual, R.id.edtTxtPrice, "100");
        Ui.save(manual);
        returnResult(manual, item);
        Ui.type(item, R.id.edtTxtQuantity, "2");
        Ui.save(item);
        Ui.back(step2);
        // The manually entered product is not added to the product table, which still holds only
        // Widget.
        assertEquals(1, new DBHelper(context).getProductList().size());
        // The sub total of 231.5 is the Widget line's 31.5 plus 200 for two of the 100 setup.
        assertEquals("Sub total : 231.5", Ui.text(step2.get(), R.id.txtSubTotal));

        step2.get().findViewById(R.id.btn_next).performClick();
        AddInvoiceActivity3 step3 = Ui.next(step2.get(), AddInvoiceActivity3.class).get();
        Ui.type(step3, R.id.edtTxtPayment, "31.5");
        // The total is the sub total less the payment: 231.5 - 31.5 = 200.0.
        assertEquals("Total : 200.0", Ui.text(step3, R.id.txtTotal));

        // The message picker puts the chosen template, less its first character, in the field.
        String message = context.getString(R.string.message2).substring(1);
        // Index 1 is the second template, message2.
        assertEquals(message, pickMessage(step3, 1));

        step3.findViewById(R.id.btnGetSignature).performClick();
        // sign() picks up the signature screen that the click above started.
        sign(step3);

        Ui.save(step3);
        assertTrue(step3.isFinishing());
        returnResult(step3, step2.get());
        // Each earlier step finishes once the result of the step after it reaches it.
        assertTrue(step2.get().isFinishing());
        returnResult(step2.get(), step1);
        assertTrue(step1.isFinishing());

        List<HashMap<String, Object>> invoices = db.getInvoiceList();
        assertEquals(1, invoices.size());
        HashMap<String, Object> invoice = invoices.get(0);
        assertEquals("INV-7", invoice.get("key_name"));
        assertEquals(14, invoice.get("key_day"));
        assertEquals(3, invoice.get("key_month"));
        assertEquals("Acme Ltd", invoice.get("key_companyName"));
        assertEquals(231.5f, invoice.get("key_sub_total"));
        assertEquals(200f, invoice.get("key_total"));
        // The signature is stored by file name, and the same name is written into the InvoiceMaker
        // folder.
        assertEquals("signature.png", invoice.get("key_signatureId"));
        assertEquals(2, db.getInvoiceItemList((String) invoice.get("key_id")).size());

        // The PDF is named after the invoice's generated unique id, not after its number INV-7.
        try (PDDocument pdf = Loader.loadPDF(new File(folder, invoice.get("key_id") + ".pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            // Each item line shows the name, the quantity, two per-item numbers and the line
            // total. The manual line shows 0.0 where nothing was typed for it.
            for (String expected : new String[]{"Acme Ltd", "INV-7", "Email : office@acme.example", "Date : 14-3-2026",
                    "Ada Lovelace", "London", "Widget 3 10.0 5.0 31.5", "Setup (on site) 2 100.0 0.0 200.0",
                    "SUB TOTAL 231.5", "PAYMENT 31.5", "TOTAL 200.0", message}) {
                assertTrue(expected + " in\n" + text, text.contains(expected));
            }
            // The page's first XObject must be an image that decodes and has a width, namely the
            // signature drawn by sign().
            PDPage page = pdf.getPage(0);
            COSName name = page.getResources().getXObjectNames().iterator().next();
            PDImageXObject image = (PDImageXObject) page.getResources().getXObject(name);
            assertTrue(image.getWidth() > 0 && image.getImage() != null);
        }

        Ui.back(main);
        // After returning, the list holds exactly the one new invoice.
        assertEquals(1, Ui.rows(main.get()).size());
        assertTrue(Ui.rows(main.get()).get(0).contains("INV-7"));
    }

    @Test
    public void stepOneNeedsANumberAndDatesTodayWhenSettingsSaySo() {
        // With useCurrentDate set, step 1 hides its date picker and sends today's date instead.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useCurrentDate", true).commit();
        // This single client's email is the one that step 1 is expected to send on.
        new DBHelper(context).addClient("Ada Lovelace", "ada@example.com", "x");
        AddInvoiceActivity1 step1 = org.robolectric.Robolectric.buildActivity(AddInvoiceActivity1.class).setup().get();
        assertEquals(View.GONE, step1.findViewById(R.id.datePicker).getVisibility());

        // Pressing next with a blank number shows the error and starts nothing.
        step1.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter invoice id", ClientsTest.error(step1, R.id.invoice_id_text_input_layout));
        assertEquals(null, shadowOf(step1).getNextStartedActivity());

        Ui.type(step1, R.id.edtTxtInvoiceId, "INV-8");
        step1.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        java.util.Calendar today = java.util.Calendar.getInstance();
        assertEquals(today.get(java.util.Calendar.DAY_OF_MONTH), next.getIntExtra("day", 0));
        // Calendar months start at zero, so one is added to match the month that step 1 sends.
        assertEquals(today.get(java.util.Calendar.MONTH) + 1, next.getIntExtra("month", 0));
        assertEquals(today.get(java.util.Calendar.YEAR), next.getIntExtra("year", 0));
        assertEquals("ada@example.com", next.getStringExtra("clientEmail"));
    }

    @Test
    public void stepTwoOffersNoMoreItemsAtFifteenAndDeletesOneOnLongPress() {
        DBHelper db = new DBHelper(context);
        // Fourteen items under unique id u1, one short of fifteen, so the add action still shows.
        for (int i = 0; i < 14; i++) {
            db.addInvoiceItem("Item " + i, 1f, 0f, 1, "u1");
        }
        Intent intent = new Intent(context, AddInvoiceActivity2.class).putExtra("invoiceUniqueId", "u1");
        ActivityController<AddInvoiceActivity2> step2 = org.robolectric.Robolectric.buildActivity(AddInvoiceActivity2.class, intent).setup();
        Ui.idle();
        assertTrue(shadowOf(step2.get()).getOptionsMenu().findItem(R.id.action_add).isVisible());

        // The fifteenth item goes straight into the database. invalidateOptionsMenu then rebuilds
        // the menu, which the test expects to hide the add action.
        db.addInvoiceItem("Item 14", 1f, 0f, 1, "u1");
        Ui.back(step2);
        step2.get().invalidateOptionsMenu();
        Ui.idle();
        assertFalse(shadowOf(step2.get()).getOptionsMenu().findItem(R.id.action_add).isVisible());

        // A long press deletes an item, opens no edit screen, and the add action comes back.
        Ui.longPress(Ui.row(step2.get(), 0));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(null, shadowOf(step2.get()).getNextStartedActivity());
        // Deleting one item leaves 14, below fifteen, so the add action shows again.
        assertEquals(14, db.getInvoiceItemList("u1").size());
        assertTrue(shadowOf(step2.get()).getOptionsMenu().findItem(R.id.action_add).isVisible());
    }

    @Test
    public void stepThreeRefusesToSaveWithoutMessageOrSignature() {
        // Step 3 is started directly with the intent step 2 would send, and no message or
        // signature is stored in preferences.
        AddInvoiceActivity3 step3 = org.robolectric.Robolectric.buildActivity(AddInvoiceActivity3.class, step3Intent()).setup().get();
        Ui.save(step3);
        assertFalse(step3.isFinishing());
        assertEquals("Please enter message", ClientsTest.error(step3, R.id.message_text_input_layout));
        // The missing signature is reported in a support-library AlertDialog, hence the cast.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The dialog's button leads to the signature screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(CaptureSignatureActivity.class.getName(),
                shadowOf(step3).getNextStartedActivity().getComponent().getClassName());

        // A message alone is not enough: without a signature, step 3 stays open and nothing is
        // saved.
        Ui.type(step3, R.id.edtTxtMessage, "Thanks");
        Ui.save(step3);
        assertFalse(step3.isFinishing());
        assertTrue(new DBHelper(context).getInvoiceList().isEmpty());
    }

    @Test
    public void stepThreeSaysWhenThePdfCannotBeWritten() {
        // With the message and signature file already in preferences, step 3 has both without
        // using the picker or the signature screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("message", "Thanks")
                .putString("signatureId", "signature.png").commit();
        // A directory named u1.pdf occupies the PDF's path, so writing the file fails while the
        // invoice is still stored.
        new File(folder, "u1.pdf").mkdirs();
        AddInvoiceActivity3 step3 = org.robolectric.Robolectric.buildActivity(AddInvoiceActivity3.class, step3Intent()).setup().get();
        Ui.save(step3);
        assertTrue(step3.isFinishing());
        assertEquals(context.getString(R.string.pdf_not_written), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DBHelper(context).getInvoiceList().size());
    }

    /**
     * What step 2 hands to step 3 for invoice "u1" with a sub total of 10.
     */
    Intent step3Intent() {
        Intent intent = new Intent(context, AddInvoiceActivity3.class).putExtra("invoiceUniqueId", "u1")
                .putExtra("invoiceId", "INV-1").putExtra("subTotal", 10f);
        for (String field : new String[]{"companyName", "companyEmail", "companyAddress", "clientName", "clientEmail", "clientAddress"}) {
            intent.putExtra(field, "x");
        }
        return intent;
    }

    /**
     * Chooses a template in the message picker and returns what the message field then holds.
     */
    static String pickMessage(Activity activity, int template) {
        // btnAttachment opens the template picker, which is then the latest dialog shown.
        activity.findViewById(R.id.btnAttachment).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = picker.getListView();
        // The item click selects the template, with both position and id equal to its index. Only
        // the positive button then copies the template into the field.
        choices.performItemClick(choices.getChildAt(template), template, template);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        return Ui.text(activity, R.id.edtTxtMessage);
    }

    private static AddInvoiceItemActivity addItem(ActivityController<AddInvoiceActivity2> step2) {
        // action_add is the options-menu entry that step 2 hides at fifteen items.
        shadowOf(step2.get()).clickMenuItem(R.id.action_add);
        return Ui.next(step2.get(), AddInvoiceItemActivity.class).get();
    }

    /**
     * Hands what a finished screen set as its result to the screen that started it.
     */
    static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        // finished.getIntent() is the intent the caller started it with, which Robolectric uses to
        // find the request code for the caller's onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        Ui.idle();
    }

    /**
     * Draws a stroke on the signature screen that {@code caller} started and saves it.
     */
    void sign(Activity caller) {
        CaptureSignatureActivity capture = Ui.next(caller, CaptureSignatureActivity.class).get();
        View surface = capture.findViewById(R.id.signatureView);
        long now = SystemClock.uptimeMillis();
        // A single stroke from (20, 20) to (120, 60), made of down, move and up events that all
        // carry the same time.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 60, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 60, 0));
        Ui.save(capture);
        // signature.png in the InvoiceMaker folder must now decode as a bitmap.
        assertNotNull(BitmapFactory.decodeFile(new File(folder, "signature.png").getPath()));
        returnResult(capture, caller);
        // Once the result arrives, the caller shows the signature in imgSignature.
        assertTrue(((android.widget.ImageView) caller.findViewById(R.id.imgSignature)).getDrawable() != null);
    }
}
