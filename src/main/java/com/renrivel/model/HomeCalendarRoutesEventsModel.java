/*
 * Mutable bean holding route fields and event fields side by side: generic id, title, date,
 * description, route date, route type and time sit beside a full set of Event-prefixed fields and
 * instructions. All of those are strings stored as given and null until set. ICalenderDataCallback
 * passes a collection of these for a pressed date and a single one for a normal route or tour
 * press. hasComboOffer defaults to false and expType to 0.
 */
package com.renrivel.model;

public class HomeCalendarRoutesEventsModel {
    private String id;
    private String title;
    private String date;
    private String description;
    /**
     * routeDate is separate from date and EventDate; each must be set on its own.
     */
    private String routeDate;
    /**
     * Route type is kept as free text; nothing here restricts its values or checks it against the
     * event fields.
     */
    private String routeType;
    /**
     * Time is a single string separate from StartDateTime and EndDateTime; nothing links them.
     */
    private String time;
    /**
     * Event-prefixed fields are stored apart from id, title, date and description; setting one set
     * leaves the other untouched, so readers must use whichever set was filled.
     */
    private String EventID;
    private String EventTtile;
    private String EventDescription;
    private String StartDateTime;
    private String EndDateTime;
    private String EventDate;
    private String EventImage;
    private String EventTicketPrice;
    private String EventLocationName;
    /**
     * Total and free ticket counts are strings, and no relation between them is enforced.
     */
    private String EventTotalTickets;
    private String EventPriceType;
    private String EventLocationType;
    private String EventFreeTickets;
    private String instructions;
    /**
     * These two fields are package-private, so other classes in com.renrivel.model can change them
     * without using the setters.
     */
    boolean hasComboOffer = false;
    /**
     * Defaults to 0, as in EventsModel; the class itself gives the value no meaning.
     */
    int expType=0;
    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getEventFreeTickets() {
        return EventFreeTickets;
    }

    public void setEventFreeTickets(String eventFreeTickets) {
        EventFreeTickets = eventFreeTickets;
    }

    public String getEventTtile() {
        return EventTtile;
    }

    public void setEventTtile(String eventTtile) {
        EventTtile = eventTtile;
    }

    public String getEventID() {
        return EventID;
    }

    public void setEventID(String eventID) {
        EventID = eventID;
    }

    public String getEventDescription() {
        return EventDescription;
    }

    public void setEventDescription(String eventDescription) {
        EventDescription = eventDescription;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return EndDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        EndDateTime = endDateTime;
    }

    public String getEventDate() {
        return EventDate;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }

    public String getEventImage() {
        return EventImage;
    }

    public void setEventImage(String eventImage) {
        EventImage = eventImage;
    }

    public String getEventTicketPrice() {
        return EventTicketPrice;
    }

    public void setEventTicketPrice(String eventTicketPrice) {
        EventTicketPrice = eventTicketPrice;
    }

    public String getEventLocationName() {
        return EventLocationName;
    }

    public void setEventLocationName(String eventLocationName) {
        EventLocationName = eventLocationName;
    }

    public String getEventTotalTickets() {
        return EventTotalTickets;
    }

    public void setEventTotalTickets(String eventTotalTickets) {
        EventTotalTickets = eventTotalTickets;
    }

    public String getEventPriceType() {
        return EventPriceType;
    }

    public void setEventPriceType(String eventPriceType) {
        EventPriceType = eventPriceType;
    }

    public String getEventLocationType() {
        return EventLocationType;
    }

    public void setEventLocationType(String eventLocationType) {
        EventLocationType = eventLocationType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRouteDate() {
        return routeDate;
    }

    public void setRouteDate(String routeDate) {
        this.routeDate = routeDate;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    /**
     * Named hasComboOffer rather than a get or is form, like the matching accessor in EventsModel.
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
