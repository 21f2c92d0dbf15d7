/*
 * Mutable bean for one event, tour or route as parsed from the server: identity, text, ticket
 * counts and price, scheduling fields, and which tab it belongs to. Accessors only copy fields. No
 * value is validated or converted, so prices and ticket counts stay text until an adapter parses
 * them. expType and the combo flag are the only non-string fields and default to 0 and false.
 */
package com.renrivel.model;

/**
 * One event, tour or route of the experiences lists. Strings start as "" so adapters can
 * parse and compare them before the reply fills them. Tabs_type is "0" events, "1" tours,
 * "2" routes; expType the server's exp_type.
 */
public class EventItem {

    private String eventID = "";
    private String eventTtile = "";
    private String eventDescription = "";
    /**
     * startDateTime, endDateTime and eventDate form one group of date fields, and event_date,
     * from_time and to_time another. Each is set on its own, and nothing here keeps the two groups
     * consistent.
     */
    private String startDateTime = "";
    private String endDateTime = "";
    private String eventDate = "";
    private String eventImage = "";
    /**
     * Price and both ticket counts are text. An unfilled value is "", which is not a number, so
     * arithmetic on them needs a check for empty first.
     */
    private String eventTicketPrice = "";
    private String eventLocationName = "";
    private String eventFreeTickets = "";
    private String eventTotalTickets = "";
    /**
     * Kept as the raw string sent by the server; this class does not relate it to
     * eventTicketPrice.
     */
    private String eventPriceType = "";
    private String eventLocationType = "";
    private String eventInstructions = "";
    private String event_date = "";
    private String from_time = "";
    private String to_time = "";
    private String tabs_type = "";
    /**
     * An int, unlike the string fields. It is 0 until set, which cannot be told apart from a
     * server value of 0.
     */
    private int expType;
    /**
     * false until setHasComboOffer is called. Its getter is named hasComboOffer rather than
     * following the get/is pattern.
     */
    private boolean hasComboOffer;

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventTtile() {
        return eventTtile;
    }

    public void setEventTtile(String eventTtile) {
        this.eventTtile = eventTtile;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventImage() {
        return eventImage;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }

    public String getEventTicketPrice() {
        return eventTicketPrice;
    }

    public void setEventTicketPrice(String eventTicketPrice) {
        this.eventTicketPrice = eventTicketPrice;
    }

    public String getEventLocationName() {
        return eventLocationName;
    }

    public void setEventLocationName(String eventLocationName) {
        this.eventLocationName = eventLocationName;
    }

    public String getEventFreeTickets() {
        return eventFreeTickets;
    }

    public void setEventFreeTickets(String eventFreeTickets) {
        this.eventFreeTickets = eventFreeTickets;
    }

    public String getEventTotalTickets() {
        return eventTotalTickets;
    }

    public void setEventTotalTickets(String eventTotalTickets) {
        this.eventTotalTickets = eventTotalTickets;
    }

    public String getEventPriceType() {
        return eventPriceType;
    }

    public void setEventPriceType(String eventPriceType) {
        this.eventPriceType = eventPriceType;
    }

    public String getEventLocationType() {
        return eventLocationType;
    }

    public void setEventLocationType(String eventLocationType) {
        this.eventLocationType = eventLocationType;
    }

    public String getEventInstructions() {
        return eventInstructions;
    }

    public void setEventInstructions(String eventInstructions) {
        this.eventInstructions = eventInstructions;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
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

    public String getTabs_type() {
        return tabs_type;
    }

    public void setTabs_type(String tabs_type) {
        this.tabs_type = tabs_type;
    }

    /**
     * Returns 0 for an item whose type was never set.
     */
    public int getExpType() {
        return expType;
    }

    public void setExpType(int expType) {
        this.expType = expType;
    }

    public boolean hasComboOffer() {
        return hasComboOffer;
    }

    /**
     * Stores the flag as given; nothing checks it against the price or type fields.
     */
    public void setHasComboOffer(boolean hasComboOffer) {
        this.hasComboOffer = hasComboOffer;
    }
}
