/*
 * Holds a route's id and name together with the id of the stop it serves, all as strings
 * defaulting to "" rather than null.
 */
package com.renrivel.model;

/**
 * One route that serves a stop shared by several routes.
 */
public class CommonRouteModel {

    /**
     * Several instances can share one stopID, one per route that passes through that stop.
     */
    private String routeID = "";
    private String routeName = "";
    private String stopID = "";

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getStopID() {
        return stopID;
    }

    public void setStopID(String stopID) {
        this.stopID = stopID;
    }
}
