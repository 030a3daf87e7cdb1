/*
 * Lists products by name in a RecyclerView, using parallel name, price, tax and id arrays indexed
 * by row. A tap, long press or overflow-menu choice first records the row in the shared position
 * field, which edit() and alert() then read. Editing starts EditProductActivity for a result.
 * Deleting, after a confirming dialog, removes the product through DBHelper, sends message 0 to
 * the supplied handler and shows a Snackbar in the given CoordinatorLayout.
 */
package com.norderix.invoicemakerapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norderix.invoicemakerapplication.model.DBHelper;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener {
    /**
     * Parallel arrays: index i in each describes one product, and the row count is name.length.
     */
    String[] name;
    Float[] price;
    Float [] tax;
    int [] id;
    /**
     * Row chosen by the last click, long press or more-button click; edit() and delete() read it
     * later.
     */
    private int position;
    Handler handler;
    Context mContext;
    OnItemClickListener mItemClickListener;
    DBHelper mDBHelper;
    /**
     * Host view for the Snackbar shown after a deletion.
     */
    CoordinatorLayout coordinatorLayout;


    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public TextView txtTitle;
        public ImageButton btnMore;
        public OnItemClickListener mItemClickListener;


        public ViewHolder(View v, OnItemClickListener ItemClickListener) {
            super(v);
            mItemClickListener = ItemClickListener;
            txtTitle = v.findViewById(R.id.txtTitle);
            btnMore=v.findViewById(R.id.btn_more);
            // This listener is replaced once onBindViewHolder installs its own click listener on
            // the same view.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mItemClickListener.onItemClick(view, getPosition());
        }

    }



    /**
     * context must be an Activity, since edit() casts it in order to start the edit screen.
     */
    public ProductAdapter(String[] name, Float[] price, Float[] tax, int[] id, Context context, CoordinatorLayout coordinatorLayout, Handler handler) {
        this.name = name;
        this.price = price;
        this.tax = tax;
        this.id = id;
        mContext = context;
        this.coordinatorLayout = coordinatorLayout;
        this.handler = handler;
    }


    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_products, parent, false);
        ProductAdapter.ViewHolder vh = new ProductAdapter.ViewHolder(v, mItemClickListener);
        // Each new holder creates a fresh helper, and delete() uses whichever one was made last.
        mDBHelper = new DBHelper(mContext);
        return vh;
    }


    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, final int position) {
        // Only the name is shown; price, tax and id are kept just for editing and deleting.
        holder.txtTitle.setText(name[position]);

        //List item click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductAdapter.this.setPosition(position);
                edit();
            }
        });

        //List item long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ProductAdapter.this.setPosition(position);
                alert();
                // Consuming the long press stops a normal click from following it.
                return  true;
            }
        });

        //List item more click
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductAdapter.this.setPosition(position);
                showMenu(v);
            }
        });

    }


    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popupmenu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Edit and Delete act on the position stored before showMenu ran; other items are reported
        // as not handled.
        switch (menuItem.getItemId()) {
            case R.id.action_edit:
                edit();
                return true;
            case R.id.action_delete:
                alert();
                return true;
            default:
                return false;
        }
    }


    //Edit an existing product
    private void edit(){
        Intent i = new Intent(mContext, EditProductActivity.class);
        // The displayed values are sent with the database id as id_value and manual set to false.
        i.putExtra("name", name[position]);
        i.putExtra("price", price[position]);
        i.putExtra("tax", tax[position]);
        i.putExtra("id_value", id[position]);
        i.putExtra("manual", false);
        Activity activity = (Activity) mContext;
        // Request code 3 identifies this edit when the hosting activity receives the result.
        activity.startActivityForResult(i, 3);
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }


    private void delete(){
        mDBHelper.deleteProduct(id[position]);
        notifyDataSetChanged();
        // Message 0 goes to the handler passed in. ProductFragment's handler rebuilds the list
        // from the database when it gets this message, which is how the deleted row disappears.
        handler.sendEmptyMessage(0);
        // Shows a short Snackbar; its action label is set with a null listener.
        Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.deleted), Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }


    //Show alert to confirm deleting the product
    private void alert() {
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(mContext);
        // The dialog cannot be dismissed with the back key or an outside touch; only the Delete
        // button calls delete().
        alertDialogBuilder
                .setTitle(mContext.getResources().getString(R.string.delete_this_product))
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.delete),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        delete();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        //Nothing here
                    }
                }).setIcon(R.drawable.ic_warning).create().show();
    }


    @Override
    public int getItemCount() {
        return name.length;
    }


    //Setter for the selected position
    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Interface the holder calls with the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
