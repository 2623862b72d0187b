package com.talrilio.miPeopleEmploye.interfaces;

/**
 * A row of a document list: a section title, or a document whose docFlowType() is 1 for a
 * FlowDocument and 2 for an EmployeeOthersDocumentDetail.
 */
public interface Item {
    boolean isSection();

    /**
     * Section titles return 0, as DocSectionTitle does.
     */
    int docFlowType();
}
