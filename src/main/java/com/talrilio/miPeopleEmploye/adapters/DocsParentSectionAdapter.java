/*
 * Shows one row per section title, each holding its own vertical RecyclerView of documents.
 * Binding a parent row sets the title text, then attaches a new LinearLayoutManager and
 * DocsChildAdapter to the row's inner list. The row position is passed on as the child's
 * parentPosition. Because of that hand-off, the title at index 0 is paired with the flow
 * documents, and every later title gets the other documents.
 */
package com.talrilio.miPeopleEmploye.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.models.Data;

import java.util.ArrayList;

public class DocsParentSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> titleArr;
    private Data dataModel;

    public DocsParentSectionAdapter(Context context, ArrayList<String> titleArr, Data dataModel) {
        this.context = context;
        this.titleArr = titleArr;
        this.dataModel = dataModel;
    }

    /**
     * For the parent RecyclerView
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.docs_parent_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        String title = titleArr.get(position);

        viewHolder.txtSectionName.setText(title);
        initChildLayoutManager(viewHolder.rcv_child, position);
    }

    @Override
    public int getItemCount() {
        // The number of sections follows titleArr alone, not the sizes of the document lists in
        // dataModel.
        return titleArr.size(); // Specify number of parent items
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtSectionName;
        public RecyclerView rcv_child;

        public ViewHolder(View itemView) {
            super(itemView);

            txtSectionName = itemView.findViewById(R.id.txtSectionName);
            rcv_child = itemView.findViewById(R.id.rcvChild);
        }
    }

    /**
     * For the single child RecyclerView
     */
    private void initChildLayoutManager(RecyclerView rcv_child, int parentPosition) {

        // A fresh layout manager and child adapter are created on every bind, so a recycled parent
        // row shows the list for its new position rather than the one it held before.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rcv_child.setLayoutManager(mLayoutManager);

        DocsChildAdapter childItemAdapter = new DocsChildAdapter(context, dataModel, parentPosition);
        rcv_child.setAdapter(childItemAdapter);
    }
}
