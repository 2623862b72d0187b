package com.talrilio.miPeopleEmploye.models;

/**
 * The employee's documents as last loaded, shared by the dashboard and the document lists. data
 * stays null until a load succeeds.
 */
public class DocumentDetail {

    /**
     * One shared instance per process. Its fields keep their values until the next load overwrites
     * them.
     */
    private static final DocumentDetail INSTANCE = new DocumentDetail();

    private String message;
    private int success;
    private Data data;

    public static DocumentDetail getINSTANCE() {
        return INSTANCE;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
