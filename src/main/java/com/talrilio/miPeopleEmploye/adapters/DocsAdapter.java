/*
 * Feeds a list that mixes section headers with two kinds of document rows, and sends taps on a
 * row's icons back to the hosting Context. getView checks each Item. A section inflates a fresh
 * title row. A document row reuses a tagged view holder, then branches on docFlowType() to cast to
 * FlowDocument or EmployeeOthersDocumentDetail. Whether the scan icon or the view icon shows
 * depends on whether any usable link exists. The click listeners call the IDocsClick callback,
 * which is the Context itself, passing 0 as the second argument.
 */
package com.talrilio.miPeopleEmploye.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.interfaces.IDocsClick;
import com.talrilio.miPeopleEmploye.interfaces.Item;
import com.talrilio.miPeopleEmploye.models.DocSectionTitle;
import com.talrilio.miPeopleEmploye.models.EmployeeOthersDocumentDetail;
import com.talrilio.miPeopleEmploye.models.FlowDocument;

import java.util.ArrayList;

public class DocsAdapter extends BaseAdapter {

    private static final String TAG = "adapter";

    private Context context;
    private ArrayList<Item> items;
    /**
     * Same object as context, cast in the constructor; the Context passed in must implement
     * IDocsClick or construction throws a ClassCastException.
     */
    private IDocsClick callBack;

    public DocsAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
        callBack = (IDocsClick) context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to an item only while the list order is
        // unchanged.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Section rows are inflated anew each time and never given a tag, which is why the
        // document branch below treats an untagged recycled view as unusable.
        if (items.get(position).isSection()) {
            convertView = layoutInflater.inflate(R.layout.doc_section_title, parent, false);
            holder = new viewHolder(convertView, true);

            holder.txtSectionTitle.setText(((DocSectionTitle) items.get(position)).getTitle());
        } else {

            if (convertView != null) {

                // A recycled view without a tag came from a section row, so it lacks the document
                // views and a doc_list_item is inflated in its place.
                if (convertView.getTag() == null) {

                    convertView = layoutInflater.inflate(R.layout.doc_list_item, null);
                    holder = new viewHolder(convertView, false);
                    convertView.setTag(holder);

                } else {

                    holder = (viewHolder) convertView.getTag();
                }
            } else {

                convertView = layoutInflater.inflate(R.layout.doc_list_item, null);
                holder = new viewHolder(convertView, false);
                convertView.setTag(holder);
            }

            // A docFlowType() of 1 marks a FlowDocument, and any other value is treated as an
            // EmployeeOthersDocumentDetail, so an item whose flag and class disagree fails on the
            // cast.
            if (items.get(position).docFlowType() == 1) {

                Log.d(TAG, "Flow Doc: ");

                FlowDocument flowDocument = (FlowDocument) items.get(position);

                holder.txtTitle.setText(flowDocument.getName());
                holder.txtAddInfo.setText(flowDocument.getAdditionalInfo());

                // Links are tried in the order Url, FrontUrl, BackUrl, OldUrlLink, and a link
                // counts only when it is non-null, non-empty and not the literal text "null". The
                // first link that passes shows the view icon and hides the scan icon; if none
                // passes, the last branch shows scan instead. For example, a document whose Url is
                // "null" but which has a FrontUrl takes the second branch.
                if (flowDocument.getUrl() != null && !flowDocument.getUrl().equals("") && !flowDocument.getUrl().equals("null")) {
                    Log.d(TAG, "Url " + position + " : " + flowDocument.getUrl());
                    holder.imgScan.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.VISIBLE);
                } else if (flowDocument.getFrontUrl() != null && !flowDocument.getFrontUrl().equals("") && !flowDocument.getFrontUrl().equals("null")) {
                    Log.d(TAG, "Front Url " + position + " : " + flowDocument.getFrontUrl());
                    holder.imgScan.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.VISIBLE);
                } else if (flowDocument.getBackUrl() != null && !flowDocument.getBackUrl().equals("") && !flowDocument.getBackUrl().equals("null")) {
                    Log.d(TAG, "Back Url " + position + " : " + flowDocument.getBackUrl());
                    holder.imgScan.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.VISIBLE);
                } else if (flowDocument.getOldUrlLink() != null && !flowDocument.getOldUrlLink().equals("") && !flowDocument.getOldUrlLink().equals("null")) {
                    Log.d(TAG, "Old Url " + position + " : " + flowDocument.getOldUrlLink());
                    holder.imgScan.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.VISIBLE);
                } else {
                    holder.imgScan.setVisibility(View.VISIBLE);
                    holder.imgView.setVisibility(View.GONE);
                }
            } else {

                Log.d(TAG, "Other Doc: ");

                EmployeeOthersDocumentDetail otherDocDetail = (EmployeeOthersDocumentDetail) items.get(position);

                holder.txtTitle.setText(otherDocDetail.getTitle());

                // Other documents have a single link, checked with the same null, empty and "null"
                // rules.
                if (otherDocDetail.getDocumentLink() != null && !otherDocDetail.getDocumentLink().equals("") && !otherDocDetail.getDocumentLink().equals("null")) {
                    Log.d(TAG, "Url " + position + " : " + otherDocDetail.getDocumentLink());
                    holder.imgScan.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.VISIBLE);
                } else {
                    holder.imgScan.setVisibility(View.VISIBLE);
                    holder.imgView.setVisibility(View.GONE);
                }
            }

            // Listeners are set on every bind, replacing any left on a recycled holder; the
            // captured position makes the tap report the row it was last bound to.
            holder.imgScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Open Scan Option Here
                    callBack.onClickScanItem(position, 0);
                }
            });

            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The item is read again at tap time, and the link is chosen by a
                    // case-insensitive getDocType(): Current gives Url, Front gives FrontUrl, Back
                    // gives BackUrl, and any other type gives OldUrlLink.
                    Item item = items.get(position);
                    String url;

                    if (item.docFlowType() == 1) {
                        FlowDocument flowDocument = (FlowDocument) item;

                        if (flowDocument.getDocType().equalsIgnoreCase("Current"))
                            url = flowDocument.getUrl();
                        else if (flowDocument.getDocType().equalsIgnoreCase("Front"))
                            url = flowDocument.getFrontUrl();
                        else if (flowDocument.getDocType().equalsIgnoreCase("Back"))
                            url = flowDocument.getBackUrl();
                        else
                            url = flowDocument.getOldUrlLink();
                    } else {
                        EmployeeOthersDocumentDetail otherDocDetail = (EmployeeOthersDocumentDetail) item;
                        url = otherDocDetail.getDocumentLink();
                    }

                    // The second argument is 0 here, while ProofDocsAdapter sends 1 to the same
                    // callbacks.
                    callBack.onClickViewItem(url, 0);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds either the section title view or the four document views, depending on isSection; the
     * fields for the other layout stay null.
     */
    public class viewHolder {
        private TextView txtTitle;
        TextView txtSectionTitle;
        TextView txtAddInfo;

        private ImageView imgScan;
        private ImageView imgView;

        public viewHolder(View view, boolean isSection) {

            if (isSection) {
                txtSectionTitle = view.findViewById(R.id.txtSectionTitle);
            } else {
                txtTitle = view.findViewById(R.id.txtTitle);
                txtAddInfo = view.findViewById(R.id.txtAddInfo);

                imgScan = view.findViewById(R.id.imgScan);
                imgView = view.findViewById(R.id.imgView);
            }
        }
    }
}
