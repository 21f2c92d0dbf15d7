/*
 * Holds one record as a mutable bean of text fields describing a stop, an event and a route, plus
 * an optional list of EventsModel entries. Nothing is computed: each setter stores its argument
 * unchanged and each getter returns the stored value, so a caller fills the fields it has and
 * reads back the same references. No field has an initializer, so each String and the list read as
 * null until set, and callers must handle null on any field they did not fill.
 */
package com.renrivel.model;

import java.util.ArrayList;

public class HomeDataModel {

	/**
	 * Stop fields, all kept as text; coordinates, times and the serial number are not parsed here,
	 * so a caller needing a number must convert it itself, and parsing a null or non-numeric value
	 * fails in that caller, not in this class.
	 */
	private String stop_id, stop_name, stop_address, stop_lat, stop_long, arrival_time, departure_time, short_description, long_description, android_applink, website_link, phoneNumber, stop_image_thumb, stop_image, offerId, stop_display_address, stop_serialno, alert, age_gate_message;
	/**
	 * event_start_date_time, event_start_date and event_date are three independent fields; setting
	 * one never changes another, so a caller must fill each one it later reads.
	 */
	private String events_id, event_title, event_description, event_start_date_time, event_end_date_time, event_date, event_image, event_ticket_price, event_location, event_latitude, event_longitude, event_free_tickets, event_total_tickets, event_instructions, event_price_type, event_location_type, event_start_date, event_month;
	/**
	 * Route fields; hexa_code is stored exactly as passed, with no format or length check.
	 */
	private String routeId, routeName, routeEndPoint, hexa_code;
	private ArrayList<EventsModel> eventsModelArrayList;

	/**
	 * Reads only event_start_date, not event_start_date_time or event_date.
	 */
	public String getEvent_start_date() {
		return event_start_date;
	}

	public void setEvent_start_date(String event_start_date) {
		this.event_start_date = event_start_date;
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding to or removing from the result
	 * changes this object's list; it is null if never set.
	 */
	public ArrayList<EventsModel> getEventsModelArrayList() {
		return eventsModelArrayList;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show
	 * through this object; passing null clears it.
	 */
	public void setEventsModelArrayList(ArrayList<EventsModel> eventsModelArrayList) {
		this.eventsModelArrayList = eventsModelArrayList;
	}
	public String getEvent_month() {
		return event_month;
	}

	public void setEvent_month(String event_month) {
		this.event_month = event_month;
	}
	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getHexa_code() {
		return hexa_code;
	}

	public void setHexa_code(String hexa_code) {
		this.hexa_code = hexa_code;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getRouteEndPoint() {
		return routeEndPoint;
	}

	public void setRouteEndPoint(String routeEndPoint) {
		this.routeEndPoint = routeEndPoint;
	}

	public String getStop_id() {
		return stop_id;
	}

	public void setStop_id(String stop_id) {
		this.stop_id = stop_id;
	}

	public String getStop_name() {
		return stop_name;
	}

	public void setStop_name(String stop_name) {
		this.stop_name = stop_name;
	}

	public String getStop_address() {
		return stop_address;
	}

	public void setStop_address(String stop_address) {
		this.stop_address = stop_address;
	}

	/**
	 * Latitude and longitude are separate text fields; nothing here checks that both are set
	 * together or that they lie in any range.
	 */
	public String getStop_lat() {
		return stop_lat;
	}

	public void setStop_lat(String stop_lat) {
		this.stop_lat = stop_lat;
	}

	public String getStop_long() {
		return stop_long;
	}

	public void setStop_long(String stop_long) {
		this.stop_long = stop_long;
	}

	/**
	 * Arrival and departure times are independent text, so nothing keeps departure at or after
	 * arrival.
	 */
	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getShort_description() {
		return short_description;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public String getLong_description() {
		return long_description;
	}

	public void setLong_description(String long_description) {
		this.long_description = long_description;
	}

	public String getAndroid_applink() {
		return android_applink;
	}

	public void setAndroid_applink(String android_applink) {
		this.android_applink = android_applink;
	}

	public String getWebsite_link() {
		return website_link;
	}

	public void setWebsite_link(String website_link) {
		this.website_link = website_link;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStop_image_thumb() {
		return stop_image_thumb;
	}

	public void setStop_image_thumb(String stop_image_thumb) {
		this.stop_image_thumb = stop_image_thumb;
	}

	public String getStop_image() {
		return stop_image;
	}

	public void setStop_image(String stop_image) {
		this.stop_image = stop_image;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getStop_display_address() {
		return stop_display_address;
	}

	public void setStop_display_address(String stop_display_address) {
		this.stop_display_address = stop_display_address;
	}

	public String getStop_serialno() {
		return stop_serialno;
	}

	public void setStop_serialno(String stop_serialno) {
		this.stop_serialno = stop_serialno;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getAge_gate_message() {
		return age_gate_message;
	}

	public void setAge_gate_message(String age_gate_message) {
		this.age_gate_message = age_gate_message;
	}

	public String getEvents_id() {
		return events_id;
	}

	public void setEvents_id(String events_id) {
		this.events_id = events_id;
	}

	public String getEvent_title() {
		return event_title;
	}

	public void setEvent_title(String event_title) {
		this.event_title = event_title;
	}

	public String getEvent_description() {
		return event_description;
	}

	public void setEvent_description(String event_description) {
		this.event_description = event_description;
	}

	public String getEvent_start_date_time() {
		return event_start_date_time;
	}

	public void setEvent_start_date_time(String event_start_date_time) {
		this.event_start_date_time = event_start_date_time;
	}

	public String getEvent_end_date_time() {
		return event_end_date_time;
	}

	public void setEvent_end_date_time(String event_end_date_time) {
		this.event_end_date_time = event_end_date_time;
	}

	public String getEvent_date() {
		return event_date;
	}

	public void setEvent_date(String event_date) {
		this.event_date = event_date;
	}

	public String getEvent_image() {
		return event_image;
	}

	public void setEvent_image(String event_image) {
		this.event_image = event_image;
	}

	/**
	 * Price is text, so a caller comparing prices as strings would put "10" before "9"; convert
	 * before comparing or summing.
	 */
	public String getEvent_ticket_price() {
		return event_ticket_price;
	}

	public void setEvent_ticket_price(String event_ticket_price) {
		this.event_ticket_price = event_ticket_price;
	}

	public String getEvent_location() {
		return event_location;
	}

	public void setEvent_location(String event_location) {
		this.event_location = event_location;
	}

	/**
	 * Event coordinates are kept apart from stop_lat and stop_long, so a record can carry both
	 * pairs with different values.
	 */
	public String getEvent_latitude() {
		return event_latitude;
	}

	public void setEvent_latitude(String event_latitude) {
		this.event_latitude = event_latitude;
	}

	public String getEvent_longitude() {
		return event_longitude;
	}

	public void setEvent_longitude(String event_longitude) {
		this.event_longitude = event_longitude;
	}

	/**
	 * Free and total ticket counts are separate text fields; nothing here keeps the free count
	 * within the total.
	 */
	public String getEvent_free_tickets() {
		return event_free_tickets;
	}

	public void setEvent_free_tickets(String event_free_tickets) {
		this.event_free_tickets = event_free_tickets;
	}

	public String getEvent_total_tickets() {
		return event_total_tickets;
	}

	public void setEvent_total_tickets(String event_total_tickets) {
		this.event_total_tickets = event_total_tickets;
	}

	public String getEvent_instructions() {
		return event_instructions;
	}

	public void setEvent_instructions(String event_instructions) {
		this.event_instructions = event_instructions;
	}

	public String getEvent_price_type() {
		return event_price_type;
	}

	public void setEvent_price_type(String event_price_type) {
		this.event_price_type = event_price_type;
	}

	public String getEvent_location_type() {
		return event_location_type;
	}

	public void setEvent_location_type(String event_location_type) {
		this.event_location_type = event_location_type;
	}
	
}
