/*
 * Shows the line items of one invoice in a RecyclerView. Each row shows the name, unit price, tax
 * rate, quantity and a tax-inclusive total, taken from parallel arrays indexed by row position. A
 * tap, long press or overflow-menu choice first stores the row in the shared position field, and
 * edit() or alert() then read that field, so setPosition must run before either of them. Editing
 * opens EditInvoiceItemActivity with the row's values. Deleting is confirmed in a dialog, removes
 * the row through DBHelper and sends message 0 to the handler given by the caller.
 */
package com.norderix.invoicemakerapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norderix.invoicemakerapplication.model.DBHelper;

public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener {
    /**
     * Passed unchanged to the edit screen along with the item's own values.
     */
    String invoiceUniqueId;
    /**
     * name, price, tax, id and quantity are parallel, so index i in each describes the same row.
     * getItemCount uses name.length, so the other arrays must be at least that long.
     */
    String[] name;
    Float[] price;
    Float [] tax;
    int [] id, quantity;
    /**
     * Row chosen by the last tap, long press or more-button click. edit() and delete() read it,
     * even after the popup menu or dialog has closed.
     */
    private int position;
    Handler handler;
    Context mContext;
    InvoiceItemAdapter.OnItemClickListener mItemClickListener;
    /**
     * Created in onCreateViewHolder, so it exists before any row can be clicked; each new holder
     * replaces it.
     */
    DBHelper mDBHelper;


    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public TextView txtName, txtPrice, txtTaxRate, txtQuantity, txtTotal;
        public ImageButton btnMore;
        public InvoiceItemAdapter.OnItemClickListener mItemClickListener;


        public ViewHolder(View v, InvoiceItemAdapter.OnItemClickListener ItemClickListener) {
            super(v);
            mItemClickListener = ItemClickListener;
            txtName = v.findViewById(R.id.txtName);
            txtPrice = v.findViewById(R.id.txtPrice);
            txtTaxRate = v.findViewById(R.id.txtTaxRate);
            txtQuantity = v.findViewById(R.id.txtQuantity);
            txtTotal = v.findViewById(R.id.txtTotal);
            btnMore=v.findViewById(R.id.btn_more);
            // Registers the holder as its own click listener, but onBindViewHolder later sets
            // another click listener on the same itemView, which replaces this one.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mItemClickListener.onItemClick(view, getPosition());
        }

    }



    /**
     * The arrays are stored as given. edit() casts context to Activity, so it must be an Activity.
     */
    public InvoiceItemAdapter(String invoiceUniqueId, String[] name, Float[] price, Float[] tax, int[] id, int[] quantity, Context context, Handler handler) {
        this.invoiceUniqueId=invoiceUniqueId;
        this.name = name;
        this.price = price;
        this.tax = tax;
        this.id = id;
        this.quantity=quantity;
        mContext = context;
        this.handler = handler;
    }


    @Override
    public InvoiceItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_invoice_item, parent, false);
        InvoiceItemAdapter.ViewHolder vh = new InvoiceItemAdapter.ViewHolder(v, mItemClickListener);
        mDBHelper = new DBHelper(mContext);
        return vh;
    }


    @Override
    public void onBindViewHolder(InvoiceItemAdapter.ViewHolder holder, final int position) {
        holder.txtName.setText(name[position]);
        holder.txtPrice.setText(price[position]+"");
        holder.txtTaxRate.setText(tax[position]+"");
        holder.txtQuantity.setText(quantity[position]+"");
        // Total is the unit price plus tax percent of it, times quantity. For example, price 10,
        // tax 5 and quantity 3 give (10 + 0.5) * 3 = 31.5.
        holder.txtTotal.setText(((price[position]+(price[position]*tax[position]/100))*quantity[position])+"");

        //List item click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index stored here is the one passed to this bind call.
                InvoiceItemAdapter.this.setPosition(position);
                edit();
            }
        });

        //List item long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InvoiceItemAdapter.this.setPosition(position);
                alert();
                // Returning true consumes the long press, so no ordinary click fires after it.
                return  true;
            }
        });

        //List item more click
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceItemAdapter.this.setPosition(position);
                showMenu(v);
            }
        });

    }


    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        // The adapter itself handles the choice in onMenuItemClick, using the position stored
        // before showMenu was called.
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popupmenu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.action_edit:
                edit();
                return true;
            case R.id.action_delete:
                alert();
                return true;
            default:
                // Any other menu item is reported as not handled.
                return false;
        }
    }


    //Edit an existing invoice item
    private void edit(){
        Intent i = new Intent(mContext, EditInvoiceItemActivity.class);
        Bundle bundle=new Bundle();
        // Sends the stored row's values under fixed keys, with the item's database id under
        // id_value.
        bundle.putString("invoiceUniqueId", invoiceUniqueId);
        bundle.putString("name", name[position]);
        bundle.putFloat("price", price[position]);
        bundle.putFloat("tax", tax[position]);
        bundle.putInt("quantity", quantity[position]);
        bundle.putInt("id_value", id[position]);
        i.putExtras(bundle);
        Activity activity = (Activity) mContext;
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }


    private void delete(){
        mDBHelper.deleteInvoiceItem(id[position]);
        notifyDataSetChanged();
        // Message 0, with no payload, tells the handler supplied to the constructor that an item
        // was deleted.
        handler.sendEmptyMessage(0);
        Toast.makeText(mContext, mContext.getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
    }


    //Show alert to confirm deleting the item
    private void alert() {
        // The dialog cannot be cancelled, so the back key or an outside touch does not dismiss it.
        // Only the Delete button calls delete(); Cancel just closes the dialog.
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder
                .setTitle(mContext.getResources().getString(R.string.delete_this_item))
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
     * Callback type the holder calls with the clicked view and its position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
