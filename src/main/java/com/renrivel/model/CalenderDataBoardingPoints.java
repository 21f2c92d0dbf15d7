/*
 * Plain mutable holder of a stop ID and its display address, both strings with no validation;
 * CalenderDataModel keeps a list of these.
 */
package com.renrivel.model;

public class CalenderDataBoardingPoints {
    private String StopID;
    private String displayAddress;

    public String getStopID() {
        return StopID;
    }

    public void setStopID(String stopID) {
        StopID = stopID;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }
}
