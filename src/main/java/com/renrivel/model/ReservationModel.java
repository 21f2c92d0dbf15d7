package com.renrivel.model;

/**
 * A reservation of the landing screen's reservation list; the list is only created and cleared.
 */
public class ReservationModel {
}
