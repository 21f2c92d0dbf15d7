/*
 * Holds one entry of a pass list as a mutable bean: pass identity, route, prices, dates, boarding
 * and reservation details as text, plus flags for reservations, selection and a combo offer. Every
 * String field starts as the empty string, so a getter returns "" rather than null for any field
 * never set, and a caller can test isEmpty() without a null check unless null was passed to a
 * setter. Setters store values unchanged; nothing is derived or validated.
 */
package com.renrivel.model;

public class PassHistoryItem {

    /**
     * Prices, duration and statuses are text; passPrice and passDiscountedPrice are independent,
     * so nothing keeps the discounted value at or below the full price.
     */
    private String passID = "", routeID = "", passActiveStatus = "", passStatus = "", passCreatedOn = "", passUpdatedOn = "", passName = "", routeName = "", passPrice = "", passDiscountedPrice = "", passDuration = "";
    /**
     * Date-like fields such as passDateVal, customDateOne, customDateTWO and boardingDate are raw
     * text in whatever format the setter received.
     */
    private String passDateVal = "", customDateOne = "", customDateTWO = "", expireStatus = "", routeTime = "", boardingPoint = "", timeSlot = "", boardingID = "", boardingDate = "", reservationID = "";
    /**
     * Left without an initializer, so it starts false just like the two flags set to false
     * explicitly.
     */
    private boolean isHasReservations;
    /**
     * Selection flag held per item, false until setIsSelected(true); it is independent of every
     * other field.
     */
    private boolean isSelected = false;
    /**
     * Seconds kept as text and "" when unset; Integer.parseInt on that empty default throws
     * NumberFormatException, so the empty case needs handling before parsing.
     */
    private String passSeconds = "";
    private boolean hasComboOffer = false;

    public String getRouteTime() {
        return routeTime;
    }

    public void setRouteTime(String routeTime) {
        this.routeTime = routeTime;
    }

    public String getBoardingPoint() {
        return boardingPoint;
    }

    public void setBoardingPoint(String boardingPoint) {
        this.boardingPoint = boardingPoint;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getBoardingID() {
        return boardingID;
    }

    public void setBoardingID(String boardingID) {
        this.boardingID = boardingID;
    }

    public String getBoardingDate() {
        return boardingDate;
    }

    public void setBoardingDate(String boardingDate) {
        this.boardingDate = boardingDate;
    }

    /**
     * reservationID is not tied to isHasReservations; setting one leaves the other unchanged.
     */
    public String getReservationID() {
        return reservationID;
    }

    public void setReservationID(String reservationID) {
        this.reservationID = reservationID;
    }

    public boolean isHasReservations() {
        return isHasReservations;
    }

    public void setHasReservations(boolean isHasReservations) {
        this.isHasReservations = isHasReservations;
    }

    public String getExpireStatus() {
        return expireStatus;
    }

    public void setExpireStatus(String expireStatus) {
        this.expireStatus = expireStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getPassCreatedOn() {
        return passCreatedOn;
    }

    public void setPassCreatedOn(String passCreatedOn) {
        this.passCreatedOn = passCreatedOn;
    }

    public String getPassDuration() {
        return passDuration;
    }

    public void setPassDuration(String passDuration) {
        this.passDuration = passDuration;
    }

    public String getPassID() {
        return passID;
    }

    public void setPassID(String passID) {
        this.passID = passID;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getPassName() {
        return passName;
    }

    public void setPassName(String passName) {
        this.passName = passName;
    }

    public String getPassPrice() {
        return passPrice;
    }

    public void setPassPrice(String passPrice) {
        this.passPrice = passPrice;
    }

    public String getPassStatus() {
        return passStatus;
    }

    public void setPassStatus(String passStatus) {
        this.passStatus = passStatus;
    }

    public String getPassUpdatedOn() {
        return passUpdatedOn;
    }

    public void setPassUpdatedOn(String passUpdatedOn) {
        this.passUpdatedOn = passUpdatedOn;
    }

    public String getPassActiveStatus() {
        return passActiveStatus;
    }

    public void setPassActiveStatus(String passActiveStatus) {
        this.passActiveStatus = passActiveStatus;
    }

    public String getPassDateVal() {
        return passDateVal;
    }

    public void setPassDateVal(String passDateVal) {
        this.passDateVal = passDateVal;
    }

    public String getCustomDateOne() {
        return customDateOne;
    }

    public void setCustomDateOne(String customDateOne) {
        this.customDateOne = customDateOne;
    }

    public String getCustomDateTWO() {
        return customDateTWO;
    }

    public void setCustomDateTWO(String customDateTWO) {
        this.customDateTWO = customDateTWO;
    }

    public String getPassDiscountedPrice() {
        return passDiscountedPrice;
    }

    public void setPassDiscountedPrice(String passDiscountedPrice) {
        this.passDiscountedPrice = passDiscountedPrice;
    }

    public String getPassSeconds() {
        return passSeconds;
    }

    public void setPassSeconds(String passSeconds) {
        this.passSeconds = passSeconds;
    }

    /**
     * Named without a get or is prefix, so JavaBeans-style introspection does not treat it as a
     * property read method; callers read the flag by calling hasComboOffer() directly.
     */
    public boolean hasComboOffer() {
        return hasComboOffer;
    }

    public void setHasComboOffer(boolean hasComboOffer) {
        this.hasComboOffer = hasComboOffer;
    }
}
