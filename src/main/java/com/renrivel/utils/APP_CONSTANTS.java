/*
 * Shared string keys, font file paths, integer status codes and card type names, referenced from
 * elsewhere in the app so that each sender and reader of a value uses the same text. The class
 * holds only static fields and has no methods.
 */
package com.renrivel.utils;

public class APP_CONSTANTS {

    /**
     * Keys and values for extras passed between screens; FROM is a key name, while most FROM_
     * constants hold distinct values that tell a screen where it was opened from.
     */
    public static final String INTENT_FROM = "intent_from";
    public static final String STRING_IDENTIFIER = "stringIdentifier";
    /**
     * Relative font file paths; a renamed or moved font file has to be changed here too.
     */
    public static final String TYPE_FACE = "fonts/gotham.ttf";
    public static final String TYPE_FACE_Montserrat_Bold = "fonts/montserrat_bold.ttf";
    public static final String TYPE_FACE_Montserrat_Regular = "fonts/montserrat_regular.ttf";
    /**
     * Field names read from incoming push message data.
     */
    public static final String PUSH_MESSAGE = "message";
    public static final String PUSH_CONF_MESSAGE = "conf_message";
    public static final String FROM = "FROM";
    public static final String FROM_PUSH = "PUSH";
    public static final String RESCHEDULED_DATE = "reschedule_date";
    public static final String FROM_REGISTRATION = "REGISTRATION";
    /**
     * Unlike most fields here this one is not final, so any code can reassign it and every later
     * reader sees the new value; the same holds for the other non-final fields below.
     */
    public static String FROM_HOME_SCREEN = "SCREEN_NAME";
    public static final String PUSH_RECEIVED = "push_received";
    public static final String FROM_EXPIREDPUSH = "EXPIREDPUSH";
    public static final String FROM_COMBO = "FROM_COMBO";
    public static final String FROM_SHAREABLE_PASS = "from_shareable_pass";
    public static final String FROM_UPGRADE_PASS = "from_upgrade_pass";
    public static final String FROM_PASS_HISTORY = "from_pass_history";
    public static final String FROM_PURCHASE_SCREEN = "FROM_PURCHASE_SCREEN";
    public static final String FROM_SEE_RESERVATIONS = "from_see_reservations";
    public static String FROM_EXPERIENCE = "FROM_EXPERIENCE";
    public static final String PUSH_STATUS = "push_status";
    /**
     * These three are plain string settings; the last two are not final and can be replaced at
     * runtime.
     */
    public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";
    public static String PROJECT_ID = "YOUR_PROJECT_ID";
    public static String BROWSER_KEY = "YOUR_BROWSER_KEY";
    public static String ROUTE_ID = "ROUTE_ID";
    public static String TITLE = "TITLE";
    public static String HOME_CALENDAR_ROUTE_DATE = "ROUTE_DATE";
    public static String EXPERIENCE_TABS = "EXPERIENCE_TABS";
    public static String EVENT_START_DATE = "EVENT_START_DATE";
    public static String EVENT_END_DATE = "EVENT_END_DATE";
    /**
     * Flag names for the messaging registration status.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String FROM_CONGRATS = "FROM_CONGRATS";
    public static final String SEAT_NOT_RESERVED = "seat_not_reserved";
    public static final String COMBO_ID = "COMBO_ID";
    public static final String COMBO_EVENT_START_DATE = "combo_event_start_date";
    /**
     * Permission status codes: 0 blocked or never asked, 1 denied, 2 granted; callers compare
     * against these numbers, so the values must stay distinct.
     */
    public static final int BLOCKED_OR_NEVER_ASKED = 0;
    public static final int GRANTED = 2;
    public static final int DENIED = 1;
    public static final String SENDER_ID = "senderId";
    public static final String IMAGE_FOLDER_NAME = "Renrivel";
    /**
     * Card brand names; the match is on exact text, including case, wherever these are compared.
     */
    public static final String CARD_TYPE_DISCOVER = "Discover";
    public static final String CARD_TYPE_MASTER = "Master";
    public static final String CARD_TYPE_AMEX = "AmEx";
    public static final String CARD_TYPE_VISA = "Visa";
    public static final String SAVE_CARD = "SAVE_CARD";
    public static final String HOME_SCREEN = "HOME_SCREEN";

}
