/*
 * Shows client names in a RecyclerView built from parallel arrays, and lets each row open that
 * client for editing or delete it after confirmation. A tap, a long press or the row's more button
 * first records the row index in the position field. The popup menu, edit and delete all read that
 * field, so it must be set before any of them runs. After a delete, the adapter sends what 0 to
 * the owning screen's Handler, so the screen can rebuild the list from the database.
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

public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener{

    DBHelper mDBHelper;
    /**
     * Parallel arrays: index i of name, email, address and id all describe the same client, and
     * the length of name sets the item count.
     */
    String[] name;
    String[] email;
    String[] address;
    int[] id;
    Context mContext;
    CoordinatorLayout coordinatorLayout;
    Handler handler;

    public ClientAdapter(String[] name, String[] email, String[] address, int[] id, Context mContext, CoordinatorLayout coordinatorLayout,Handler handler) {
        this.name = name;
        this.email = email;
        this.address = address;
        this.id = id;
        this.mContext = mContext;
        this.coordinatorLayout = coordinatorLayout;
        this.handler = handler;
    }

    OnItemClickListener mItemClickListener;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_clients, parent, false);
        ViewHolder vh = new ViewHolder(v, mItemClickListener);
        // A new helper is made for each new view holder, and delete uses the one created most
        // recently.
        mDBHelper = new DBHelper(mContext);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.txtTitle.setText(name[position]);

        // Replaces the click listener that the ViewHolder set on the row, so a tap opens the edit
        // screen for this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(position);
                edit();
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setPosition(position);
                alert();
                // Consumed, so lifting the finger does not also open the edit screen.
                return true;
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(position);
                showMenu(v);
            }
        });

    }
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        // This adapter implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popupmenu);
        popup.show();
    }


    /**
     * Index of the row last tapped, long-pressed or whose more button was pressed; edit, alert and
     * delete all read it.
     */
    private int position;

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
        }

        return false;
    }

    private void edit(){
        // Passes the client's fields and database id; mContext is cast to Activity so the edit
        // screen can start with request code 2.
        Intent i = new Intent(mContext, EditClientActivity.class);
        i.putExtra("clientName",name[position]);
        i.putExtra("email",email[position]);
        i.putExtra("address",address[position]);
        i.putExtra("id_value",id[position]);
        i.putExtra("manual",false);
        ((Activity) mContext).startActivityForResult(i,2);
        ((Activity) mContext).overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
    private void delete() {
        // Removes the client from the database only, while the arrays still hold it; the list
        // reflects the change once the Handler's owner replaces this adapter with one built from
        // fresh data.
        mDBHelper.deleteClient(id[position]);
        notifyDataSetChanged();
        handler.sendEmptyMessage(0);
        Snackbar.make(coordinatorLayout,mContext.getResources().getString(R.string.deleted), Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    private void alert(){

        // The dialog cannot be dismissed by tapping outside it; only Delete removes the client,
        // and Cancel leaves it in place.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.delete_this_client))
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        delete();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setIcon(R.drawable.ic_warning)
                .create()
                .show();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the row's title view and more button.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtTitle;
        public ImageButton btnMore;
        public OnItemClickListener mItemClickListener;
        public ViewHolder(View v, OnItemClickListener itemClickListener) {
            super(v);
            mItemClickListener = itemClickListener;
            txtTitle = v.findViewById(R.id.txtTitle);
            btnMore = v.findViewById(R.id.btn_more);
            v.setOnClickListener(this);

        }

        public void onClick(View view){
            // getPosition gives the holder's position at the moment of the click.
            mItemClickListener.onItemClick(view,getPosition());
        }
    }



    @Override
    public int getItemCount() {
        // An empty name array yields zero rows.
        return name.length;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
