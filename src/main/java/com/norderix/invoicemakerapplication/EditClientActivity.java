/*
 * Reuses the client form for an existing client: after the parent builds the views, onCreate fills
 * them from the intent and keeps the id, and save() then updates that row instead of inserting.
 */
package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.os.Bundle;

/**
 * The client form filled from the extras ClientAdapter puts; Save updates that client.
 */
public class EditClientActivity extends AddClientActivity {

    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_client));
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        id = intent.getIntExtra("id_value", 0);
        edtTxtClientName.setText(intent.getStringExtra("clientName"));
        edtTxtEmailId.setText(intent.getStringExtra("email"));
        edtTxtAddress.setText(intent.getStringExtra("address"));
    }

    @Override
    protected void save(String name, String email, String address) {
        mDbHelper.updateClient(id, name, email, address);
    }
}
