/*
 * Holds the two document lists of a document-detail answer, flow documents and other documents.
 * Each list stays null until its setter is called, and the getters return the stored lists
 * themselves.
 */
package com.talrilio.miPeopleEmploye.models;

import java.util.List;

public class Data {

    private List<FlowDocument> flowDocuments;
    private List<EmployeeOthersDocumentDetail> employeeOthersDocumentDetail;

    public List<FlowDocument> getFlowDocuments() {
        return flowDocuments;
    }

    public void setFlowDocuments(List<FlowDocument> flowDocuments) {
        this.flowDocuments = flowDocuments;
    }

    public List<EmployeeOthersDocumentDetail> getEmployeeOthersDocumentDetail() {
        return employeeOthersDocumentDetail;
    }

    public void setEmployeeOthersDocumentDetail(List<EmployeeOthersDocumentDetail> employeeOthersDocumentDetail) {
        this.employeeOthersDocumentDetail = employeeOthersDocumentDetail;
    }
}
