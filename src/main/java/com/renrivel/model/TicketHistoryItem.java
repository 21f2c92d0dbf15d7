package com.renrivel.model;

import java.util.ArrayList;

/**
 * One event of the ticket history with its tickets; the ticket list starts empty and is
 * filled in place.
 */
public class TicketHistoryItem {

    private String eventID = "";
    private String eventName = "";
    private ArrayList<TicketHistoryDetailItem> arrayTicketDetail = new ArrayList<TicketHistoryDetailItem>();

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public ArrayList<TicketHistoryDetailItem> getArrayTicketDetail() {
        return arrayTicketDetail;
    }
}
