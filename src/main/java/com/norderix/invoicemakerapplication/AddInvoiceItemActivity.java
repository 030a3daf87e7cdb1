/*
 * Builds a product chooser from DBHelper's product list and lets the user append a product typed
 * on AddProductActivity. On Save it stores the chosen product with a quantity under the invoice's
 * unique id. productList and the spinner's adapter are kept in step by addChoice, which every
 * product passes through, so a spinner position is always an index into productList. The Save path
 * validates, then calls the overridable save() hook, which EditInvoiceItemActivity turns into an
 * update.
 */
package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norderix.invoicemakerapplication.model.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds one item to the invoice named by the extra invoiceUniqueId: a stored product, or one entered
 * through AddProductActivity in its "manual" mode, and a quantity.
 */
public class AddInvoiceItemActivity extends AppCompatActivity {

    Spinner spinner_products;
    Button btn_manual;
    TextInputLayout quantity_text_input_layout;
    EditText edtTxtQuantity;
    DBHelper mDbHelper;
    /**
     * Taken from the starting intent's extras; every item saved here is filed under this id.
     */
    String invoiceUniqueId;
    /**
     * The products the spinner offers, in its order: the stored ones, then those entered manually.
     */
    ArrayList<HashMap<String, Object>> productList;
    /**
     * Backs the spinner with display labels, one per entry of productList at the same position.
     */
    ArrayAdapter<String> productNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice_item);
        initComponents();
        setListeners();
    }

    private void initComponents() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_item));

        spinner_products = findViewById(R.id.spinner_products);
        btn_manual = findViewById(R.id.btn_manual);
        quantity_text_input_layout = findViewById(R.id.quantity_text_input_layout);
        edtTxtQuantity = findViewById(R.id.edtTxtQuantity);

        mDbHelper = new DBHelper(this);
        // The caller must start this screen with extras holding invoiceUniqueId.
        invoiceUniqueId = getIntent().getExtras().getString("invoiceUniqueId");

        // The adapter starts empty and is attached first so that addChoice below can append to it;
        // productList must exist before the loop for the same reason.
        productNames = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
        spinner_products.setAdapter(productNames);
        productList = new ArrayList<>();
        for (HashMap<String, Object> product : mDbHelper.getProductList()) {
            // Each stored product goes through addChoice, so after this loop the last stored
            // product is selected.
            addChoice((String) product.get(DBHelper.KEY_PRODUCT_NAME), (Float) product.get(DBHelper.KEY_PRODUCT_PRICE),
                    (Float) product.get(DBHelper.KEY_PRODUCT_TAX));
        }
    }

    private void setListeners() {
        btn_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddInvoiceItemActivity.this, AddProductActivity.class);
                // AddProductActivity is started in its manual mode; what it sends back arrives in
                // onActivityResult under request code 1.
                i.putExtra("manual", true);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });

        AddClientActivity.clearErrorOnEdit(edtTxtQuantity, quantity_text_input_layout);
    }

    /**
     * Offers one more product in the spinner and selects it.
     */
    protected void addChoice(String name, Float price, Float tax) {
        HashMap<String, Object> product = new HashMap<>();
        product.put(DBHelper.KEY_PRODUCT_NAME, name);
        product.put(DBHelper.KEY_PRODUCT_PRICE, price);
        product.put(DBHelper.KEY_PRODUCT_TAX, tax);
        productList.add(product);
        // Example: name "Pen", price 2.5 and tax 10.0 show as "Pen (2.5, 10.0%)", since a Float
        // prints with at least one decimal.
        productNames.add(name + " (" + price + ", " + tax + "%)");
        // Selecting the newest entry means that a manual product, or the item
        // EditInvoiceItemActivity adds, is the one chosen when Save is pressed.
        spinner_products.setSelection(productList.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manual product comes back as the result of AddProductActivity.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Missing price or tax extras read as 0. addChoice only offers the product in this
            // screen's spinner and does not store it.
            addChoice(data.getStringExtra("name"), data.getFloatExtra("price", 0f), data.getFloatExtra("tax", 0f));
        }
    }

    /**
     * Stores the item. EditInvoiceItemActivity updates the one it was started with instead.
     */
    protected void save(String name, float price, float tax, int quantity) {
        mDbHelper.addInvoiceItem(name, price, tax, quantity, invoiceUniqueId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            int quantity;
            try {
                // Empty or non-numeric text, or a number beyond int range, throws and becomes 0;
                // that value, like any negative, then fails the quantity check.
                quantity = Integer.parseInt(edtTxtQuantity.getText().toString());
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            // Both problems are reported in one pass; productList is empty only when nothing has
            // been offered yet.
            if (productList.isEmpty() | quantity < 1) {
                if (productList.isEmpty()) {
                    Toast.makeText(this, "Please choose a product or add one manually", Toast.LENGTH_SHORT).show();
                }
                if (quantity < 1) {
                    quantity_text_input_layout.setError("Please enter quantity");
                }
            } else {
                HashMap<String, Object> product = productList.get(spinner_products.getSelectedItemPosition());
                // The Float values unbox into save()'s float parameters.
                save((String) product.get(DBHelper.KEY_PRODUCT_NAME), (Float) product.get(DBHelper.KEY_PRODUCT_PRICE),
                        (Float) product.get(DBHelper.KEY_PRODUCT_TAX), quantity);
                Toast.makeText(this, getResources().getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
