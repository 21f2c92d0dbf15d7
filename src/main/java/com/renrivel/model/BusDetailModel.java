/*
 * Plain holder for one bus's reported position and bearing plus the id, name and coordinates of
 * the stop it is heading to. Every field is a String that starts as "", so an unset value reads as
 * empty rather than null.
 */
package com.renrivel.model;

/**
 * A bus position from the driver location reply, with the stop it is heading to. Values are
 * kept as received; the latitudes and longitudes are parsed by the map code.
 */
public class BusDetailModel {

    private String arrayID = "";
    private String busLatitude = "";
    private String busLongitude = "";
    private String busID = "";
    private String busBearing = "";
    private String busStopName = "";
    private String busStopLat = "";
    private String busStopLong = "";
    private String busStopId = "";

    public void setArrayID(String arrayID) {
        this.arrayID = arrayID;
    }

    /**
     * Returned as the raw text. An unset value is "", which fails numeric parsing, so check for
     * empty before converting.
     */
    public String getBusLatitude() {
        return busLatitude;
    }

    public void setBusLatitude(String busLatitude) {
        this.busLatitude = busLatitude;
    }

    public String getBusLongitude() {
        return busLongitude;
    }

    public void setBusLongitude(String busLongitude) {
        this.busLongitude = busLongitude;
    }

    public void setBusID(String busID) {
        this.busID = busID;
    }

    public void setBusBearing(String busBearing) {
        this.busBearing = busBearing;
    }

    public String getBusStopName() {
        return busStopName;
    }

    public void setBusStopName(String busStopName) {
        this.busStopName = busStopName;
    }

    /**
     * The stop's coordinates are kept apart from the bus's own, with the same string form and the
     * same empty default.
     */
    public String getBusStopLat() {
        return busStopLat;
    }

    public void setBusStopLat(String busStopLat) {
        this.busStopLat = busStopLat;
    }

    public String getBusStopLong() {
        return busStopLong;
    }

    public void setBusStopLong(String busStopLong) {
        this.busStopLong = busStopLong;
    }

    public void setBusStopId(String busStopId) {
        this.busStopId = busStopId;
    }
}
