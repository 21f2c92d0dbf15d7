/*
 * Plain data holder of seventeen String fields, each public and starting as the empty string, with
 * a getter and setter per field that read or overwrite it without checks. No field is derived from
 * another. Related values, such as the two prices or the date fields, must be kept consistent by
 * callers.
 */
package com.renrivel.model;

public class TicketHistoryDetailItem
{
	public String ticketID="";
	public String ticketEventID="";
	public String ticketEventName="";
	public String ticketCode="";
	/**
	 * Prices are text; converting with new BigDecimal or Double.parseDouble throws
	 * NumberFormatException on the empty default, so check for empty before parsing.
	 */
	public String ticketPrice="";
	public String ticketDiscountedPrice="";
	public String ticketImage="";
	/**
	 * Status, type and expiry values are free text, with no set of allowed values enforced here.
	 */
	public String ticketStatus="";
	public String ticketType="";
	public String ticketExpireStatus="";
	/**
	 * Dates are stored unparsed with no fixed format; sorting them as Strings orders by
	 * characters, which matches time order only if every value shares one zero-padded,
	 * largest-unit-first layout.
	 */
	public String ticketActivationDate="";
	public String ticketStartDate="";
	public String ticketEndDate="";
	public String ticketEventDate="";
	public String ticketCreatedDate="";
	/**
	 * customDateOne and customDateTWO behave like the other date fields: plain Strings, empty
	 * until set.
	 */
	public String customDateOne="";
	public String customDateTWO="";
	
	public String getTicketID() {
		return ticketID;
	}
	public void setTicketID(String ticketID) {
		this.ticketID = ticketID;
	}
	public String getTicketEventID() {
		return ticketEventID;
	}
	public void setTicketEventID(String ticketEventID) {
		this.ticketEventID = ticketEventID;
	}
	public String getTicketEventName() {
		return ticketEventName;
	}
	public void setTicketEventName(String ticketEventName) {
		this.ticketEventName = ticketEventName;
	}
	public String getTicketCode() {
		return ticketCode;
	}
	public void setTicketCode(String ticketCode) {
		this.ticketCode = ticketCode;
	}
	public String getTicketPrice() {
		return ticketPrice;
	}
	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public String getTicketImage() {
		return ticketImage;
	}
	public void setTicketImage(String ticketImage) {
		this.ticketImage = ticketImage;
	}
	public String getTicketStatus() {
		return ticketStatus;
	}
	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}
	public String getTicketType() {
		return ticketType;
	}
	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}
	public String getTicketExpireStatus() {
		return ticketExpireStatus;
	}
	public void setTicketExpireStatus(String ticketExpireStatus) {
		this.ticketExpireStatus = ticketExpireStatus;
	}
	public String getTicketActivationDate() {
		return ticketActivationDate;
	}
	public void setTicketActivationDate(String ticketActivationDate) {
		this.ticketActivationDate = ticketActivationDate;
	}
	public String getTicketStartDate() {
		return ticketStartDate;
	}
	public void setTicketStartDate(String ticketStartDate) {
		this.ticketStartDate = ticketStartDate;
	}
	public String getTicketEndDate() {
		return ticketEndDate;
	}
	public void setTicketEndDate(String ticketEndDate) {
		this.ticketEndDate = ticketEndDate;
	}
	public String getTicketEventDate() {
		return ticketEventDate;
	}
	public void setTicketEventDate(String ticketEventDate) {
		this.ticketEventDate = ticketEventDate;
	}
	public String getTicketCreatedDate() {
		return ticketCreatedDate;
	}
	public void setTicketCreatedDate(String ticketCreatedDate) {
		this.ticketCreatedDate = ticketCreatedDate;
	}
	public String getCustomDateOne() {
		return customDateOne;
	}
	public void setCustomDateOne(String customDateOne) {
		this.customDateOne = customDateOne;
	}
	public String getCustomDateTWO() {
		return customDateTWO;
	}
	public void setCustomDateTWO(String customDateTWO) {
		this.customDateTWO = customDateTWO;
	}
	/**
	 * Setting the discounted price leaves ticketPrice untouched, and neither value is computed
	 * from the other.
	 */
	public String getTicketDiscountedPrice() {
		return ticketDiscountedPrice;
	}
	public void setTicketDiscountedPrice(String ticketDiscountedPrice) {
		this.ticketDiscountedPrice = ticketDiscountedPrice;
	}
	
	
}
