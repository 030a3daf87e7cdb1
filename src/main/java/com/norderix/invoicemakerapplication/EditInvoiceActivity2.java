package com.norderix.invoicemakerapplication;

import android.os.Bundle;

/**
 * Step 2 of editing an invoice: its items, as in step 2 of a new one, leading to
 * EditInvoiceActivity3.
 */
public class EditInvoiceActivity2 extends AddInvoiceActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_invoice) + " step 2");
        step3 = EditInvoiceActivity3.class;
    }

    @Override
    protected void next() {
        // Step 3 shows the stored total until the payment is typed: keep it in step with the
        // items' new sub total.
        bundle.putFloat("total", bundle.getFloat("subTotal") - bundle.getFloat("payment"));
        super.next();
    }
}
