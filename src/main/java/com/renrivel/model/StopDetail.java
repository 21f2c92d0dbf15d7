/*
 * Mutable data holder for one stop: String fields that start empty, a boolean flag that starts
 * true, and list fields for waypoint text, LatLng points, HashMap rows and nested StopDetail
 * objects. Every field except arrayStopESTDetail has a setter, and each getter returns the stored
 * value or reference directly, so lists handed in or out stay shared with the caller.
 * arrayStopESTDetail is created with the object and has no setter, so it is filled by adding to
 * the list its getter returns.
 */
package com.renrivel.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StopDetail 
{
	public String stopID="";
	public String routeID = "";
	public String stopName="";
	public String stopAddress="";
	public String displayAddress="";
	/**
	 * Latitude and longitude are text; parse them before building a LatLng, and guard the empty
	 * default, which Double.parseDouble rejects with NumberFormatException.
	 */
	public String stopLat="";
	public String stopLong="";
	public String arrivalTime="";
	public String departureTime="";
	public String shortDescription="";
	public String longDescription="";
	public String androidApplink="";
	public String websiteLink="";
	public String iPhoneApplink="";
	public String fbPagelink="";
	public String phoneNumber="";
	public String stopImageThumb="";
	public String stopImage="";
	public String offerID="";
	public String offerDetail="";
	/**
	 * loopBit and hasEstablishments are Strings rather than booleans; any text is accepted, so
	 * callers decide what counts as set.
	 */
	public String loopBit="";
	public String hasEstablishments="";
	public String loopRoute = "";
	/**
	 * Defaults to true, so a new instance counts as a stop until setStop(false) is called.
	 */
	public boolean isStop = true;
	
	/**
	 * Unlike the String fields above, this has no initialiser and stays null until
	 * setDisplayOnMapStatus runs, so comparisons should start from a constant or check for null.
	 */
	public String displayOnMapStatus;
	
	/**
	 * Null until set; setWayPointsArray keeps the caller's list, so later edits to that list show
	 * through here.
	 */
	public List<String> wayPointsArray;
	/**
	 * Package-private, like commonStopDetails, so other classes in com.renrivel.model can assign it
	 * without the setter.
	 */
	List<LatLng> decodedWaypointList;
    
	/**
	 * Raw HashMap elements carry no key or value types, so readers must cast; the list is null
	 * until setCommonStopDetails is called.
	 */
	ArrayList<HashMap> commonStopDetails;
	


    	
	/**
	 * Created eagerly, so getArrayStopESTDetail returns a non-null list unless package code
	 * reassigns the field; its elements are StopDetail instances, letting one stop hold further
	 * stops.
	 */
	ArrayList<StopDetail> arrayStopESTDetail = new ArrayList<StopDetail>();
	
	public String getLoopRoute() {
		return loopRoute;
	}
	public void setLoopRoute(String loopRoute) {
		this.loopRoute = loopRoute;
	}
	public String getHasEstablishments() {
		return hasEstablishments;
	}

	public void setHasEstablishments(String hasEstablishments) {
		this.hasEstablishments = hasEstablishments;
	}


	public ArrayList<HashMap> getCommonStopDetails() {
		return commonStopDetails;
	}
	public void setCommonStopDetails(ArrayList<HashMap> commonStopDetails) {
		this.commonStopDetails = commonStopDetails;
	}

	
	public String getRouteID() {
		return routeID;
	}
	public void setRouteID(String routeID) {
		this.routeID = routeID;
	}
	public String getDisplayOnMapStatus() {
		return displayOnMapStatus;
	}
	public void setDisplayOnMapStatus(String displayOnMapStatus) {
		this.displayOnMapStatus = displayOnMapStatus;
	}
	public List<LatLng> getDecodedWaypointList() {
		return decodedWaypointList;
	}
	public void setDecodedWaypointList(List<LatLng> decodedWaypointList) {
		this.decodedWaypointList = decodedWaypointList;
	}
	public List<String> getWayPointsArray() {
		return wayPointsArray;
	}
	public void setWayPointsArray(List<String> wayPointsArray) {
		this.wayPointsArray = wayPointsArray;
	}

	
	
	public String getDisplayAddress() {
		return displayAddress;
	}
	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public String getOfferDetail() {
		return offerDetail;
	}
	public void setOfferDetail(String offerDetail) {
		this.offerDetail = offerDetail;
	}
	
	public String getOfferID() {
		return offerID;
	}
	public void setOfferID(String offerID) {
		this.offerID = offerID;
	}
	
	public String getAndroidApplink() {
		return androidApplink;
	}
	public void setAndroidApplink(String androidApplink) {
		this.androidApplink = androidApplink;
	}
	/**
	 * Reads the same arrivalTime field as getArrivalTime, so both always return what the last
	 * setArrivalTime call or direct assignment stored.
	 */
	public String getArrivaTime() {
		return arrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public String getFbPagelink() {
		return fbPagelink;
	}
	public void setFbPagelink(String fbPagelink) {
		this.fbPagelink = fbPagelink;
	}
	public String getiPhoneApplink() {
		return iPhoneApplink;
	}
	public void setiPhoneApplink(String iPhoneApplink) {
		this.iPhoneApplink = iPhoneApplink;
	}
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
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
	public String getStopImage() {
		return stopImage;
	}
	public void setStopImage(String stopImage) {
		this.stopImage = stopImage;
	}
	public String getStopImageThumb() {
		return stopImageThumb;
	}
	public void setStopImageThumb(String stopImageThumb) {
		this.stopImageThumb = stopImageThumb;
	}
	public String getStopLat() {
		return stopLat;
	}
	public void setStopLat(String stopLat) {
		this.stopLat = stopLat;
	}
	public String getStopLong() {
		return stopLong;
	}
	public void setStopLong(String stopLong) {
		this.stopLong = stopLong;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public String getWebsiteLink() {
		return websiteLink;
	}
	public void setWebsiteLink(String websiteLink) {
		this.websiteLink = websiteLink;
	}
	public String getLoopBit() {
		return loopBit;
	}
	public void setLoopBit(String loopBit) {
		this.loopBit = loopBit;
	}
	public boolean isStop() {
		return isStop;
	}
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	/**
	 * Returns the live list, not a copy, so adding or removing through it changes this object.
	 */
	public ArrayList<StopDetail> getArrayStopESTDetail() {
		return arrayStopESTDetail;
	}
	
	
}
