/*
 * Holds one stop's ID and name together with the list of EstablishmentData entries tied to that
 * stop.
 */
package com.renrivel.model;

import java.util.ArrayList;

public class EstablishmentStopData {

	/**
	 * ID and name default to empty strings and are public, so they can also be set directly.
	 */
	public String	estStopID		= "";
	public String	estStopName		= "";
	/**
	 * Starts as an empty list, not null; the setter swaps in the caller's list, which may itself
	 * be null.
	 */
	ArrayList<EstablishmentData> arrayEstablishmentDetail = new ArrayList<EstablishmentData>();
	

	public String getEstStopID() {
		return estStopID;
	}
	public void setEstStopID(String estStopID) {
		this.estStopID = estStopID;
	}
	public String getEstStopName() {
		return estStopName;
	}
	public void setEstStopName(String estStopName) {
		this.estStopName = estStopName;
	}

	public ArrayList<EstablishmentData> getArrayEstablishmentDetail() {
		return arrayEstablishmentDetail;
	}

	public void setArrayEstablishmentDetail(
			ArrayList<EstablishmentData> arrayEstablishmentDetail) {
		this.arrayEstablishmentDetail = arrayEstablishmentDetail;
	}
	
	 

}
