/*
 * Callbacks for a document row's scan and view actions, keyed by the row's position.
 */
package com.talrilio.miPeopleEmploye.interfaces;

public interface IDocsClick {
    void onClickScanItem(int position, int type);

    void onClickViewItem(String docName, int position);
}
