package com.norderix.invoicemakerapplication;

import android.os.Bundle;

/**
 * Edits one invoice item in place, from the extras InvoiceItemAdapter puts: the item is offered and
 * selected with its quantity, and another product may take its place.
 */
public class EditInvoiceItemActivity extends AddInvoiceItemActivity {

    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_item));
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id_value");
        addChoice(bundle.getString("name"), bundle.getFloat("price"), bundle.getFloat("tax"));
        edtTxtQuantity.setText("" + bundle.getInt("quantity"));
    }

    @Override
    protected void save(String name, float price, float tax, int quantity) {
        mDbHelper.updateInvoiceItem(id, name, price, tax, quantity, invoiceUniqueId);
    }
}
