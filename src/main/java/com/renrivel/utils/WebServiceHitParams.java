/*
 * Holds only public static final String constants, grouped by feature area (routes, stops, events,
 * sponsors, user profile, passes, tickets, shop, payment cards), that name the parameters and
 * fields exchanged with the web service. There are no methods and no mutable state. Each value is
 * a compile-time constant, so the compiler copies the text into every class that references it,
 * and a changed value reaches those classes only after they are recompiled. Many constants share
 * the same string, and some are defined as aliases of others, so editing one value can change
 * another group too or leave it behind.
 */
package com.renrivel.utils;

/**
 * This class is used to store API Hit Parameters Name's which will be used to
 * Hit WebService.
 * 
 */
public class WebServiceHitParams {

	/************************* Get Params *********************/
	public static final String ROUTE_LISTING = "";

	/************************* POST Params *********************/
	public static final String ROUTE_LIST = "routelist";
	/**
	 * Java string comparison is case-sensitive, so "routeData" here and "route_id" below are
	 * unrelated to camelCase forms such as ROUTE_DATA_ID ("routeId"); keep each spelling exactly
	 * as written.
	 */
	public static final String ROUTE_DATA = "routeData";
	public static final String ROUTE_ID = "route_id";
	public static final String ROUTE_NAME = "route_name";
	public static final String ROUTE_COLOR_CODE = "hexa_code";

	public static final String USER_ID = "user_id";
	public static final String CALENDER_ROUTE_DATE = "route_date";
	public static final String ROUTE_TIME = "route_time";
	/**
	 * These camelCase establishment keys are separate from the snake_case stop keys further down;
	 * EST_LIST_STOP_ID holds the same text "stopId" as BOARDING_POINT_STOP_ID.
	 */
	public static final String EST_LIST_STOP_ESTABLISHMENTS_NAME = "establishmentName";
	public static final String EST_LIST_STOP_ESTABLISHMENTS_ID = "establishmentId";
	public static final String EST_LIST_STOP_ID = "stopId";
	public static final String EST_LIST_STOP_NAME = "stopName";
	public static final String EST_LIST_DATA = "establishmentData";

	/**
	 * BUS_STOP_NAME, BUS_STOP_LAT and BUS_STOP_LONG have the same text as STOP_NAME, STOP_LAT and
	 * STOP_LONG but are separate literals, so editing one set does not change the other.
	 */
	public static final String BUS_STOP_NAME = "stop_name";
	public static final String BUS_STOP_ID = "stop_id";
	public static final String BUS_STOP_LAT = "stop_lat";
	public static final String BUS_STOP_LONG = "stop_long";
	/**
	 * STOP_DEPARTURE_TIME and CALENDER_DETAIL_DEPARTURE_TIME both hold "departure_time".
	 */
	public static final String STOP_ARRIVAL_TIME = "arrival_time";
	public static final String STOP_DEPARTURE_TIME = "departure_time";
	public static final String EST_LIST = "establishmentList";
	public static final String EST_LIST_STOP_ESTABLISHMENTS_DETAILS = "establishmentDetails";
	public static final String BOARDING_POINT_STOP_ID = "stopId";
	/**
	 * SPONSORS_DISPLAY_ADDRESS is defined from this constant, so changing this value changes the
	 * sponsor key as well.
	 */
	public static final String DISPLAY_ADDRESS = "display_address";
	public static final String BOARDING_TIME = "boarding_time";
	public static final String BOARDING_DATE = "boarding_date";
	public static final String BOARDING_NAME = "boarding_name";
	public static final String BOARDING_ID = "boarding_id";
	public static final String BUS_ID = "busId";
	/**
	 * Bus position uses "latitude"/"longitude", unlike the "stop_lat"/"stop_long" pair used for
	 * stops.
	 */
	public static final String BUS_LAT = "latitude";
	public static final String BUS_LONG = "longitude";
	public static final String BUS_BEARING = "bearing";
	public static final String STOPS = "stops";
	/**
	 * Same text as RESERVATION_ID, but a separate literal.
	 */
	public static final String SHARE_PASS_RESERVATION_ID = "reservation_id";
	public static final String RESERVE_FOR_ALL = "reserve_for_all";
	/**
	 * ROUTE_DATA_ID ("routeId") also matches OFFER_LISTING_ROUTE_ID.
	 */
	public static final String ROUTE_DATA_DEPARTURE = "departureTime";
	public static final String ROUTE_DATA_NAME = "routeName";
	public static final String ROUTE_DATA_ID = "routeId";
	public static final String ROUTE_DATA_END = "routeEndPoint";

	public static final String ROUTE_PREFERRED_WAYPOINTS_ARRAY = "waypointsArr";
	public static final String ROUTE_PREFERRED_ALERT_MSG = "alert";
	public static final String CALENDER_DETAIL_DEPARTURE_TIME = "departure_time";
	public static final String CALENDER_DETAIL_ROUTE_DURATION = "route_duration";
	public static final String CALENDER_DETAIL_START_TIME = "start_name";
	public static final String CALENDER_DETAIL_ROUTE_SLOT_DURATION = "route_slot_division";
	public static final String CALENDER_DETAIL_SEAT_COUNT = "seat_count";
	public static final String CALENDER_DETAIL_BOARDING_POINTS = "boardingPoints";
	public static final String CALENDER_DETAIL_ARR = "calenderArr";
	public static final String CALENDER_DETAIL_TIME_SLOT = "time_slots";
	/**
	 * "id" is reused by more than ten constants across groups (stops, events, sponsors, offers,
	 * shop items, cards, tickets, passes, orders); each one names the id field within its own
	 * group.
	 */
	public static final String CALENDER_DETAIL_ITEM_ID = "id";

	/**
	 * STOP_ID is "id", while BUS_STOP_ID above is "stop_id"; the two are not interchangeable.
	 */
	public static final String STOP_ID = "id";
	public static final String STOP_NAME = "stop_name";
	public static final String STOP_LAT = "stop_lat";
	public static final String STOP_LONG = "stop_long";
	/**
	 * The stop description, address, link and phone constants here are reused by the SPONSORS_
	 * aliases, so renaming any of these values renames the matching sponsor key too.
	 */
	public static final String STOP_LONG_DESCRIPTION = "long_description";
	public static final String STOP_SHORT_DESCRIPTION = "short_description";
	public static final String STOP_ADDRESS = "stop_address";
	public static final String STOP_WEBSITE_LINK = "website_link";
	public static final String STOP_IPHONE_LINK = "iPhone_applink";
	public static final String STOP_ANDROID_APP_LINK = "android_applink";
	public static final String STOP_FB_PAGE_LINK = "fb_pagelink";
	public static final String STOP_PHONE_NUMBER = "phoneNumber";
	/**
	 * STOP_IMAGE and STOP_IMAGE_THUMB are not aliased by sponsors; the sponsor image keys carry an
	 * "_android" suffix instead.
	 */
	public static final String STOP_IMAGE = "stop_image";
	public static final String STOP_IMAGE_THUMB = "stop_image_thumb";

	public static final String EVENT_TITLE = "title";
	/**
	 * "event_date" is also held by TICKET_HISTORY_EVENT_DATE.
	 */
	public static final String EVENT_DATE = "event_date";
	public static final String EVENT_START_DATE_TIME = "start_date_time";
	public static final String EVENT_END_DATE_TIME = "end_date_time";
	public static final String EVENT_PRICE_TYPE = "event_price_type";
	public static final String EVENT_FREE_TICKETS = "free_tickets";
	public static final String EVENT_TOTAL_TICKETS = "total_tickets";
	/**
	 * "ticket_price" is also held by TICKET_HISTORY_TICKET_PRICE.
	 */
	public static final String EVENT_TICKET_PRICE = "ticket_price";
	public static final String EVENT_LOCATION_TYPE = "location_type";
	public static final String EVENT_LOCATION_NAME = "event_location";
	public static final String EVENT_INSTRUCTIONS = "instructions";
	public static final String EVENT_DESC = "description";
	/**
	 * "image", "title" and "description" recur in the route-preferred advertisement group with
	 * identical text.
	 */
	public static final String EVENT_IMG = "image";
	public static final String EVENT_ID = "id";

	/**
	 * A generic "id" with no group, text-equal to every other "id" constant.
	 */
	public static final String ARRAY_ID = "id";

	public static final String TIME_SLOT = "time_slot";
	/**
	 * The value is spelled "routeprefered" and must stay that way wherever it is matched against
	 * the same text.
	 */
	public static final String ROUTE_PREFERRED = "routeprefered";

	/**
	 * MESSAGE and RESPONSE hold short generic names with no group prefix.
	 */
	public static final String MESSAGE = "message";
	public static final String RESPONSE = "response";
	/************************* Other Params *********************/

	// ******Events Variable*******//
	public static final String RESERVATIONS = "reservations";
	/**
	 * Identical text to SHARE_PASS_RESERVATION_ID above.
	 */
	public static final String RESERVATION_ID = "reservation_id";
	public static final String RESERVATION_DATE = "reservation_date";
	public static final String RESERVATION_STATUS = "reservation_status";
	public static final String RESERVATION_TIMER = "reservation_timer";

	// ******Cupeon Variable*******//
	public static final String COUPON_CODE = "couponCode";

	// ******Sponsors Variable*******//
	public static final String SPONSORS_LIST = "sponsors";
	/**
	 * SPONSORS_LIST is "sponsors" and SPONSORS_DETAIL is "sponsorsDetail"; the two differ only by
	 * suffix.
	 */
	public static final String SPONSORS_DETAIL = "sponsorsDetail";
	public static final String SPONSORS_ID = "id";
	/**
	 * An initializer that names another constant is still a constant expression, so
	 * SPONSORS_STOP_NAME equals STOP_NAME ("stop_name") and is inlined the same way; the aliases
	 * through SPONSORS_FB_PAGE_LINK all follow this pattern.
	 */
	public static final String SPONSORS_STOP_NAME = STOP_NAME;
	public static final String SPONSORS_STOP_LAT = STOP_LAT;
	public static final String SPONSORS_STOP_LONG = STOP_LONG;
	public static final String SPONSORS_LONG_DESC = STOP_LONG_DESCRIPTION;
	public static final String SPONSORS_SHORT_DESC = STOP_SHORT_DESCRIPTION;
	public static final String SPONSORS_STOP_ADDRESS = STOP_ADDRESS;
	public static final String SPONSORS_WEBSITE_LINK = STOP_WEBSITE_LINK;
	public static final String SPONSORS_IPHONE_APP_LINK = STOP_IPHONE_LINK;
	public static final String SPONSORS_ANDROID_APP_LINK = STOP_ANDROID_APP_LINK;
	public static final String SPONSORS_PHONE_NUMBER = STOP_PHONE_NUMBER;
	public static final String SPONSORS_FB_PAGE_LINK = STOP_FB_PAGE_LINK;
	/**
	 * Sponsor images use their own keys rather than aliasing STOP_IMAGE and STOP_IMAGE_THUMB.
	 */
	public static final String SPONSORS_STOP_IMG = "stop_image_android";
	public static final String SPONSORS_STOP_IMG_THUMB = "stop_image_thumb_android";
	/**
	 * Aliases DISPLAY_ADDRESS ("display_address"); BOARDING_POINT_DISPLAY_ADDRESS holds the same
	 * text as a separate literal.
	 */
	public static final String SPONSORS_DISPLAY_ADDRESS = DISPLAY_ADDRESS;
	public static final String SPONSORS_AGE_GATE = "age_gate";
	/**
	 * "age_gate_message" is also the value of ROUTE_PREFERRED_AGE_GATE_MSG, again as a separate
	 * literal.
	 */
	public static final String SPONSORS_AGE_GATE_MSG = "age_gate_message";
	public static final String SPONSORS_IS_ACTIVE = "is_active";
	public static final String SPONSORS_IS_DELETED = "is_deleted";
	/**
	 * "createdon"/"updatedon" recur in the credit card, ticket history and purchased order groups.
	 */
	public static final String SPONSORS_CREATED_ON = "createdon";
	public static final String SPONSORS_UPDATED_ON = "updatedon";

	// ******About Us Variable******//
	public static final String ABOUT_US_TEXT = "about_us";
	/**
	 * The constant name says FAQ link, but the value is "page_text".
	 */
	public static final String ABOUT_US_FAQ_LINK = "page_text";
	public static final String ABOUT_US_WEBSITE = "website";
	public static final String ABOUT_US_PHONE = "call_number";

	// ******Edit and Register Profile Variable******//
	public static final String USER_SETTINGS = "userSettings";

	// ******User Details Array Variable******//
	public static final String USER_DETAILS = "userDetails";
	/**
	 * The user id inside user details is "id", while USER_ID is "user_id" and USER_ID_ID is
	 * "userId"; all three are distinct strings.
	 */
	public static final String USER_DETAILS_USER_ID_TAG = "id";
	public static final String USER_DETAILS_FIRST_NAME = "firstName";
	public static final String USER_DETAILS_PROFILE_IMG = "profileImage";
	public static final String USER_DETAILS_ICARD_IMG = "iCardImage";
	public static final String USER_DETAILS_COUNTRY_CODE = "country_code";
	/**
	 * "pass_id" is shared with PASS_DETAILS_PASS_ID, PASS_HISTORY_PASS_ID and PASS_ID.
	 */
	public static final String USER_DETAILS_PASS_ID = "pass_id";
	public static final String USER_DETAILS_EMAIL_ADDRESS = "emailAddress";
	/**
	 * "cardId" is shared with the purchase ticket, purchase pass and add credit card card-id
	 * constants.
	 */
	public static final String USER_DETAILS_CARD_ID = "cardId";
	public static final String USER_DETAILS_PHONE_NUMBER = "phone_number";
	public static final String USER_DETAILS_NOTIFICATION_SETTINGS = "notification_settings";

	// ******PassCount Variable******//
	public static final String SERIAL_NUMBER = "serialno";
	/**
	 * "userId" is a different string from USER_ID ("user_id").
	 */
	public static final String USER_ID_ID = "userId";
	public static final String PASS_COUNT = "pass_count";
	/**
	 * Same text "passSeconds" as PASS_COUNT_DOWN_SECONDS at the end of the class.
	 */
	public static final String PASS_SECONDS = "passSeconds";

	// ******Offer Stops Variable******//
	public static final String STOP_OFFER_ARRAY = "offers";
	/**
	 * Offer keys mix camelCase ("offerId") and snake_case ("offer_title").
	 */
	public static final String STOP_OFFER_ID = "offerId";
	public static final String STOP_OFFER_TITLE = "offer_title";

	// ******Boarding Points Variable******//
	public static final String BOARDING_POINT_DISPLAY_ADDRESS = "display_address";

	// ******Route Preferred Variable******//
	public static final String ROUTE_PREFERRED_AGE_GATE_MSG = "age_gate_message";
	/**
	 * These route-preferred user keys are camelCase, unlike ROUTE_ID and ROUTE_NAME.
	 */
	public static final String ROUTE_PREFERRED_USER_STOP_NAME = "userStopName";
	public static final String ROUTE_PREFERRED_USER_STOP_ID = "userStopId";
	public static final String ROUTE_PREFERRED_USER_ROUTE_ID = "userRouteId";
	/**
	 * The advertisement array is keyed "addArr", and its item fields ("image", "link", "title",
	 * "description") are plain generic names.
	 */
	public static final String ROUTE_PREFERRED_ADVERTISEMENT = "addArr";
	public static final String ROUTE_PREFERRED_ADVERTISEMENT_IMG = "image";
	public static final String ROUTE_PREFERRED_ADVERTISEMENT_LINK = "link";
	public static final String ROUTE_PREFERRED_ADVERTISEMENT_TITLE = "title";
	public static final String ROUTE_PREFERRED_ADVERTISEMENT_DESC = "description";

	// ******Offer Details Variable******//
	public static final String OFFER_DETAILS = "offerDetails";
	public static final String OFFER_DETAIL_NAME = "offer_name";
	public static final String OFFER_DETAIL_STOP_NAME = "stop_name";
	public static final String OFFER_DETAIL_STOP_ADDRESS = "stop_address";
	/**
	 * "offer_longDescription" mixes snake_case and camelCase, and OFFER_STOP_SHORT_DESCRIPTION
	 * follows the same form.
	 */
	public static final String OFFER_DETAIL_LONG_DESCRIPTION = "offer_longDescription";

	// ******Offer Listing Variable******//
	public static final String OFFER_LISTING = "offerlisting";
	/**
	 * OFFER_LISTING_ROUTE_ID is camelCase "routeId" while OFFER_LISTING_STOP_ID is snake_case
	 * "stop_id" within the same group.
	 */
	public static final String OFFER_LISTING_ROUTE_ID = "routeId";
	public static final String OFFER_LISTING_STOP_ID = "stop_id";
	public static final String OFFER_ID = "id";
	/**
	 * OFFER_NAME, OFFER_STOP_NAME and OFFER_STOP_ADDRESS repeat the text of the OFFER_DETAIL_
	 * constants above.
	 */
	public static final String OFFER_NAME = "offer_name";
	public static final String OFFER_STOP_NAME = "stop_name";
	public static final String OFFER_STOP_ADDRESS = "stop_address";
	public static final String OFFER_STOP_SHORT_DESCRIPTION = "offer_shortDescription";

	// ******Shop Listing Variable******//
	public static final String SHOP_LISTING_ARRAY = "shoplist";
	public static final String SHOP_LISTING_ID = "id";
	public static final String SHOP_LISTING_NAME = "name";
	/**
	 * "category", "price", "description" and "product_image" are reused with the same text by the
	 * PURCHASED_PRODUCT_ constants.
	 */
	public static final String SHOP_LISTING_PRODUCT_CATEGORY = "category";
	public static final String SHOP_LISTING_PRODUCT_PRICE = "price";
	public static final String SHOP_LISTING_PRODUCT_DESC = "description";
	public static final String SHOP_LISTING_PRODUCT_UNITS = "units";
	public static final String SHOP_LISTING_PRODUCT_UNITS_SOLD = "units_sold";
	public static final String SHOP_LISTING_PRODUCT_IMAGE = "product_image";
	/**
	 * "product_imageStatus" mixes snake_case and camelCase.
	 */
	public static final String SHOP_LISTING_PRODUCT_IMG_STATUS = "product_imageStatus";

	// ******Shop Purchase Variable******//
	public static final String USER_ORDERS = "userOrders";
	
	// ******Driver Variable******//
	public static final String DISCOUNT_TYPE = "couponType";
	/**
	 * DISCOUNT and PURCHASED_PRODUCT_DISCOUNT both hold "discount"; DISCOUNT_TYPE holds
	 * "couponType" and is aliased by PURCHASED_PRODUCT_DISCOUNT_TYPE.
	 */
	public static final String DISCOUNT = "discount";
	public static final String DRIVER_DATA = "driverData";
	/**
	 * Card field keys are camelCase apart from "zipcode", "id", "createdon" and "updatedon".
	 */
	public static final String CREDIT_CARD_PAYMENT_PROFILE_ID = "customerPaymentProfileId";
	public static final String CREDIT_CARD_NUMBER = "cardNumber";
	public static final String CREDIT_CARD_MONTH = "cardMonth";
	public static final String CREDIT_CARD_YEAR = "cardYear";
	public static final String CREDIT_CARD_ZIPCODE = "zipcode";
	public static final String CREDIT_CARD_ID = "id";
	public static final String CREDIT_CARD_TYPE = "cardType";
	public static final String CREDIT_CARD_CREATED_ON = "createdon";
	public static final String CREDIT_CARD_UPDATED_ON = "updatedon";
	/**
	 * CREDIT_CARD_LISTING names the card list itself, not a field within a card.
	 */
	public static final String CREDIT_CARD_LISTING = "creditCardListing";


	/**
	 * PURCHASE_TICKET, PURCHASE_PASS, ADD_CREDIT_CARD and DELETE_CREDIT_CARD hold camelCase action
	 * names, each paired with a "cardId" key.
	 */
	public static final String PURCHASE_TICKET = "purchaseTicket";
	public static final String PURCHASE_TICKET_CARD_ID = "cardId";

	public static final String PURCHASE_PASS = "purchasePass";
	public static final String PASS_CODE = "pass_code";
	public static final String PURCHASE_PASS_ID = "passId";
	public static final String PURCHASE_PASS_CARD_ID = "cardId";

	public static final String ADD_CREDIT_CARD = "addCreditCard";
	public static final String ADD_CREDIT_CARD_CARD_ID = "cardId"; // also for delete credit Card.

	public static final String DELETE_CREDIT_CARD = "deleteCreditCard";

	/**
	 * These values, like the purchase and card constants, are camelCase action names rather than
	 * field names.
	 */
	public static final String FORGOT_PASSWORD = "forgotPassword";
	public static final String USER_LOGIN = "userLogin";
	public static final String EDIT_PROFILE = "editProfile";
	public static final String USER_REGISTRATION = "userRegistration";

	public static final String GET_USER_PROFILE = "getUserProfile";
	public static final String CHANGE_PASSWORD = "changePassword";

	/**
	 * STOP_DETAILS and STOP_DETAIL_ARRAY hold the same text "stopDetails".
	 */
	public static final String STOP_DETAILS = "stopDetails";
	public static final String STOP_DETAIL_ARRAY = "stopDetails";

	// ******Ticket History Details Variable******//
	public static final String TICKET_HISTORY_DETAIL_ARRAY = "tickets";
	public static final String TICKET_HISTORY_EVENT_ID = "event_id";
	public static final String TICKET_HISTORY_ACTIVATION_DATE = "activation_date";
	public static final String TICKET_HISTORY_EVENT_NAME = "event_name";
	public static final String TICKET_HISTORY_START_DATE = "start_date";
	public static final String TICKET_HISTORY_END_DATE = "end_date";
	public static final String TICKET_HISTORY_EVENT_DATE = "event_date";
	public static final String TICKET_HISTORY_TYPE = "ticket_type";
	public static final String TICKET_HISTORY_EXPIRE_STATUS = "expire_status";
	public static final String TICKET_HISTORY_CODE = "ticket_code";

	// ******Ticket History Array Variable******//
	public static final String TICKET_HISTORY_ARRAY = "ticketListing";
	public static final String TICKET_HISTORY_ID = "id";
	public static final String TICKET_HISTORY_STATUS = "ticket_status";
	public static final String TICKET_HISTORY_IMG = "ticket_image";
	/**
	 * "discounted_price" is also held by PASS_LIST_DISCOUNTED_PRICE.
	 */
	public static final String TICKET_HISTORY_TICKET_DISCOUNTED_PRICE = "discounted_price";
	public static final String TICKET_HISTORY_TICKET_PRICE = "ticket_price";
	public static final String TICKET_HISTORY_CREATED_DATE = "createdon";

	// ******Pass Details Variable******//
	public static final String PASS_DETAILS_OBJECT = "passArr";
	public static final String PASS_DETAILS_PASS_ID = "pass_id";
	public static final String PASS_DETAIL_NAME = "pass_name";
	public static final String PASS_DETAIL_QR_IMAGE = "qrimage";
	public static final String PASS_DETAIL_DURATION = "pass_duration";
	public static final String PASS_DETAIL_PASS_STATUS = "pass_status";
	public static final String PASS_DETAIL_PASS_ACTIVE_STATUS = "pass_active_status";
	/**
	 * "expireStatus" also appears as PASS_HISTORY_PASS_EXPIRE_STATUS, and "pass_active_status" and
	 * "pass_status" are shared with the pass history group.
	 */
	public static final String PASS_DETAIL_EXPIRE_STATUS = "expireStatus";
	public static final String PASS_DETAIL_UNIQUE_CODE = "uniquecode";

	// ******Pass List Variable******//
	public static final String PASS_LIST_ARRAY = "passList";
	/**
	 * "passlist" differs from PASS_LIST_ARRAY ("passList") only by case, so they are two different
	 * keys.
	 */
	public static final String PASS_LIST = "passlist";
	public static final String PASS_LIST_ID = "id";
	public static final String PASS_LIST_NAME = "pass_name";
	public static final String PASS_LIST_DURATION = "pass_duration";
	public static final String PASS_LIST_PRICE = "pass_price";
	public static final String PASS_LIST_DISCOUNTED_PRICE = "discounted_price";

	// ******Pass Details Variable******//
	public static final String PASS_DETAILS = "passDetails";

	// ******Pass History Variable******//
	public static final String PASS_HISTORY_ARRAY = "passhistory";
	public static final String PASS_HISTORY_ID = "id";
	public static final String PASS_HISTORY_PASS_ID = "pass_id";
	public static final String PASS_HISTORY_PASS_NAME = "pass_name";
	public static final String PASS_HISTORY_PASS_STATUS = "pass_status";
	public static final String PASS_HISTORY_PASS_EXPIRE_STATUS = "expireStatus";
	public static final String PASS_HISTORY_PASS_ACTIVE_STATUS = "pass_active_status";
	/**
	 * PASS_HISTORY_PASS_DATE_VAL is "dateValue", while PURCHASED_DATE below is "dateVal".
	 */
	public static final String PASS_HISTORY_PASS_DATE_VAL = "dateValue";

	// ******Purchased Orders Variable******//
	public static final String PURCHASED_ORDERS_ARRAY = "orders";
	/**
	 * PASS_ID sits in the orders group but holds "pass_id", the same text as the user details and
	 * pass constants.
	 */
	public static final String PASS_ID = "pass_id";
	public static final String PURCHASED_PRODUCT_ID = "productId";
	public static final String PURCHASED_PRODUCT_NAME = "name";
	public static final String PURCHASED_PRODUCT_CAT = "category";
	public static final String PURCHASED_PRODUCT_PRICE = "price";
	public static final String PURCHASED_PRODUCT_DESC = "description";
	/**
	 * Aliases DISCOUNT_TYPE, so it resolves to "couponType" and follows any change there.
	 */
	public static final String PURCHASED_PRODUCT_DISCOUNT_TYPE = DISCOUNT_TYPE;
	public static final String PURCHASED_PRODUCT_DISCOUNT_TIP = "tip";
	public static final String PURCHASED_PRODUCT_DISCOUNT = "discount";
	public static final String PURCHASED_PRODUCT_IMAGE = "product_image";
	public static final String PURCHASED_PRODUCT_CREATED_ON = "createdon";
	public static final String PURCHASED_PRODUCT_TRANSACTION = "transaction_id";
	/**
	 * "productCount" and "transaction_id" are the only order keys with no counterpart in the shop
	 * listing group.
	 */
	public static final String PURCHASED_PRODUCT_COUNT = "productCount";
	public static final String PURCHASED_DATE = "dateVal";
	public static final String PURCHASED_ORDERS_ID = "id";
	
	public static final String PASS_COUNT_DOWN = "passCountDown";
	/**
	 * Same text "passSeconds" as PASS_SECONDS; the two are separate literals, so changing one
	 * leaves the other as it is.
	 */
	public static final String PASS_COUNT_DOWN_SECONDS = "passSeconds";

}
