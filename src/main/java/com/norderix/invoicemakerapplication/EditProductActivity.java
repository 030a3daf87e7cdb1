package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.os.Bundle;

/**
 * The product form filled from the extras ProductAdapter puts; Save updates that product.
 */
public class EditProductActivity extends AddProductActivity {

    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_product));
        Intent intent = getIntent();
        id = intent.getIntExtra("id_value", 0);
        float tax = intent.getFloatExtra("tax", 0f);
        edtTxtProductName.setText(intent.getStringExtra("name"));
        edtTxtPrice.setText("" + intent.getFloatExtra("price", 0f));
        edtTxtTaxRate.setText("" + tax);
        // A product with a tax rate shows its tax field.
        checkbox_taxable.setChecked(tax != 0f);
    }

    @Override
    protected void save(String name, Float price, Float tax) {
        mDbHelper.updateProduct(id, name, price, tax);
    }
}
