/*
 * RecyclerView adapter that inflates quota_row_item for each Model and writes its title and value
 * into the row's two text views. The list is kept by reference, so the item count and bound text
 * follow whatever the list holds when RecyclerView asks.
 */
package com.valtefen.kisaan.net.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ganna.net.R;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Model> arrayList;

    public RecyclerViewAdapter(Context context, ArrayList<Model> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.quota_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Model model = arrayList.get(position);
        holder.title.setText(model.getTitle());
        holder.value.setText(model.getValue());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, value;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_quota_title);
            value = itemView.findViewById(R.id.row_quota_value);
        }
    }
}
