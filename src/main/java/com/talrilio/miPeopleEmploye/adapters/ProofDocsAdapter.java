/*
 * Fills a list of proof documents in which only non-section items get a document row, and sends
 * icon taps back to the hosting Context through IDocsClick with 1 as the second argument. getView
 * reuses a tagged holder or inflates doc_list_item. For FlowDocument items (docFlowType() of 1),
 * it then sets the name and extra info and picks the scan or view icon from whether any usable
 * link exists. Rows of other flow types get no text set here, but they still receive both click
 * listeners.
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
import com.talrilio.miPeopleEmploye.models.FlowDocument;

import java.util.ArrayList;

public class ProofDocsAdapter extends BaseAdapter {

    private static final String TAG = "adapter";

    private Context context;
    private ArrayList<Item> items;
    private IDocsClick callBack;

    public ProofDocsAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
        // The Context must implement IDocsClick; the cast happens once here, and a mismatch throws
        // ClassCastException.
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
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Section items skip all inflation and binding, and getView returns convertView as it was
        // passed in.
        if (!items.get(position).isSection()) {
            if (convertView != null) {

                // A recycled view with no tag holds no viewHolder, so a new doc_list_item row is
                // inflated and tagged instead of being reused.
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

            // Only docFlowType() 1 is bound, and the item must then be a FlowDocument for the cast
            // to succeed.
            if (items.get(position).docFlowType() == 1) {
                Log.d(TAG, "Flow Doc: ");
                FlowDocument flowDocument = (FlowDocument) items.get(position);
                holder.txtTitle.setText(flowDocument.getName());
                holder.txtAddInfo.setText(flowDocument.getAdditionalInfo());

                // Links are checked in the order Url, FrontUrl, BackUrl, OldUrlLink, each counting
                // only if non-null, non-empty and not the text "null". The first match swaps the
                // scan icon for the view icon; with no match, scan stays visible. For instance, a
                // Url of "null" with a real BackUrl falls to the third branch.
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
            }

            // Both listeners are reset on every bind so a recycled row reports its current
            // position; scan taps send that position with 1.
            holder.imgScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Open Scan Option Here
                    callBack.onClickScanItem(position, 1);
                }
            });

            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The link is chosen again at tap time by a case-insensitive getDocType():
                    // Current gives Url, Front gives FrontUrl, Back gives BackUrl, and anything
                    // else gives OldUrlLink.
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

                        // The view callback fires only for flow documents; a tap on any other item
                        // type does nothing.
                        callBack.onClickViewItem(url, 1);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * With isSection false, all four views are looked up; with true, every field stays null.
     * getView here only ever builds it with false.
     */
    public class viewHolder {
        private TextView txtTitle;
        TextView txtAddInfo;

        private ImageView imgScan;
        private ImageView imgView;

        public viewHolder(View view, boolean isSection) {
            if (!isSection) {
                txtTitle = view.findViewById(R.id.txtTitle);
                txtAddInfo = view.findViewById(R.id.txtAddInfo);

                imgScan = view.findViewById(R.id.imgScan);
                imgView = view.findViewById(R.id.imgView);
            }
        }
    }
}
