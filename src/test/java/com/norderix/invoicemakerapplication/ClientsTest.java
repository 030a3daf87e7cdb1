/*
 * Drives the clients screens in Robolectric and checks both the visible list and the rows DBHelper
 * stores. The first test adds two clients through the form, edits one from its row and deletes the
 * other after a long press. The second saves a form with bad input and expects it to stay open
 * with one error per field. error() is static and package-level because NewInvoiceTest reuses it
 * for its own input layouts.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Test
    public void clientsAreAddedEditedAndDeletedThroughTheScreens() {
        ActivityController<MainActivity> main = Ui.start(R.id.nav_clients);
        MainActivity activity = main.get();
        // With no clients stored yet, the list's empty-state text must be visible.
        assertTrue(activity.findViewById(R.id.txtEmpty).isShown());

        add(main, "Ada Lovelace", "ada@example.com", "1 Analytical Row\nLondon");
        add(main, "Bob Builder", "bob@example.com", "2 Site Road");
        // Ada's row is index 0 and Bob's index 1, which the edit and delete below rely on.
        assertEquals(Arrays.asList("Ada Lovelace", "Bob Builder"), Ui.rows(activity));

        // A row's tap opens the filled form; Save updates that client.
        Ui.row(activity, 0).performClick();
        EditClientActivity edit = Ui.next(activity, EditClientActivity.class).get();
        // The edit form arrives already filled with the stored values, newline in the address
        // included.
        assertEquals("ada@example.com", Ui.text(edit, R.id.edtTxtEmailId));
        assertEquals("1 Analytical Row\nLondon", Ui.text(edit, R.id.edtTxtAddress));
        Ui.type(edit, R.id.edtTxtClientName, "Ada King");
        Ui.save(edit);
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());
        Ui.back(main);
        assertEquals(Arrays.asList("Ada King", "Bob Builder"), Ui.rows(activity));
        // Reading the address back from DBHelper shows that renaming the client left the two-line
        // address intact.
        assertEquals("1 Analytical Row\nLondon", new com.norderix.invoicemakerapplication.model.DBHelper(activity)
                .getClientList().get(0).get("key_address"));

        // A long press asks first; Delete removes the client.
        Ui.longPress(Ui.row(activity, 1));
        // The confirmation is the latest AlertDialog shown, and its positive button performs the
        // delete.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Lifting the finger after the long press opens no edit screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Bob was at index 1, so only the renamed Ada is left.
        assertEquals(Arrays.asList("Ada King"), Ui.rows(activity));
    }

    @Test
    public void theFormRefusesEmptyFieldsAndAnInvalidEmail() {
        ActivityController<MainActivity> main = Ui.start(R.id.nav_clients);
        main.get().findViewById(R.id.fab).performClick();
        AddClientActivity form = Ui.next(main.get(), AddClientActivity.class).get();
        Ui.type(form, R.id.edtTxtEmailId, "not-an-email");
        // Only an invalid email is typed, so the name and address stay blank.
        Ui.save(form);

        // The form must stay open while any field is invalid, and nothing may reach the database.
        assertFalse(form.isFinishing());
        assertEquals("Please enter name", error(form, R.id.client_name_text_input_layout));
        assertEquals("Invalid email id", error(form, R.id.email_id_text_input_layout));
        assertEquals("Please enter address", error(form, R.id.address_text_input_layout));
        assertTrue(new com.norderix.invoicemakerapplication.model.DBHelper(form).getClientList().isEmpty());

        // Typing clears the field's error.
        Ui.type(form, R.id.edtTxtClientName, "A");
        assertEquals("", error(form, R.id.client_name_text_input_layout));
    }

    /**
     * Adds one client through the floating button and the add form, asserting that the form closes
     * on save, then calls Ui.back(main) so callers can read the list again.
     */
    static void add(ActivityController<MainActivity> main, String name, String email, String address) {
        main.get().findViewById(R.id.fab).performClick();
        AddClientActivity form = Ui.next(main.get(), AddClientActivity.class).get();
        Ui.type(form, R.id.edtTxtClientName, name);
        Ui.type(form, R.id.edtTxtEmailId, email);
        Ui.type(form, R.id.edtTxtAddress, address);
        Ui.save(form);
        assertTrue(form.isFinishing());
        Ui.back(main);
    }

    static String error(android.app.Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // A layout with no error returns null. Mapping that to "" lets tests use assertEquals for
        // both cases, as the check after typing does.
        return error == null ? "" : error.toString();
    }
}
