/*
 * Holds one promotion offer tied to a route and a stop as text fields, with plain getters and
 * setters. Fields are public and start as empty strings, so direct field writes and setters change
 * the same value and an unset field reads as "" rather than null.
 */
package com.renrivel.model;

public class PromotionItem {

    /**
     * offerID, routeID and stopID are free text; nothing here checks that they refer to an
     * existing route or stop, and imageURL is stored without any format check.
     */
    public String offerID = "", routeID = "", stopID = "", offerName = "", stopName = "", stopAddress = "", shortDescription = "", longDescription = "", imageURL = "";

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getOfferID() {
        return offerID;
    }

    public void setOfferID(String offerID) {
        this.offerID = offerID;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getStopID() {
        return stopID;
    }

    public void setStopID(String stopID) {
        this.stopID = stopID;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }


    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }


    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

}
