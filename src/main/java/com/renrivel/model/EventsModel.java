/*
 * Mutable bean describing one event: title, description, start and end date-times, date, image,
 * location with latitude and longitude, ticket counts and price, instructions, price and location
 * types, plus extra date and time fields. All of these are strings kept as supplied, so
 * coordinates, counts and prices must be parsed by the caller, and each one is null until set. Two
 * non-string fields have defaults: hasComboOffer starts false and expType starts 0. The accessors
 * add no logic, so the object reflects exactly what was last assigned.
 */
package com.renrivel.model;

public class EventsModel {


    private String events_id;
    private String event_title;
    private String event_description;
    private String event_start_date_time;
    private String event_end_date_time;
    private String event_date;
    private String event_image;
    private String event_location;
    /**
     * Latitude and longitude are strings, unlike the doubles in OnLocationChangedInterface, so map
     * code must parse them and handle null or malformed text.
     */
    private String event_latitude;
    private String event_longitude;
    /**
     * Free and total ticket counts are separate strings; nothing here keeps the free count at or
     * below the total.
     */
    private String event_free_tickets;
    private String event_total_tickets;
    private String event_instructions;
    private String event_price_type;
    private String event_location_type;
    /**
     * Several date fields overlap (event_date, event_start_date, start_date,
     * event_start_event_start, event_month); each is independent, and none is derived from another
     * here.
     */
    private String event_start_date;
    private String event_month;
    /**
     * from_time and to_time are plain strings distinct from the start and end date-time fields;
     * setting one pair does not update the other.
     */
    private String from_time;
    private String to_time;
    private String start_date;
    private String event_start_event_start;
    /**
     * Defaults to false, so an event given no combo data reports none.
     */
    private boolean hasComboOffer                               =false;
    /**
     * Ticket price text, paired with event_price_type; nothing here ties the two together.
     */
    private String event_ticket_price;
    /**
     * Defaults to 0 until setExpType is called; its values are not interpreted in this class.
     */
    private int expType=0;

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public String getEvent_start_event_start() {
        return event_start_event_start;
    }

    public void setEvent_start_event_start(String event_start_event_start) {
        this.event_start_event_start = event_start_event_start;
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

    public String getEvent_start_date() {
        return event_start_date;
    }

    public void setEvent_start_date(String event_start_date) {
        this.event_start_date = event_start_date;
    }

    public String getEvent_month() {
        return event_month;
    }

    public void setEvent_month(String event_month) {
        this.event_month = event_month;
    }

    /**
     * The accessor is named hasComboOffer rather than a get or is form, matching the same pair in
     * HomeCalendarRoutesEventsModel.
     */
    public boolean hasComboOffer() {
        return hasComboOffer;
    }

    public void setHasComboOffer(boolean hasComboOffer) {
        this.hasComboOffer = hasComboOffer;
    }
    public int getExpType() {
        return expType;
    }

    public void setExpType(int expType) {
        this.expType = expType;
    }
}
