/*
 * Tests the settings screen of MainActivity. The first test fills in the company fields, picks a
 * message, draws a signature and saves. It then destroys the screen and opens a fresh one, which
 * must show every value again, including the signature image. The second test checks that a
 * malformed email stops the save, while an empty email is accepted. The same folder is created in
 * external storage before each test.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * mkdirs only returns false when the folder already exists, so the setup never fails on a
     * second run.
     */
    @Before
    public void storage() {
        // See NewInvoiceTest.storage.
        new File(Environment.getExternalStorageDirectory(), "InvoiceMaker").mkdirs();
    }

    @Test
    public void savedSettingsComeBackAfterARestart() {
        ActivityController<MainActivity> main = Ui.start(R.id.nav_settings);
        MainActivity activity = main.get();
        Ui.type(activity, R.id.edtTxtCompanyName, "Acme Ltd");
        Ui.type(activity, R.id.edtTxtEmailId, "office@acme.example");
        Ui.type(activity, R.id.edtTxtAddress, "9 Works Lane");
        ((CheckBox) activity.findViewById(R.id.checkbox1)).setChecked(true);

        // The expected text is message5 without its first character, and the assertion ties it to
        // what NewInvoiceTest.pickMessage gives for entry 4.
        String message = activity.getString(R.string.message5).substring(1);
        assertEquals(message, NewInvoiceTest.pickMessage(activity, 4));

        // Opens the signature pad, and NewInvoiceTest.sign then draws and accepts a signature on
        // it.
        activity.findViewById(R.id.btnGetSignature).performClick();
        new NewInvoiceTest().sign(activity);

        Ui.save(activity);
        // Ui.shows searches every view in the window for the text.
        assertTrue(Ui.shows(activity, "Saved successfully"));
        // The full teardown makes the second screen read the saved values instead of reusing the
        // old views.
        main.pause().stop().destroy();

        MainActivity again = Ui.start(R.id.nav_settings).get();
        assertEquals("Acme Ltd", Ui.text(again, R.id.edtTxtCompanyName));
        assertEquals("office@acme.example", Ui.text(again, R.id.edtTxtEmailId));
        assertEquals("9 Works Lane", Ui.text(again, R.id.edtTxtAddress));
        assertEquals(message, Ui.text(again, R.id.edtTxtMessage));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox1)).isChecked());
        // A drawable on the image view shows that the saved signature was loaded back.
        assertNotNull(((ImageView) again.findViewById(R.id.imgSignature)).getDrawable());
    }

    @Test
    public void anInvalidEmailIsRefusedAndAnEmptyOneAllowed() {
        MainActivity activity = Ui.start(R.id.nav_settings).get();
        Ui.type(activity, R.id.edtTxtCompanyName, "Acme Ltd");
        Ui.type(activity, R.id.edtTxtEmailId, "office@");
        Ui.save(activity);
        // The bad email blocks the whole save, so even the valid company name stays unwritten in
        // the default shared preferences.
        assertEquals("Invalid email id", ClientsTest.error(activity, R.id.email_id_text_input_layout));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("companyName", ""));

        Ui.type(activity, R.id.edtTxtEmailId, "");
        // Typing into the field clears its error before any save.
        assertEquals("", ClientsTest.error(activity, R.id.email_id_text_input_layout));
        Ui.save(activity);
        // With the email empty, the same save now writes the company name.
        assertEquals("Acme Ltd", PreferenceManager.getDefaultSharedPreferences(activity).getString("companyName", ""));
    }
}
