package com.norderix.invoicemakerapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norderix.invoicemakerapplication.model.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AddInvoiceActivity2 extends AppCompatActivity {
    RecyclerView mRecyclerView;//recyclerView to list items
    LinearLayout linearLayout; //layout group of subtotal and next button
    TextView txtEmpty; //textview show if list is empty
    TextView txtSubTotal;
    Bundle bundle;
    String invoiceUniqueId;
    Button btn_next;
    Boolean isLimit = true; //whether more items may still be added (list below 15 items)
    DBHelper mDbHelper;
    Class<?> step3 = AddInvoiceActivity3.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice2);
        initComponents();
        setListeners();
    }
    private void initComponents(){
        //toolbar setting
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_invoice)+" step 2");

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        linearLayout = findViewById(R.id.linearLayout);
        txtEmpty = findViewById(R.id.txtEmpty);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        btn_next = findViewById(R.id.btn_next);

        mDbHelper= new DBHelper(this);
        //get data from previous activity
        bundle = getIntent().getExtras();
        // The previous step must pass extras containing invoiceUniqueId. Null extras would throw
        // here.
        invoiceUniqueId = bundle.getString("invoiceUniqueId");
    }

    private void populateList(){
        //Populate data from dbaseHelper
        ArrayList<HashMap<String, Object>> array_list = mDbHelper.getInvoiceItemList(invoiceUniqueId);

        String[] name;
        name = new String[array_list.size()];
        Float[] price;
        price = new Float[array_list.size()];
        Float[] tax;
        tax = new Float[array_list.size()];
        int[] id;
        id = new int[array_list.size()];
        int[] quantity;
        quantity = new int[array_list.size()];
        Float subTotal = 0.00f;
        // An empty list leaves isLimit unchanged and the subtotal at 0. The adapter still gets
        // zero-length arrays, so a stale list is cleared.
        if(array_list.size() == 0){ //no item to show in the list
            txtEmpty.setVisibility(View.VISIBLE);//show textview
            linearLayout.setVisibility(View.GONE);//don't show group
        }else{
            // At 15 or more items, isLimit hides the add action. invalidateOptionsMenu makes
            // onPrepareOptionsMenu reapply it.
            if(array_list.size() >= 15){
                //limit reached, hide the add action
                isLimit = false;
                invalidateOptionsMenu();//update menu
            }else{
                //below the limit, show the add action
                isLimit = true;
                invalidateOptionsMenu();//update menu
            }
            txtEmpty.setVisibility(View.INVISIBLE);//don't show textview
            linearLayout.setVisibility(View.VISIBLE);//show group
            for (int i = 0; i < array_list.size(); i++) {
                HashMap<String, Object> map = array_list.get(i);
                name[i] = (String)map.get("key_product_name");
                price[i] = (Float)map.get("key_product_price");
                tax[i] = (Float)map.get("key_product_tax");
                // These casts require each map to hold non-null Integers for the id and quantity,
                // and Floats for price and tax.
                id[i] = (Integer)map.get("key_id");
                quantity[i] = (Integer)map.get("key_quantity");
                //calcule subtotal = (price + tax) * quantity
                subTotal = subTotal + (price[i] + (price[i] * tax[i]/100))*quantity[i];
            }
            //show the subtotal of the items
            txtSubTotal.setText(getResources().getString(R.string.sub_total) + " : " + subTotal);

        }
        //set subtotal on bundle
        bundle.putFloat("subTotal", subTotal);

        // The adapter gets the handler so it can send what == 0 to rebuild the list and subtotal
        // after it changes an item.
        InvoiceItemAdapter mAdapter = new InvoiceItemAdapter(invoiceUniqueId,name,price, tax,id,quantity,AddInvoiceActivity2.this, handler);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        // The list is rebuilt on every resume, so items added in AddInvoiceItemActivity (started
        // without a result) appear on return, and the stored subtotal is refreshed before Next.
        populateList();
        super.onResume();
    }

    // Declare the Handler and what it should do with the message
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 0 is handled; other codes are ignored.
                case 0: //refresh the list
                    populateList();
                    break;
            }
        }
    };

    private void setListeners(){
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    protected void next(){
        Intent i = new Intent(this,step3);
        i.putExtras(bundle);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                // A finished invoice passes RESULT_OK back down the chain, so every step closes
                // together.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Index 0 must be the add action in menu_add.
        MenuItem action_add = menu.getItem(0);
        action_add.setVisible(isLimit); // must be same position order from menu_add.xml (it must be first position)
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add, menu);
        MenuItem action_add = menu.getItem(0);
        action_add.setVisible(isLimit); // must be same position order from menu_add.xml (it must be first position)
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //When click on actionbar menu item
        if(item.getItemId()==R.id.action_add){
            Intent i = new Intent(AddInvoiceActivity2.this,AddInvoiceItemActivity.class);
            // The same bundle carries invoiceUniqueId and the latest subtotal.
            i.putExtras(bundle);
            startActivity(i);
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        }else if(item.getItemId() == android.R.id.home){
            //When click on back
            finish();
            overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
    }

}
