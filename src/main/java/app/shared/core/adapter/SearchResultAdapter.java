/*
 * Binds one page of customer ItemDetail records to search_result_row rows and shows each record's
 * code and name through its getters. Rows are inflated with the held activity. RowHolder finds the
 * two text views once, and they are reused as rows scroll.
 */
package app.shared.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenex.rd_erp.R;

import java.util.ArrayList;

import app.remote.model.ItemDetail;

/**
 * Lists the customers of one search result page, a row each with its code and name.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RowHolder> {

    public final Activity activity;
    public final ArrayList<ItemDetail> list;

    public SearchResultAdapter(Activity activity, ArrayList<ItemDetail> list) {
        this.activity = activity;
        // The list is held by reference, so after changing it the caller has to notify the adapter
        // before rows update.
        this.list = list;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.search_result_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.code.setText(list.get(position).getSledCode());
        holder.name.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView code, name;

        public RowHolder(View view) {
            super(view);
            code = view.findViewById(R.id.row_code);
            name = view.findViewById(R.id.row_name);
        }
    }
}
