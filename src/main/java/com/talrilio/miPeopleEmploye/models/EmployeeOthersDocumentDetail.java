/*
 * An entry of the other-documents list, marked as a non-section row with docFlowType() 2 so list
 * code can tell it apart from a FlowDocument. It carries the id, the title, the docType and the
 * documentLink that a view action opens.
 */
package com.talrilio.miPeopleEmploye.models;

import com.talrilio.miPeopleEmploye.interfaces.Item;

public class EmployeeOthersDocumentDetail implements Item {

    private String id;
    private String title;
    private int type;
    private String docType;
    private String documentLink;

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int docFlowType() {
        // 2 is the value Item's contract gives this class, and list code branches on it.
        return 2;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDocumentLink() {
        return documentLink;
    }

    public void setDocumentLink(String documentLink) {
        this.documentLink = documentLink;
    }
}
