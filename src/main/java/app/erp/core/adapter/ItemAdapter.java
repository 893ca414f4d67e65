/*
 * Binds ItemDetail order lines to item_row rows. onCreateViewHolder inflates a row, and RowHolder
 * finds its four text views once. onBindViewHolder then copies the line's name, quantity, price
 * and amount strings into them. The caller's list is held by reference, so changes made to it show
 * after the caller notifies the adapter.
 */
package app.erp.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenex.rd_erp.R;

import java.util.ArrayList;

import app.remote.model.ItemDetail;

/**
 * Lists the confirmed order lines, a row each with item name, quantity, price and amount.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.RowHolder> {

    public final ArrayList<ItemDetail> list;

    public ItemAdapter(ArrayList<ItemDetail> list) {
        this.list = list;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself while the row still gets
        // the parent's layout params.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ItemDetail item = list.get(position);
        holder.itemName.setText(item.itemName);
        holder.qty.setText(item.qty);
        holder.price.setText(item.price);
        holder.amount.setText(item.amount);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView itemName, qty, price, amount;

        public RowHolder(View view) {
            super(view);
            itemName = view.findViewById(R.id.row_item_name);
            qty = view.findViewById(R.id.row_qty);
            price = view.findViewById(R.id.row_price);
            amount = view.findViewById(R.id.row_amount);
        }
    }
}
