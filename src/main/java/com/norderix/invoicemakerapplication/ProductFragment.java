/*
 * Shows the product list screen. It takes the toolbar, list, empty-text label and add button from
 * the hosting activity, reads every product from DBHelper and hands the rows to a new
 * ProductAdapter. The list is rebuilt on each onResume, and also whenever its handler gets message
 * 0, which the adapter sends after deleting a product. The add button opens AddProductActivity.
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

public class ProductFragment extends Fragment{

    FloatingActionButton fab;
    DBHelper mDBHelper;
    RecyclerView mRecyclerView;
    TextView txtEmpty;
    //CoordinatorLayout to show Snackbar
    CoordinatorLayout coordinatorLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This method only inflates the layout; the views are looked up through the activity in
        // onActivityCreated, once this layout is attached.
        return inflater.inflate(R.layout.activity_products, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initComponents must run first because setListeners uses the fab it finds.
        initComponents();
        setListeners();
        getActivity().setTitle(getResources().getString(R.string.products));
    }



    //Initialize components of XML layout
    private void initComponents(){
        Toolbar mToolbar = getActivity().findViewById(R.id.toolbar_actionbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        coordinatorLayout =getActivity().findViewById(R.id.coordinatorLayout);
        mRecyclerView = getActivity().findViewById(R.id.my_recycler_view);
        txtEmpty = getActivity().findViewById(R.id.txtEmpty);
        fab=getActivity().findViewById(R.id.fab);
        mDBHelper = new DBHelper(getActivity());
        mRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }



    //Populate the list
    private void populateList() {
        // Each map holds one product under key_name, key_price, key_tax and key_id. The casts
        // below need Float values for price and tax and an Integer for id.
        ArrayList<HashMap<String, Object>> array_list = mDBHelper.getProductList();
        String[] name= new String[array_list.size()];
        Float[] price= new Float[array_list.size()];
        Float[] tax= new Float[array_list.size()];
        int[] id= new int[array_list.size()];

        // With no products, the arrays stay empty and the placeholder text shows. An empty adapter
        // is still set, replacing any previous list.
        if(array_list.size()==0) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else{
            // INVISIBLE hides the label but keeps its space in the layout.
            txtEmpty.setVisibility(View.INVISIBLE);
            for(int i=0; i<array_list.size(); i++){
                HashMap<String, Object> map = array_list.get(i);
                name[i]=((String) map.get("key_name"));
                price[i]=((Float) map.get("key_price"));
                tax[i]=((Float) map.get("key_tax"));
                id[i]=((Integer) map.get("key_id"));
            }
        }

        // A new adapter is made on every refresh, and the fragment's handler goes with it so a
        // deletion can trigger the next refresh.
        ProductAdapter mAdapter = new ProductAdapter(name, price, tax, id, getActivity(), coordinatorLayout, handler);
        mRecyclerView.setAdapter(mAdapter);
    }



    private void setListeners() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AddProductActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
        });
    }


    @Override
    public void onResume() {
        // Runs on first display and again after returning from the add or edit screen, so the list
        // matches the database.
        populateList();
        super.onResume();
    }


    //Handler to populate the list from any another class
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 rebuilds the list, and any other what value is ignored. The no-argument
            // Handler handles messages on the looper of the thread that created the fragment.
            switch (msg.what) {
                case 0:
                    populateList();
                    break;
            }
        }
    };

}
