/*
 * One row of the flow-document list, marked as a non-section row with docFlowType() 1. Besides its
 * id, name and docType, it carries separate url fields for a current, front, back and old page,
 * plus second-line text and a visibility flag.
 */
package com.talrilio.miPeopleEmploye.models;

import com.talrilio.miPeopleEmploye.interfaces.Item;

/**
 * One page of a flow document: docType says which (Current, Front, Back or Old) and so which of
 * the urls is set.
 */
public class FlowDocument implements Item {

    private String id;
    private String name;
    private int type;
    private String docType;
    private String url;
    private String frontUrl;
    private String backUrl;
    private String oldUrlLink;
    private String additionalInfo;
    /**
     * Defaults to true, so a document is listed unless showDoc is set false; DashboardTest expects
     * the salary slip and appointment letter to be hidden this way, and DocumentsTest finds them
     * only in the proof-of-employment dialog.
     */
    private boolean showDoc = true;

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int docFlowType() {
        // Fixed at 1 regardless of type or docType; those fields refine the row but do not change
        // its flow kind.
        return 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getOldUrlLink() {
        return oldUrlLink;
    }

    public void setOldUrlLink(String oldUrlLink) {
        this.oldUrlLink = oldUrlLink;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public boolean isShowDoc() {
        return showDoc;
    }

    public void setShowDoc(boolean showDoc) {
        this.showDoc = showDoc;
    }
}
