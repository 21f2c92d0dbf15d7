package com.renrivel.model;

/**
 * One establishment of a stop, by id and name.
 */
public class EstablishmentData {

    private String estID = "";
    private String estName = "";

    public String getEstID() {
        return estID;
    }

    public void setEstID(String estID) {
        this.estID = estID;
    }

    public String getEstName() {
        return estName;
    }

    public void setEstName(String estName) {
        this.estName = estName;
    }
}
