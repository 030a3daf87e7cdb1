/*
 * Collects a product's name, price and optional tax rate, and checks them when the save menu item
 * is tapped. It then either stores the product through DBHelper or, when started with the "manual"
 * extra set, hands the values back to the caller as a result without storing them. initComponents
 * binds the views and reads the mode, and setListeners wires the taxable checkbox and the
 * error-clearing watchers. onOptionsItemSelected does the checking and finishes the screen.
 * Leaving through back or the home arrow asks for confirmation whenever any of the three fields
 * holds text.
 */
package com.norderix.invoicemakerapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.norderix.invoicemakerapplication.model.DBHelper;

public class AddProductActivity extends AppCompatActivity {

    TextInputLayout product_name_text_input_layout;
    TextInputLayout price_text_input_layout;
    TextInputLayout tax_rate_text_input_layout;
    EditText edtTxtProductName;
    EditText edtTxtPrice;
    EditText edtTxtTaxRate;
    DBHelper mDbHelper;
    CheckBox checkbox_taxable;
    /**
     * True when the activity was started with the "manual" extra; the entered values are then
     * returned to the caller instead of being saved.
     */
    boolean manual;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        // initComponents must run first, because setListeners attaches to the views that it looks
        // up.
        initComponents();
        setListeners();
    }

    private void initComponents() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(getResources().getString(R.string.add_product));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        product_name_text_input_layout = findViewById(R.id.product_name_text_input_layout);
        price_text_input_layout = findViewById(R.id.price_text_input_layout);
        tax_rate_text_input_layout = findViewById(R.id.tax_rate_text_input_layout);

        edtTxtProductName = findViewById(R.id.edtTxtProductName);
        edtTxtPrice = findViewById(R.id.edtTxtPrice);
        edtTxtTaxRate = findViewById(R.id.edtTxtTaxRate);
        checkbox_taxable = findViewById(R.id.checkbox_taxable);


        mDbHelper = new DBHelper(this);
        // Defaults to false, so an Intent without this extra stores the product in the database.
        manual = getIntent().getBooleanExtra("manual",false);

        if(manual)
            getSupportActionBar().setTitle(getResources().getString(R.string.add_manually));
    }

    private void setListeners() {
        checkbox_taxable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The tax rate field is shown only while taxable is checked; hiding it does not
                // clear its text.
                if(isChecked){
                    tax_rate_text_input_layout.setVisibility(View.VISIBLE);
                }else {
                    tax_rate_text_input_layout.setVisibility(View.GONE);
                }
            }
        });

        edtTxtProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit replaces the field's error with an empty message, so the error from a
                // failed save goes away once the user starts correcting the field; the price and
                // tax watchers below do the same.
                product_name_text_input_layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        edtTxtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                price_text_input_layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        edtTxtTaxRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tax_rate_text_input_layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }



    /**
     * The dialog cannot be dismissed by tapping outside it. Quit finishes with the slide-out
     * animation, and Cancel only closes the dialog, keeping the entered text.
     */
    private void alert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.are_you_sure_quit))
                .setMessage(getResources().getString(R.string.you_cant_save))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setIcon(R.drawable.ic_warning)
                .create()
                .show();
    }

    /**
     * Stores the product. EditProductActivity updates the one it was started with instead.
     */
    protected void save(String name, Float price, Float tax) {
        mDbHelper.addProduct(name,price,tax);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_save) {
            String name = edtTxtProductName.getText().toString();
            String price = edtTxtPrice.getText().toString();
            String tax = edtTxtTaxRate.getText().toString();
            // Stays 0 unless the taxable box is checked and its text parses.
            Float taxvalue = 0.f;
            // Each empty required field gets its own error in one pass, and the tax rate counts as
            // required only while taxable is checked; nothing is saved and the screen stays open.
            if(name.equals("") | price.equals("") | (checkbox_taxable.isChecked() && tax.equals(""))){
                if(name.equals("")){
                    product_name_text_input_layout.setError("Please enter name");
                }
                if(price.equals("")){
                    price_text_input_layout.setError("Please enter price");
                }
                if(checkbox_taxable.isChecked() && tax.equals("")){
                    tax_rate_text_input_layout.setError("Please enter tax rate(%)");
                }
            }else {
                Float pricevalue;
                try{
                    // Example: "1.5" gives 1.5f, while "abc" throws, sets the price error and
                    // returns true, so the activity stays open with the entered text.
                    pricevalue = Float.parseFloat(price);
                }catch(NumberFormatException e){
                    price_text_input_layout.setError("Please enter valid price");
                    return true;
                }

                // An unparsable tax rate is refused. While taxable is unchecked, text left in the
                // hidden field is not read and the tax is 0.
                try{
                    if(checkbox_taxable.isChecked())
                        taxvalue = Float.parseFloat(tax);
                }catch(NumberFormatException e){
                    tax_rate_text_input_layout.setError("Please enter valid tax rate(%)");
                    return true;
                }

                // In manual mode the caller receives name, price and tax as extras with RESULT_OK,
                // and nothing is written to the database; otherwise save stores the product.
                // Example: name "Pen", price "1.5" and taxable unchecked store ("Pen", 1.5, 0.0).
                if(manual){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("name",name);
                    returnIntent.putExtra("price",pricevalue);
                    returnIntent.putExtra("tax",taxvalue);
                    setResult(Activity.RESULT_OK,returnIntent);
                }else {
                    save(name,pricevalue,taxvalue);
                }
                // The success toast and the slide-out finish run in both modes.
                Toast.makeText(AddProductActivity.this, getResources().getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        }else if (item.getItemId() == android.R.id.home) {
            // Leaves at once only when all three fields are empty. The hidden tax field counts
            // too, and it can still hold text after taxable was unchecked; in every other case
            // alert asks first.
            if(edtTxtProductName.getText().toString().equals("") && edtTxtPrice.getText().toString().equals("") && edtTxtTaxRate.getText().toString().equals("")){
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }else {
                alert();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the same empty-field test as the home arrow; the system back handling runs only
        // when nothing has been typed.
        if(edtTxtProductName.getText().toString().equals("") && edtTxtPrice.getText().toString().equals("") && edtTxtTaxRate.getText().toString().equals("")){
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }else {
            alert();
        }
    }


}
