/*
 * Binds the rows of one inner list to document names taken from a shared Data model. The
 * constructor picks the list once from parentPosition: 0 selects the flow documents, and any other
 * value selects the other documents. onBindViewHolder and getItemCount repeat the same test, so
 * they read the list that was set.
 */
package com.talrilio.miPeopleEmploye.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.models.Data;
import com.talrilio.miPeopleEmploye.models.EmployeeOthersDocumentDetail;
import com.talrilio.miPeopleEmploye.models.FlowDocument;

import java.util.List;

public class DocsChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private int parentPosition;
    private List<EmployeeOthersDocumentDetail> otherDocList;
    /**
     * Only one of these two lists is assigned, and the other stays null for the adapter's
     * lifetime.
     */
    private List<FlowDocument> flowDocList;

    public DocsChildAdapter(Context context, Data dataModel, int parentPosition) {
        this.context = context;
        this.parentPosition = parentPosition;

        if (parentPosition == 0)
            flowDocList = dataModel.getFlowDocuments();
        else
            otherDocList = dataModel.getEmployeeOthersDocumentDetail();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.docs_child_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        if (parentPosition == 0) {
            // Flow documents show getName(), while other documents show getTitle().
            viewHolder.txtTitle.setText(flowDocList.get(position).getName());
        } else {
            viewHolder.txtTitle.setText(otherDocList.get(position).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of whichever list was chosen; for example, three flow documents
        // with parentPosition 0 give three rows.
        if (parentPosition == 0)
            return flowDocList.size();
        else
            return otherDocList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle;

        private ImageView imgScan;
        private ImageView imgView;

        /**
         * Looks up the title and the two icon views in docs_child_item once for each created row,
         * so binding reuses them.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);

            imgScan = itemView.findViewById(R.id.imgScan);
            imgView = itemView.findViewById(R.id.imgView);
        }
    }
}
