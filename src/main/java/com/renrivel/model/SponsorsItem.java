/*
 * Plain data holder of twenty-one String fields, each public and starting as the empty string,
 * with one getter and one setter per field that read or overwrite it directly. Nothing is
 * computed, checked or linked between fields. Because the fields are public, callers may use the
 * accessors or the fields themselves with the same effect.
 */
package com.renrivel.model;

public class SponsorsItem
{
	/**
	 * Each empty-string initialiser means an untouched field reads as "" rather than null; a
	 * getter returns null only after null is stored through a setter or by direct assignment.
	 */
	public String sponsorsID="";
	public String serialNumber="";
	public String stopNameStr="";
	public String stopAddress="";
	public String displayAddress="";
	/**
	 * Coordinates are kept as text, so a caller that needs numbers must parse them;
	 * Double.parseDouble throws NumberFormatException on the empty default, so check for empty
	 * first.
	 */
	public String stopLat="";
	public String stopLong="";
	public String shortDescription="";
	public String longDescription="";
	public String androidApplink="";
	public String websiteLink="";
	public String iPhoneApplink="";
	public String fbPagelink="";
	public String phoneNumber="";
	public String stopImageThumb="";
	public String stopImage="";
	/**
	 * isDeleted and ageGate are Strings, not booleans: any text is accepted, and their meaning
	 * depends on how callers compare the value.
	 */
	public String isDeleted="";
	/**
	 * Timestamps are stored unparsed with no format enforced, and comparing them as Strings orders
	 * them by characters, not by time.
	 */
	public String createdOn="";
	public String updatedOn="";
	public String ageGate="";
	public String ageGateMsg="";

	
	/**
	 * Accessors copy, trim and validate nothing; each setter stores the given reference as it is,
	 * including null or an empty string.
	 */
	public String getSponsorsID() {
		return sponsorsID;
	}
	public void setSponsorsID(String sponsorsID) {
		this.sponsorsID = sponsorsID;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getStopNameStr() {
		return stopNameStr;
	}
	public void setStopNameStr(String stopNameStr) {
		this.stopNameStr = stopNameStr;
	}
	public String getStopAddress() {
		return stopAddress;
	}
	public void setStopAddress(String stopAddress) {
		this.stopAddress = stopAddress;
	}
	public String getDisplayAddress() {
		return displayAddress;
	}
	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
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
	public String getShortDescription() {
		return shortDescription;
	}
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	public String getAndroidApplink() {
		return androidApplink;
	}
	public void setAndroidApplink(String androidApplink) {
		this.androidApplink = androidApplink;
	}
	public String getWebsiteLink() {
		return websiteLink;
	}
	public void setWebsiteLink(String websiteLink) {
		this.websiteLink = websiteLink;
	}
	public String getiPhoneApplink() {
		return iPhoneApplink;
	}
	public void setiPhoneApplink(String iPhoneApplink) {
		this.iPhoneApplink = iPhoneApplink;
	}
	public String getFbPagelink() {
		return fbPagelink;
	}
	public void setFbPagelink(String fbPagelink) {
		this.fbPagelink = fbPagelink;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getStopImageThumb() {
		return stopImageThumb;
	}
	public void setStopImageThumb(String stopImageThumb) {
		this.stopImageThumb = stopImageThumb;
	}
	public String getStopImage() {
		return stopImage;
	}
	public void setStopImage(String stopImage) {
		this.stopImage = stopImage;
	}
	public String getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
	public String getUpdatedOn() {
		return updatedOn;
	}
	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}
	public String getAgeGate() {
		return ageGate;
	}
	public void setAgeGate(String ageGate) {
		this.ageGate = ageGate;
	}
	public String getAgeGateMsg() {
		return ageGateMsg;
	}
	public void setAgeGateMsg(String ageGateMsg) {
		this.ageGateMsg = ageGateMsg;
	}
	

	
}
