/*
 * Collects a client's name, email and address and stores them through DBHelper once Save passes
 * the checks. onCreate finds the views and creates the DB helper before setListeners attaches the
 * watchers that clear field errors. The Save menu item validates every field, then calls the
 * overridable save() hook, which EditClientActivity turns into an update. Leaving with any text
 * typed asks for confirmation first, through both the up arrow and the back button.
 */
package com.norderix.invoicemakerapplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.norderix.invoicemakerapplication.model.DBHelper;

/**
 * Form for one client: name, email and address, stored through DBHelper. EditClientActivity fills
 * the same form and updates instead of inserting.
 */
public class AddClientActivity extends AppCompatActivity {

    /**
     * Each layout shows the error for the EditText of the same field on the next line;
     * setListeners pairs them through clearErrorOnEdit.
     */
    TextInputLayout client_name_text_input_layout, email_id_text_input_layout, address_text_input_layout;
    EditText edtTxtClientName, edtTxtEmailId, edtTxtAddress;
    /**
     * Created in initComponents and used by save(), including the override in EditClientActivity.
     */
    DBHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        // The views must be found before setListeners attaches watchers to them.
        initComponents();
        setListeners();
    }

    private void initComponents() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(getResources().getString(R.string.add_client));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        client_name_text_input_layout = findViewById(R.id.client_name_text_input_layout);
        email_id_text_input_layout = findViewById(R.id.email_id_text_input_layout);
        address_text_input_layout = findViewById(R.id.address_text_input_layout);
        edtTxtClientName = findViewById(R.id.edtTxtClientName);
        edtTxtEmailId = findViewById(R.id.edtTxtEmailId);
        edtTxtAddress = findViewById(R.id.edtTxtAddress);

        mDbHelper = new DBHelper(this);
    }

    private void setListeners() {
        clearErrorOnEdit(edtTxtClientName, client_name_text_input_layout);
        clearErrorOnEdit(edtTxtEmailId, email_id_text_input_layout);
        clearErrorOnEdit(edtTxtAddress, address_text_input_layout);
    }

    /**
     * Editing the field clears the error that a failed save set on its layout.
     */
    static void clearErrorOnEdit(EditText editText, final TextInputLayout layout) {
        // Being static, it is also called from AddInvoiceItemActivity for its quantity field. The
        // watcher fires on every change, whether typed or set through setText, so an error from a
        // failed save disappears on the first keystroke and returns only when Save is pressed
        // again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Stores the client. EditClientActivity updates the one it was started with instead.
     */
    protected void save(String name, String email, String address) {
        // Reached only from the Save branch, after all three fields have passed the checks.
        mDbHelper.addClient(name, email, address);
    }

    private boolean isEmpty() {
        // True only when all three fields are blank, so a single character in any field makes back
        // and up ask before discarding; whitespace counts as text here.
        return edtTxtClientName.getText().toString().equals("") && edtTxtEmailId.getText().toString().equals("")
                && edtTxtAddress.getText().toString().equals("");
    }

    private void alert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so a tap outside cannot dismiss it. Quit closes the form,
        // while Cancel, having no listener, only dismisses the dialog and keeps what was typed.
        alertDialogBuilder.setTitle(getResources().getString(R.string.are_you_sure_quit))
                .setMessage(getResources().getString(R.string.you_cant_save))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        // Called right after finish() so the closing form slides out to the right
                        // instead of using the default animation.
                        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setIcon(R.drawable.ic_warning)
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            String name = edtTxtClientName.getText().toString();
            String email = edtTxtEmailId.getText().toString();
            String address = edtTxtAddress.getText().toString();
            // Every field is needed: the email receives the invoices and the address is printed
            // on them. Each problem gets its own error in one pass.
            boolean validEmail = SettingsFragment.isValidEmail(email);
            // Example: an empty name, an email that isValidEmail accepts and the address "Main St"
            // set only the name error and save nothing, so the form stays open for another try.
            if (name.equals("") | !validEmail | address.equals("")) {
                if (name.equals("")) {
                    client_name_text_input_layout.setError("Please enter name");
                }
                if (!validEmail) {
                    // An empty email gets the missing-field message; any other text that
                    // isValidEmail rejects gets the invalid message.
                    email_id_text_input_layout.setError(email.equals("") ? "Please enter email id" : "Invalid email id");
                }
                if (address.equals("")) {
                    address_text_input_layout.setError("Please enter address");
                }
            } else {
                // Here save() inserts; in EditClientActivity it updates the client whose id came
                // with the intent.
                save(name, email, address);
                Toast.makeText(this, getResources().getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow follows the same rule as the back button below.
            if (isEmpty()) {
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            } else {
                alert();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isEmpty()) {
            // super.onBackPressed() finishes the activity; the transition override after it
            // applies the same slide as the other exits.
            super.onBackPressed();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        } else {
            alert();
        }
    }
}
