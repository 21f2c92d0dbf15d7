/*
 * Declares enum constants whose name() strings spell field names exactly, including case and
 * underscores, so a constant can stand in for a string literal.
 */
package com.renrivel.appconstants;

public enum JsonTags {

	id, state, state_code, userId,latitude, longitude, userState, userCity, addressLine2, addressLine1, ip_address, cardNumber, payvia, expyear, expmonth, cvv, zipcode,cardId,cardType,
	couponcode, count, comboArr, type, exp_type, response, stateslist, android_version,
	android_message,combo_event_start_date,combo_start_date,event_start_date,name;
}
