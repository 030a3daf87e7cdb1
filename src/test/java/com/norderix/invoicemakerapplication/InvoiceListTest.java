/*
 * Covers the saved-invoice list: editing an invoice through its three edit steps, deleting it, and
 * the preview and share actions in a row's menu. Each test checks the database, the screen rows
 * and the PDF in the InvoiceMaker folder on external storage. Every test starts from the invoice
 * that storedInvoice() writes before the app starts. That invoice's unique id is also the PDF's
 * file name, so the pdf field names the file the app writes for it. The PDF is read back with
 * PDFBox through text(), and native graphics mode lets the signature bitmap be encoded.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norderix.invoicemakerapplication.model.DBHelper;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceListTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app writes PDFs into this folder and also reads signature.png from it.
     */
    final File folder = new File(Environment.getExternalStorageDirectory(), "InvoiceMaker");
    final File pdf = new File(folder, "20260301120000000.pdf");
    final DBHelper db = new DBHelper(context);

    /**
     * One stored invoice with one item and a signature, made before the app starts.
     */
    @Before
    public void storedInvoice() throws Exception {
        // The folder must exist before the signature PNG can be written into it.
        folder.mkdirs();
        // A 60 by 30 all-black bitmap, saved under the file name that the stored invoice's
        // signature column refers to.
        Bitmap signature = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "signature.png"))) {
            signature.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        db.addClient("Ada Lovelace", "ada@example.com", "1 Analytical Row");
        // The item is tied to the invoice by its unique id string, not by the number INV-1.
        // Quantity 3 with 10 and 5 gives the line total 31.5 that later appears in the PDF.
        db.addInvoiceItem("Widget", 10f, 5f, 3, "20260301120000000");
        // Sub total and total both equal the single line's 31.5, with 0 between them, so step 3
        // starts with nothing paid.
        db.addInvoice("20260301120000000", "INV-1", 1, 3, 2026, "Acme Ltd", "office@acme.example", "9 Works Lane",
                "Ada Lovelace", "ada@example.com", "1 Analytical Row", 1, 31.5f, 0f, 31.5f, "Thanks", "signature.png");
    }

    @Test
    public void theEditStepsUpdateTheInvoiceAndRewriteItsPdf() throws Exception {
        ActivityController<MainActivity> main = Ui.start(R.id.nav_invoices);
        Ui.row(main.get(), 0).performClick();
        // Step 1 shows the stored number. It is changed here so the rename can be checked in the
        // database, the PDF and the list.
        EditInvoiceActivity1 step1 = Ui.next(main.get(), EditInvoiceActivity1.class).get();
        assertEquals("INV-1", Ui.text(step1, R.id.edtTxtInvoiceId));
        Ui.type(step1, R.id.edtTxtInvoiceId, "INV-1b");
        step1.findViewById(R.id.btn_next).performClick();
        ActivityController<EditInvoiceActivity2> step2 = Ui.next(step1, EditInvoiceActivity2.class);

        // Row 0 of step 2 is the stored Widget line, whose quantity is still 3.
        Ui.row(step2.get(), 0).performClick();
        EditInvoiceItemActivity item = Ui.next(step2.get(), EditInvoiceItemActivity.class).get();
        assertEquals("3", Ui.text(item, R.id.edtTxtQuantity));
        Ui.type(item, R.id.edtTxtQuantity, "4");
        Ui.save(item);
        Ui.back(step2);
        // Raising the quantity from 3 to 4 scales the line from 31.5 to 42.0 (31.5 / 3 × 4), and
        // step 2's sub total shows this at once.
        assertEquals("Sub total : 42.0", Ui.text(step2.get(), R.id.txtSubTotal));

        // Step 3 starts from the stored payment and the new sub total; leaving it unchanged does
        // not ask to quit.
        step2.get().findViewById(R.id.btn_next).performClick();
        EditInvoiceActivity3 step3 = Ui.next(step2.get(), EditInvoiceActivity3.class).get();
        assertEquals("Total : 42.0", Ui.text(step3, R.id.txtTotal));
        step3.onBackPressed();
        assertTrue(step3.isFinishing());
        // No dialog of any kind was shown, which is how the test tells that leaving the unchanged
        // step asked nothing.
        assertNull(ShadowDialog.getLatestDialog());

        // Step 3 is opened a second time because the first instance has finished.
        step2.get().findViewById(R.id.btn_next).performClick();
        step3 = Ui.next(step2.get(), EditInvoiceActivity3.class).get();
        Ui.type(step3, R.id.edtTxtPayment, "12");
        Ui.save(step3);
        // Results are handed back by hand, first from step 3 to step 2 and then from step 2 to
        // step 1. Step 1 finishing marks the end of the edit.
        NewInvoiceTest.returnResult(step3, step2.get());
        NewInvoiceTest.returnResult(step2.get(), step1);
        assertTrue(step1.isFinishing());

        HashMap<String, Object> invoice = db.getInvoiceList().get(0);
        assertEquals("INV-1b", invoice.get("key_name"));
        assertEquals(42f, invoice.get("key_sub_total"));
        assertEquals(12f, invoice.get("key_payment"));
        // The stored total of 30 is the sub total of 42 less the payment of 12.
        assertEquals(30f, invoice.get("key_total"));
        // The PDF at the unchanged path must hold the new number, the new item line, the payment
        // and the total, so saving rewrote the file.
        String text = text(pdf);
        for (String expected : new String[]{"INV-1b", "Widget 4 10.0 5.0 42.0", "PAYMENT 12.0", "TOTAL 30.0"}) {
            assertTrue(expected + " in\n" + text, text.contains(expected));
        }

        Ui.back(main);
        // Back on the list, row 0 shows the new number and sub total.
        assertTrue(Ui.rows(main.get()).get(0).contains("Invoice no. : INV-1b"));
        assertTrue(Ui.rows(main.get()).get(0).contains("Sub total : 42.0"));
    }

    @Test
    public void savingAnEditSaysWhenThePdfCannotBeWritten() {
        // A directory placed at the PDF's path makes writing the file fail, while the database
        // itself stays writable.
        pdf.mkdirs();
        ActivityController<MainActivity> main = Ui.start(R.id.nav_invoices);
        Ui.row(main.get(), 0).performClick();
        EditInvoiceActivity1 step1 = Ui.next(main.get(), EditInvoiceActivity1.class).get();
        step1.findViewById(R.id.btn_next).performClick();
        EditInvoiceActivity2 step2 = Ui.next(step1, EditInvoiceActivity2.class).get();
        step2.findViewById(R.id.btn_next).performClick();
        EditInvoiceActivity3 step3 = Ui.next(step2, EditInvoiceActivity3.class).get();
        Ui.type(step3, R.id.edtTxtPayment, "12");
        Ui.save(step3);
        // The save still closes step 3, shows the pdf_not_written toast and keeps the new payment
        // in the database.
        assertTrue(step3.isFinishing());
        assertEquals(context.getString(R.string.pdf_not_written), ShadowToast.getTextOfLatestToast());
        assertEquals(12f, db.getInvoiceList().get(0).get("key_payment"));
    }

    @Test
    public void theListIsNewestFirstAndDeleteRemovesTheInvoiceItsItemsAndItsPdf() {
        // A second invoice dated one month earlier, with its own unique id and no items.
        db.addInvoice("20260201120000000", "INV-0", 1, 2, 2026, "Acme Ltd", "office@acme.example", "9 Works Lane",
                "Ada Lovelace", "ada@example.com", "1 Analytical Row", 1, 10f, 0f, 10f, "Thanks", "signature.png");
        ActivityController<MainActivity> main = Ui.start(R.id.nav_invoices);
        // INV-1, from the later month, is row 0 and INV-0 is row 1.
        assertTrue(Ui.rows(main.get()).get(0).contains("INV-1"));
        assertTrue(Ui.rows(main.get()).get(1).contains("INV-0"));
        // Preview runs first so the PDF exists, which lets the test check that the delete removes
        // it.
        choose(main, R.id.action_preview);
        assertTrue(pdf.exists());
        // Clearing the preview's view intent means the assertNull after the delete sees only what
        // the long press and the delete themselves started.
        shadowOf(main.get()).clearNextStartedActivities();

        Ui.longPress(Ui.row(main.get(), 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Lifting the finger after the long press opens no edit screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // The delete took the invoice's items, its PDF and its row, leaving only INV-0 in both the
        // database and the list.
        assertTrue(db.getInvoiceItemList("20260301120000000").isEmpty());
        assertFalse(pdf.exists());
        assertEquals(1, db.getInvoiceList().size());
        assertEquals(1, Ui.rows(main.get()).size());
        assertTrue(Ui.rows(main.get()).get(0).contains("INV-0"));
    }

    @Test
    public void previewAndSendOfferTheWrittenPdf() throws Exception {
        ActivityController<MainActivity> main = Ui.start(R.id.nav_invoices);

        // No PDF viewer: the Snackbar says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse to start an intent that no activity
        // resolves. No PDF viewer is registered here, so preview takes its no-viewer path.
        choose(main, R.id.action_preview);
        assertTrue(Ui.shows(main.get(), "No Application available to view PDF"));
        // Turning the check off again lets the next preview's intent be recorded instead of
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        choose(main, R.id.action_preview);
        Intent view = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent points at the file itself, and that file holds the unedited Widget line.
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertTrue(text(pdf).contains("Widget 3 10.0 5.0 31.5"));

        choose(main, R.id.action_share);
        Intent send = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share addresses the client's email, uses the invoice number as the subject and attaches
        // the same PDF.
        assertArrayEquals(new String[]{"ada@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("INV-1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Opens the first invoice's menu and picks an entry of it.
     */
    private void choose(ActivityController<MainActivity> main, int action) {
        // The btn_more click happens on the real row. The PopupMenu built here only supplies a
        // MenuItem with the wanted id from the same menu resource, which is handed straight to the
        // adapter's listener.
        View row = Ui.row(main.get(), 0);
        row.findViewById(R.id.btn_more).performClick();
        PopupMenu popup = new PopupMenu(main.get(), row);
        popup.inflate(R.menu.popupmain);
        RecyclerView list = main.get().findViewById(R.id.my_recycler_view);
        ((InvoiceAdapter) list.getAdapter()).onMenuItemClick(popup.getMenu().findItem(action));
        Ui.idle();
    }

    static String text(File file) throws Exception {
        // Extracts the text of every page, and try-with-resources closes the document even when
        // extraction throws.
        try (PDDocument document = Loader.loadPDF(file)) {
            return new PDFTextStripper().getText(document);
        }
    }
}
