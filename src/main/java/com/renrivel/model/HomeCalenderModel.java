/*
 * Mutable bean for one calendar route entry, with fields for start name, departure date and time,
 * excluded dates, duration, slot division, repeat settings, series end, stop ID, display address,
 * seat count and route date. Every field is a string that starts null and is stored and returned
 * unchanged, so dates, counts and repeat rules must be parsed by the caller.
 */
package com.renrivel.model;

public class HomeCalenderModel {

	private String id;
	private String start_name;
	/**
	 * Excluded dates are kept as one string; no splitting or date parsing happens here.
	 */
	private String excluding_dates;
	private String departure_time;
	private String departure_date;
	private String route_duration;
	private String route_slot_division;

	/**
	 * The repeat group (repeat, recurring_type, repeat_time_bit, days, difftimefrom, seriesend,
	 * seriesendtext) is stored as raw text; the class does not compute occurrences from it.
	 */
	private String repeat;
	private String recurring_type;
	private String repeat_time_bit;
	private String days;
	private String difftimefrom;
	private String seriesend;
	private String seriesendtext;
	/**
	 * Holds a single stop ID and display address, whereas CalenderDataModel holds a list of
	 * CalenderDataBoardingPoints.
	 */
	private String stopId;
	private String display_address;

	/**
	 * Seat count is a string, so arithmetic on it needs parsing first.
	 */
	private String seat_count;
	/**
	 * route_date is separate from departure_date; neither is derived from the other.
	 */
	private String route_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStart_name() {
		return start_name;
	}

	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}

	public String getExcluding_dates() {
		return excluding_dates;
	}

	public void setExcluding_dates(String excluding_dates) {
		this.excluding_dates = excluding_dates;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getDeparture_date() {
		return departure_date;
	}

	public void setDeparture_date(String departure_date) {
		this.departure_date = departure_date;
	}

	public String getRoute_duration() {
		return route_duration;
	}

	public void setRoute_duration(String route_duration) {
		this.route_duration = route_duration;
	}

	public String getRoute_slot_division() {
		return route_slot_division;
	}

	public void setRoute_slot_division(String route_slot_division) {
		this.route_slot_division = route_slot_division;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getRecurring_type() {
		return recurring_type;
	}

	public void setRecurring_type(String recurring_type) {
		this.recurring_type = recurring_type;
	}

	public String getRepeat_time_bit() {
		return repeat_time_bit;
	}

	public void setRepeat_time_bit(String repeat_time_bit) {
		this.repeat_time_bit = repeat_time_bit;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getDifftimefrom() {
		return difftimefrom;
	}

	public void setDifftimefrom(String difftimefrom) {
		this.difftimefrom = difftimefrom;
	}

	public String getSeriesend() {
		return seriesend;
	}

	public void setSeriesend(String seriesend) {
		this.seriesend = seriesend;
	}

	public String getSeriesendtext() {
		return seriesendtext;
	}

	public void setSeriesendtext(String seriesendtext) {
		this.seriesendtext = seriesendtext;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getDisplay_address() {
		return display_address;
	}

	public void setDisplay_address(String display_address) {
		this.display_address = display_address;
	}

	public String getSeat_count() {
		return seat_count;
	}

	public void setSeat_count(String seat_count) {
		this.seat_count = seat_count;
	}

	public String getRoute_date() {
		return route_date;
	}

	public void setRoute_date(String route_date) {
		this.route_date = route_date;
	}

}
