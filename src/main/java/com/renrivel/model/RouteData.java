/*
 * Describes one route as text fields plus a selected flag and a list of StopDetail entries, and
 * also offers a lazily created shared instance whose list field can hold many RouteData objects.
 * getInstance builds that instance on the first call and returns the same one after, while new
 * RouteData() still makes separate objects, so only code going through getInstance sees the shared
 * list.
 */
package com.renrivel.model;

import java.util.ArrayList;
import java.util.List;

public class RouteData {

    public String routeID = "", routeName = "", routeEndPoint = "", departureTime = "", routeColorCode = "";
    public boolean isRouteSelected = false;

    /**
     * Null until setData is called; setData keeps the caller's list reference rather than copying
     * it.
     */
    List<RouteData> routesLisDatat;

    private static RouteData uniqInstance;

    /**
     * Synchronized on the class, so two threads making the first call at once still get a single
     * instance.
     */
    public static synchronized RouteData getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new RouteData();
        }
        return uniqInstance;
    }

    public List<RouteData> getData() {
        return this.routesLisDatat;
    }

    public void setData(List<RouteData> data) {
        this.routesLisDatat = data;
    }

    /**
     * Starts as an empty list, so getArrayStopDetail is non-null unless null is set.
     */
    ArrayList<StopDetail> arrayStopDetail = new ArrayList<>();

    public ArrayList<StopDetail> getArrayStopDetail() {
        return arrayStopDetail;
    }

    public void setArrayStopDetail(ArrayList<StopDetail> arrayStopDetail) {
        this.arrayStopDetail = arrayStopDetail;
    }

    public boolean isRouteSelected() {
        return isRouteSelected;
    }

    public void setIsRouteSelected(boolean isRouteSelected) {
        this.isRouteSelected = isRouteSelected;
    }

    public String getRouteColorCode() {
        return routeColorCode;
    }

    public void setRouteColorCode(String routeColorCode) {
        this.routeColorCode = routeColorCode;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getRouteEndPoint() {
        return routeEndPoint;
    }

    public void setRouteEndPoint(String routeEndPoint) {
        this.routeEndPoint = routeEndPoint;
    }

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
}
