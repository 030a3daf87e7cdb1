/*
 * Loads the stored invoices into a RecyclerView, sorted by id in descending order, and opens the
 * add-invoice screen from the floating button. populateList reads the invoice rows, spreads each
 * field into parallel arrays indexed by list position, and hands them to a new InvoiceAdapter
 * together with the handler. It runs on every onResume and again whenever the adapter sends
 * message 0 after a delete. initComponents must run before setListeners, because it finds the
 * button and the list on the hosting activity.
 */
package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norderix.invoicemakerapplication.model.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * populate Recyclerview with invoice information stored on the sqlite database
 *
 * send information to InvoiceAdapter model
 */
public class InvoiceFragment extends Fragment {
    RecyclerView mRecyclerView;
    FloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    DBHelper mDBHelper;

    /**
     * InvoiceAdapter.delete sends message 0 once the invoice and its PDF are removed. Rebuilding
     * the list here drops the deleted row and gives every remaining row its new position. Other
     * message codes are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    populateList();
                    break;
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_invoices, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: fab is only assigned in initComponents, so setting the listeners
        // first would meet a null button.
        initComponents();
        setListeners();
        getActivity().setTitle("");
    }

    private void initComponents() {
        CollapsingToolbarLayout collapsingToolbar = getActivity().findViewById(R.id.collapsing_toolbar);
        Toolbar mToolbar = getActivity().findViewById(R.id.toolbar_actionbar);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // The action bar exists once setSupportActionBar has run with the toolbar. If the toolbar
        // lookup failed, later calls on actionBar would throw.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);
        collapsingToolbar.setTitle(getResources().getString(R.string.invoices));
        mRecyclerView = getActivity().findViewById(R.id.my_recycler_view);
        fab = getActivity().findViewById(R.id.fab);
        mDBHelper = new DBHelper(getActivity());

        mRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * populate list with invoice information stored on the sqlite database
     * show snackbar in case the list is empty
     */
    private void populateList() {
        // The arrays below are parallel. Index i in each one belongs to the same invoice, and the
        // adapter relies on every array having the list's length.
        ArrayList<HashMap<String, Object>> array_list = mDBHelper.getInvoiceList();

        String[] invoiceName = new String[array_list.size()];
        String[] invoiceUniqueId = new String[array_list.size()];

        String[] companyName = new String[array_list.size()];
        String[] companyEmail = new String[array_list.size()];
        String[] companyAddress = new String[array_list.size()];

        String[] clientName = new String[array_list.size()];
        String[] clientEmail = new String[array_list.size()];
        String[] clientAddress = new String[array_list.size()];

        String[] message = new String[array_list.size()];
        String[] signature = new String[array_list.size()];

        Float[] subTotal = new Float[array_list.size()];
        Float[] payment = new Float[array_list.size()];
        Float[] total = new Float[array_list.size()];

        int[] clientId = new int[array_list.size()];
        int[] day = new int[array_list.size()];
        int[] month = new int[array_list.size()];
        int[] year = new int[array_list.size()];

        // An empty result still falls through to build an adapter from zero-length arrays. This
        // clears any rows left from an earlier load, and the Snackbar shows the empty message.
        if (array_list.size() == 0) {
            Snackbar.make(coordinatorLayout, getResources().getString(R.string.empty), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        } else {
            // Ids are compared as strings, with rhs against lhs, so the order is reversed and
            // lexicographic, not numeric. For example, "9" is listed before "10", because '9'
            // sorts after '1'.
            Collections.sort(array_list, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                    String firstValue = (String) lhs.get("key_id");
                    String secondValue = (String) rhs.get("key_id");
                    return secondValue.compareTo(firstValue);

                }
            });

            for (int i = 0; i < array_list.size(); i++) {
                HashMap<String, Object> map = array_list.get(i);
                invoiceName[i] = (String) map.get("key_name");
                invoiceUniqueId[i] = (String) map.get("key_id");
                // Each cast unboxes an Object from the row map. The map must hold an Integer here,
                // and a Float for the totals, or the cast throws ClassCastException.
                day[i] = (int) map.get("key_day");
                month[i] = (int) map.get("key_month");
                year[i] = (int) map.get("key_year");

                companyName[i] = (String) map.get("key_companyName");
                companyEmail[i] = (String) map.get("key_companyEmail");
                companyAddress[i] = (String) map.get("key_companyAddress");

                clientName[i] = (String) map.get("key_client_name");
                clientEmail[i] = (String) map.get("key_clientEmail");
                clientAddress[i] = (String) map.get("key_clientAddress");
                clientId[i] = (int) map.get("key_client_id");

                subTotal[i] = (Float) map.get("key_sub_total");
                payment[i] = (Float) map.get("key_payment");
                total[i] = (Float) map.get("key_total");

                message[i] = (String) map.get("key_message");
                signature[i] = (String) map.get("key_signatureId");
            }
        }
        // A new adapter is built on every refresh instead of updating the old one. The adapter
        // keeps these arrays by reference, and the handler passed in lets it trigger the next
        // refresh.
        InvoiceAdapter mAdapter = new InvoiceAdapter(invoiceName, invoiceUniqueId, day, month, year, companyName, companyEmail, companyAddress, clientName,
                clientEmail, clientAddress, clientId, subTotal, payment, total, message, signature, getActivity(), coordinatorLayout, handler);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(InvoiceFragment.this.getActivity(), AddInvoiceActivity1.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });
    }

    @Override
    public void onResume() {
        // Reloading here means changes made in the add or edit screens appear as soon as this
        // fragment comes back to the foreground.
        populateList();
        super.onResume();
    }
}
