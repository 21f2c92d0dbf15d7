/*
 * Mutable bean for one calendar route entry: string fields for identity, names, duration, slot
 * division, seat count and date, plus lists of boarding points and time slots. Every value is
 * stored and returned as given, with no parsing or checks, so numeric-looking fields such as seat
 * count stay strings. The list setters keep a reference to the caller's ArrayList, and the getters
 * return that same list, so a change made through either side is seen by both.
 */
package com.renrivel.model;

import java.util.ArrayList;

public class CalenderDataModel {
    /**
     * Separate from ID; ICalenderDataCallback.onItemPressed takes a uniqueID string alongside a
     * collection of these models.
     */
    private String uniqueID;

    private String ID;
    private String StartName;
    private String DepartureName;
    private String RouteDuration;
    private String RouteSlotDivision;
    private String SeatCount;
    /**
     * Both lists start null until a setter is called, so callers must check them before iterating.
     */
    private ArrayList<CalenderDataBoardingPoints> calenderDataBoardingPointsLst;
    private ArrayList<CalenderTimeSlots> calenderTimeSlotsLst;
    private String routeDate;

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getRouteDate() {
        return routeDate;
    }

    public void setRouteDate(String routeDate) {
        this.routeDate = routeDate;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStartName() {
        return StartName;
    }

    public void setStartName(String startName) {
        StartName = startName;
    }

    public String getDepartureName() {
        return DepartureName;
    }

    public void setDepartureName(String departureName) {
        DepartureName = departureName;
    }

    public String getRouteDuration() {
        return RouteDuration;
    }

    public void setRouteDuration(String routeDuration) {
        RouteDuration = routeDuration;
    }

    public String getRouteSlotDivision() {
        return RouteSlotDivision;
    }

    public void setRouteSlotDivision(String routeSlotDivision) {
        RouteSlotDivision = routeSlotDivision;
    }

    public String getSeatCount() {
        return SeatCount;
    }

    public void setSeatCount(String seatCount) {
        SeatCount = seatCount;
    }

    public ArrayList<CalenderDataBoardingPoints> getCalenderDataBoardingPointsLst() {
        return calenderDataBoardingPointsLst;
    }

    public void setCalenderDataBoardingPointsLst(ArrayList<CalenderDataBoardingPoints> calenderDataBoardingPointsLst) {
        this.calenderDataBoardingPointsLst = calenderDataBoardingPointsLst;
    }

    public ArrayList<CalenderTimeSlots> getCalenderTimeSlotsLst() {
        return calenderTimeSlotsLst;
    }

    public void setCalenderTimeSlotsLst(ArrayList<CalenderTimeSlots> calenderTimeSlotsLst) {
        this.calenderTimeSlotsLst = calenderTimeSlotsLst;
    }
}
