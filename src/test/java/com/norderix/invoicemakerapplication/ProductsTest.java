/*
 * Drives the products screen the way a user would, through the Ui helpers, and checks what lands
 * in the database through DBHelper. The first test adds two products with the add form that the
 * floating button opens, then reads the list. It then opens one row in the edit screen, changes
 * its price and saves, and finally deletes the other row with a long press and the confirm dialog.
 * The second test walks the add form through each refusal before a valid save. The add helper is
 * shared by both tests, and each screen is resumed through Ui.back so that it reloads before it is
 * read.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.norderix.invoicemakerapplication.model.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Test
    public void productsAreAddedEditedAndDeletedThroughTheScreens() {
        // Builds MainActivity and picks the products item in the drawer, leaving the main looper
        // idle.
        ActivityController<MainActivity> main = Ui.start(R.id.nav_products);
        MainActivity activity = main.get();
        // A null tax leaves the taxable box unchecked, while "20" checks it and fills in the rate.
        add(main, "Widget", "12.5", null);
        add(main, "Gadget", "40", "20");
        // Each expected row is only a name, so this passes only while a row's sole text is the
        // product name and the rows keep the order they were added in.
        assertEquals(Arrays.asList("Widget", "Gadget"), Ui.rows(activity));

        // The filled form: a taxed product shows its tax field.
        Ui.row(activity, 1).performClick();
        // Ui.next fails unless the row click started EditProductActivity, and it builds that
        // screen from the same intent.
        EditProductActivity edit = Ui.next(activity, EditProductActivity.class).get();
        // The typed "40" comes back as "40.0", since the price is stored as a float (see key_price
        // below).
        assertEquals("40.0", Ui.text(edit, R.id.edtTxtPrice));
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_taxable)).isChecked());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tax_rate_text_input_layout).getVisibility());
        Ui.type(edit, R.id.edtTxtPrice, "45");
        Ui.save(edit);
        // Resuming the main screen makes it reread the products changed by the edit screen.
        Ui.back(main);
        // Each product is a map holding Float values under key_price and key_tax; index 1 is still
        // Gadget, whose price is now 45 while its tax of 20 is kept.
        List<HashMap<String, Object>> products = new DBHelper(activity).getProductList();
        assertEquals(2, products.size());
        assertEquals(45f, products.get(1).get("key_price"));
        assertEquals(20f, products.get(1).get("key_tax"));

        // Row 0 is Widget, and the long press raises a confirm dialog whose positive button
        // deletes it.
        Ui.longPress(Ui.row(activity, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted before the list is read again.
        Ui.idle();
        // Lifting the finger after the long press opens no edit screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Gadget"), Ui.rows(activity));
    }

    @Test
    public void theFormRefusesEmptyFieldsABadPriceAndATaxableProductWithoutRate() {
        ActivityController<MainActivity> main = Ui.start(R.id.nav_products);
        main.get().findViewById(R.id.fab).performClick();
        AddProductActivity form = Ui.next(main.get(), AddProductActivity.class).get();
        // Saving a blank form must keep it open and mark both required fields.
        Ui.save(form);
        assertFalse(form.isFinishing());
        assertEquals("Please enter name", ClientsTest.error(form, R.id.product_name_text_input_layout));
        assertEquals("Please enter price", ClientsTest.error(form, R.id.price_text_input_layout));
        // The rate field shows no error while the taxable box is unchecked, even though it is
        // empty.
        assertEquals("", ClientsTest.error(form, R.id.tax_rate_text_input_layout));

        Ui.type(form, R.id.edtTxtProductName, "Widget");
        Ui.type(form, R.id.edtTxtPrice, "3");
        ((CheckBox) form.findViewById(R.id.checkbox_taxable)).setChecked(true);
        Ui.save(form);
        assertFalse(form.isFinishing());
        assertEquals("Please enter tax rate(%)", ClientsTest.error(form, R.id.tax_rate_text_input_layout));

        // A price that is no number is refused too.
        Ui.type(form, R.id.edtTxtTaxRate, "20");
        // A lone "." passes the empty check but is no number, so it takes the third kind of price
        // error.
        Ui.type(form, R.id.edtTxtPrice, ".");
        Ui.save(form);
        assertFalse(form.isFinishing());
        assertEquals("Please enter valid price", ClientsTest.error(form, R.id.price_text_input_layout));

        // Unchecked, the rate is not needed, and the one typed before is dropped: the product is
        // stored untaxed.
        Ui.type(form, R.id.edtTxtPrice, "3");
        ((CheckBox) form.findViewById(R.id.checkbox_taxable)).setChecked(false);
        // Unchecking the box hides the rate field.
        assertEquals(View.GONE, form.findViewById(R.id.tax_rate_text_input_layout).getVisibility());
        Ui.save(form);
        assertTrue(form.isFinishing());
        // The single stored product has a tax of 0, although "20" was typed before the box was
        // cleared.
        assertEquals(0f, new DBHelper(form).getProductList().get(0).get("key_tax"));
    }

    /**
     * Adds one product through the form. It asserts that the form closed, then resumes the main
     * screen so that the next add or list read sees the new row.
     */
    static void add(ActivityController<MainActivity> main, String name, String price, String tax) {
        main.get().findViewById(R.id.fab).performClick();
        AddProductActivity form = Ui.next(main.get(), AddProductActivity.class).get();
        Ui.type(form, R.id.edtTxtProductName, name);
        Ui.type(form, R.id.edtTxtPrice, price);
        if (tax != null) {
            ((CheckBox) form.findViewById(R.id.checkbox_taxable)).setChecked(true);
            Ui.type(form, R.id.edtTxtTaxRate, tax);
        }
        Ui.save(form);
        assertTrue(form.isFinishing());
        Ui.back(main);
    }
}
