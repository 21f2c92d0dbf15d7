/*
 * Mutable holder for one time-slot string, kept unparsed; CalenderDataModel stores a list of
 * these.
 */
package com.renrivel.model;

public class CalenderTimeSlots {
    private String TimeSlot;

    public String getTimeSlot() {
        return TimeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        TimeSlot = timeSlot;
    }
}
