/*
 * A header row for document lists: it reports itself as a section and answers docFlowType() with
 * 0, outside the 1 and 2 used by documents.
 */
package com.talrilio.miPeopleEmploye.models;

import com.talrilio.miPeopleEmploye.interfaces.Item;

public class DocSectionTitle implements Item {

    private String title;

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public int docFlowType() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
