/*
 * Data for one stop row in the right-hand drawer: the stop's id and name, its route, whether it
 * has establishments, and its position on the route. All fields are strings that start empty.
 */
package com.renrivel.model;

/**
 * One stop row of the right drawer. StopPosition is "0" on the first stop of a route.
 */
public class RightDrawerItem {

    private String stopID = "";
    private String stopName = "";
    private String routeID = "";
    /**
     * A string flag rather than a boolean; the setter stores whatever value the server sent.
     */
    private String hasEstablishments = "";
    private String stopPosition = "";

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

    /**
     * Several rows can carry the same routeID, one per stop on that route.
     */
    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public void setHasEstablishments(String hasEstablishments) {
        this.hasEstablishments = hasEstablishments;
    }

    public void setStopPosition(String stopPosition) {
        this.stopPosition = stopPosition;
    }
}
