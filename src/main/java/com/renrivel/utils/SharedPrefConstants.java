/*
 * Holds only string constants, and each value is the key under which data is written to and read
 * from SharedPreferences. Changing a value leaves data already saved under the old key unread, so
 * values should stay as they are once shipped.
 */
package com.renrivel.utils;

/**
 * Keys of the values kept in the default SharedPreferences. Every key is distinct. PREF_IS_...
 * and PREF_FROM_SPLASH hold booleans, the others strings.
 */
public class SharedPrefConstants {

    // User
    public static final String PREF_IS_USER_LOGIN = "pref_is_user_login";
    public static final String PREF_USER_ID = "pref_user_id";
    public static final String PREF_USER_ID_TAG = "pref_user_id_tag";
    public static final String PREF_USER_NAME = "pref_user_name";
    public static final String PREF_USER_EMAIL = "pref_user_email";
    public static final String PREF_USER_PHONE_NUMBER = "pref_user_phone_number";
    public static final String PREF_USER_COUNTRY_CODE = "pref_user_country_code";
    public static final String PREF_USER_IMG_URL = "pref_user_img_url";
    public static final String PREF_USER_ID_CARD_IMG_URL = "pref_user_id_card_img_url";
    public static final String PREF_USER_NOTIFICATION_SETTING = "pref_user_notification_setting";
    public static final String PREF_GCM_KEY = "pref_gcm_key";
    public static final String PREF_CARD_ID = "pref_card_id";
    public static final String PREF_COUPON_CODE = "pref_coupon_code";

    // Pass
    public static final String PREF_IS_PASS_PURCHASED = "pref_is_pass_purchased";
    public static final String PREF_PASS_ID = "pref_pass_id";
    public static final String PREF_PASS_STATUS = "pref_pass_status";
    /**
     * Key "pref_pass_pass_status" is separate from PREF_PASS_STATUS's "pref_pass_status", so the
     * two values are stored and read independently.
     */
    public static final String PREF_PASS_Pass_STATUS = "pref_pass_pass_status";
    public static final String PREF_PASS_TYPE_NAME = "pref_pass_type_name";
    public static final String PREF_PASS_UNIQUE_CODE = "pref_pass_unique_code";
    public static final String PREF_PASS_QR_IMAGE = "pref_pass_qr_image";

    // Reservation and route
    public static final String PREF_RESERVATION_ID = "pref_reservation_id";
    public static final String PREF_RESERVATION_ROUTE_ID = "pref_reservation_route_id";
    public static final String PREF_RESERVATION_STATUS = "pref_reservation_status";
    public static final String PREF_RESERVATION_TIMER = "pref_reservation_timer";
    /**
     * Unlike most keys, its value has no "pref_" prefix, so code that filters keys by that prefix
     * would miss it.
     */
    public static final String RESERVATION_RESCHEDULED_DATE = "reservation_rescheduled_date";
    public static final String PREF_ROUTE_ID = "pref_route_id";
    public static final String PREF_ROUTE_NAME = "pref_route_name";
    public static final String PREF_ROUTE_TIME = "pref_route_time";
    public static final String PREF_SELECTED_ROUTE_ID = "pref_selected_route_id";
    public static final String PREF_STOP_ID = "pref_stop_id";
    /**
     * Separate from PREF_STOP_ID, so writing one leaves the other unchanged.
     */
    public static final String PREF_STOP_ID_ESTB = "pref_stop_id_estb";
    public static final String PREF_TIME_SLOT = "pref_time_slot";
    public static final String PREF_BOARDING_DATE = "pref_boarding_date";
    public static final String PREF_BOARDING_NAME = "pref_boarding_name";
    public static final String PREF_IS_PICK_REQUEST_MADE = "pref_is_pick_request_made";
    public static final String PREF_PICK_lOC_ID = "pref_pick_loc_id";
    public static final String PREF_PICK_lOC_NAME = "pref_pick_loc_name";
    public static final String PREF_PICK_lOC_ROUTE_ID = "pref_pick_loc_route_id";
    /**
     * This key and the next two also lack the "pref_" prefix.
     */
    public static final String SELECTED_CALENDER_DATE = "selected_calender_date";
    public static final String SELECTED_ROUTE_DATE = "selected_route_date";
    public static final String FROM_SIGNUP_OR_HOME = "from_signup_or_home";
    public static final String PREF_DISCLAIMER = "pref_disclaimer";

    // Screen state
    public static final String PREF_FROM_SPLASH = "pref_from_splash";
    public static final String PREF_IS_FROM_LOGOUT = "pref_is_from_logout";
    public static final String PREF_IS_FROM_STOP_DETAIL = "pref_is_from_stop_detail";
    public static final String PREF_IS_AGE_ALERT_SHOWN = "pref_is_age_alert_shown";
    /**
     * Kept apart from PREF_IS_AGE_ALERT_SHOWN, so the flag set before login and the one set after
     * it do not affect each other.
     */
    public static final String PREF_IS_AGE_ALERT_SHOWN_WITHOUT_LOGIN = "pref_is_age_alert_shown_without_login";
    public static final String PREF_IS_ADVERTISEMENT_ALERT_SHOWN = "pref_is_advertisement_alert_shown";

    // Last known device location, saved by LocationUtil as strings
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
}
