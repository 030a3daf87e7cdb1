package com.norderix.invoicemakerapplication;

import android.os.Bundle;
import android.view.View;

import com.norderix.invoicemakerapplication.model.DBHelper;

/**
 * Step 1 of editing an invoice: step 1 of a new one, filled from the invoice's bundle that
 * InvoiceAdapter puts, leading to EditInvoiceActivity2. The invoice keeps its unique id and its
 * company.
 */
public class EditInvoiceActivity1 extends AddInvoiceActivity1 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_invoice) + " step 1");
        step2 = EditInvoiceActivity2.class;
        bundle = getIntent().getExtras();

        edtTxtInvoiceId.setText(bundle.getString("invoiceId"));
        useCurrentDate = false;
        datePicker.setVisibility(View.VISIBLE);
        datePicker.updateDate(bundle.getInt("year"), bundle.getInt("month") - 1, bundle.getInt("day"));
        for (int i = 0; i < clientList.size(); i++) {
            if ((Integer) clientList.get(i).get(DBHelper.KEY_CLIENT_ID) == bundle.getInt("clientId")) {
                spinner_clients.setSelection(i);
            }
        }
    }
}
