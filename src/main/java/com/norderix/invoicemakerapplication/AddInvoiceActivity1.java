/*
 * First screen of the new-invoice flow: it reads the clients from DBHelper into a spinner and
 * seeds a Bundle with a unique id and the company details from the default shared preferences. On
 * Next it adds the invoice id, date and chosen client, then starts the step-two screen for a
 * result. That bundle travels on through steps 2 and 3. When the last step reports RESULT_OK back
 * here, this screen passes RESULT_OK to its own caller and finishes. EditInvoiceActivity1 reuses
 * the flow by replacing bundle and step2 after onCreate.
 */
package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norderix.invoicemakerapplication.model.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Step 1 of a new invoice: its number, its date (today, not asked, when Settings' "use current
 * date" is set) and a stored client. The company comes from Settings. Builds the bundle that steps
 * 2 and 3 read and closes when the invoice is saved.
 */
public class AddInvoiceActivity1 extends AppCompatActivity {

    TextInputLayout invoice_id_text_input_layout;
    EditText edtTxtInvoiceId;
    DatePicker datePicker;
    Spinner spinner_clients;
    Button btn_next;
    DBHelper mDbHelper;
    /**
     * Same order as the spinner's names, so the spinner's selected position indexes straight into
     * this list.
     */
    ArrayList<HashMap<String, Object>> clientList;
    /**
     * Read from the "useCurrentDate" preference, false when unset; when it is true the picker is
     * hidden and next() keeps today's date.
     */
    boolean useCurrentDate;
    /**
     * Created once in initComponents and filled further by each next(); a second tap on Next
     * overwrites the same keys rather than adding new ones.
     */
    Bundle bundle;
    /**
     * The screen that Next starts; EditInvoiceActivity1 points it at EditInvoiceActivity2.
     */
    Class<?> step2 = AddInvoiceActivity2.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice1);
        initComponents();
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void initComponents() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_invoice) + " step 1");

        invoice_id_text_input_layout = findViewById(R.id.invoice_id_text_input_layout);
        edtTxtInvoiceId = findViewById(R.id.edtTxtInvoiceId);
        datePicker = findViewById(R.id.datePicker);
        spinner_clients = findViewById(R.id.spinner_clients);
        btn_next = findViewById(R.id.btn_next);

        mDbHelper = new DBHelper(this);
        clientList = mDbHelper.getClientList();
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, Object> client : clientList) {
            names.add((String) client.get(DBHelper.KEY_CLIENT_NAME));
        }
        spinner_clients.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        useCurrentDate = preferences.getBoolean("useCurrentDate", false);
        if (useCurrentDate) {
            datePicker.setVisibility(View.GONE);
        }

        bundle = new Bundle();
        // A time stamp: unique, and a newer invoice's id sorts after an older one's as text.
        bundle.putString("invoiceUniqueId", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()));
        // A company field not set in Settings becomes an empty string.
        bundle.putString("companyName", preferences.getString("companyName", ""));
        bundle.putString("companyEmail", preferences.getString("companyEmail", ""));
        bundle.putString("companyAddress", preferences.getString("companyAddress", ""));
    }

    private void next() {
        String invoiceId = edtTxtInvoiceId.getText().toString();
        // Both checks run before returning, so a missing id and an empty client list are reported
        // together.
        if (invoiceId.equals("") | clientList.isEmpty()) {
            if (invoiceId.equals("")) {
                invoice_id_text_input_layout.setError("Please enter invoice id");
            }
            if (clientList.isEmpty()) {
                Toast.makeText(this, "Please add a client first", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Starts at the current moment. Only year, month and day are replaced from the picker, and
        // only those three are read below.
        Calendar date = Calendar.getInstance();
        if (!useCurrentDate) {
            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        // clientList is known to be non-empty here and shares the spinner's order, so the selected
        // position picks the matching client row.
        HashMap<String, Object> client = clientList.get(spinner_clients.getSelectedItemPosition());

        bundle.putString("invoiceId", invoiceId);
        bundle.putInt("day", date.get(Calendar.DAY_OF_MONTH));
        // Calendar months count from 0, so a picker showing March gives MONTH 2 and the bundle
        // stores 3; EditInvoiceActivity1 subtracts the 1 again before updateDate.
        bundle.putInt("month", date.get(Calendar.MONTH) + 1);
        bundle.putInt("year", date.get(Calendar.YEAR));
        bundle.putString("clientName", (String) client.get(DBHelper.KEY_CLIENT_NAME));
        bundle.putString("clientEmail", (String) client.get(DBHelper.KEY_EMAIL));
        bundle.putString("clientAddress", (String) client.get(DBHelper.KEY_ADDRESS));
        bundle.putInt("clientId", (Integer) client.get(DBHelper.KEY_CLIENT_ID));

        Intent i = new Intent(this, step2);
        i.putExtras(bundle);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The last step saved the invoice: every step closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Passes the success on, so the screen that started step 1 also learns that the
            // invoice was saved.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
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
