/*
 * Lists the saved clients in a RecyclerView, shows an empty-state text when there are none, and
 * offers a floating button to add a client. populateList reads every client from DBHelper and
 * builds a new ClientAdapter. It runs on each onResume, so returning from the add or edit screens
 * shows current data. It also runs when the adapter posts message 0 to the handler after a delete.
 */
package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norderix.invoicemakerapplication.model.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientsFragment extends Fragment {

    RecyclerView mRecyclerView;
    TextView txtEmpty;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton fab;

    DBHelper mDBHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_clients, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because the views are looked up through the host activity rather than on the
        // inflated view.
        initComponents();
        setListeners();
        getActivity().setTitle(getResources().getString(R.string.clients));
    }

    private void initComponents() {
        Toolbar mToolbar = getActivity().findViewById(R.id.toolbar_actionbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);


        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);
        mRecyclerView = getActivity().findViewById(R.id.my_recycler_view);
        txtEmpty = getActivity().findViewById(R.id.txtEmpty);
        fab = getActivity().findViewById(R.id.fab);
        mDBHelper = new DBHelper(getActivity());

        mRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Only what 0 is handled, and it rebuilds the list from the database; a Handler made with no
     * arguments uses the Looper of the thread that creates the fragment.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    populateList();
                    break;
                default:
                    break;
            }
        }
    };

    private void populateList() {

        ArrayList<HashMap<String, Object>> array_list =mDBHelper.getClientList();
        String[] name = new String[array_list.size()];
        String[] email = new String[array_list.size()];
        String[] address = new String[array_list.size()];
        int[] id = new int[array_list.size()];
        // With no clients the arrays stay empty, the adapter shows no rows and txtEmpty appears;
        // INVISIBLE keeps the text's space in the layout when there are clients.
        if(array_list.size() == 0){
            txtEmpty.setVisibility(View.VISIBLE);
        }else {
            txtEmpty.setVisibility(View.INVISIBLE);
            for (int i=0; i < array_list.size(); i++) {
                HashMap<String, Object> map = array_list.get(i);

                // The keys follow the maps from DBHelper.getClientList; the id is cast to Integer
                // and unboxed into the int array.
                name[i] = (String) map.get("key_client_name");
                email[i] = (String) map.get("key_email");
                address[i] = (String) map.get("key_address");
                id[i] = (Integer) map.get("key_client_id");
            }
        }

        // Each call replaces the old adapter with a new one instead of updating it.
        ClientAdapter mAdapter = new ClientAdapter(name,email,address,id,getActivity(),coordinatorLayout,handler);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void setListeners() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AddClientActivity.class);
                // Started without asking for a result; the new client shows up because onResume
                // repopulates the list.
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });

    }


    @Override
    public void onResume() {
        // Repopulates before the rest of resume handling, both on first show and on every return
        // to this screen.
        populateList();
        super.onResume();
    }
}
