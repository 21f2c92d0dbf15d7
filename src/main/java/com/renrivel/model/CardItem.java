/*
 * Mutable record of one stored card: every string field starts as an empty string rather than
 * null, and isSelected starts false. The fields are public, so callers may read or write them
 * directly as well as through the accessors, which add no checks or conversion; year, month and
 * number stay plain strings.
 */
package com.renrivel.model;

public class CardItem {

    /**
     * Empty-string defaults let a freshly built item be read and compared without null checks,
     * even before any setter runs.
     */
    public String creditCardId = "";
    public String creditCardNumber = "";
    public String creditCardYear = "";
    public String creditCardMonth = "";
    public String creditCardZipcode = "";
    public String creditCardType = "";
    public String creditCardcreatedOn = "";
    public String creditCardUpdatedOn = "";
    public String creditCardPaymentProfileID = "";
    /**
     * Selection flag read by isSelected and written by setIsSelected; nothing here clears it on
     * other items, so a single-choice rule must be kept by the caller.
     */
    public boolean isSelected=false;

    public String getCreditCardcreatedOn() {
        return creditCardcreatedOn;
    }

    /**
     * As with every setter here, passing null replaces the empty-string default with null.
     */
    public void setCreditCardcreatedOn(String creditCardcreatedOn) {
        this.creditCardcreatedOn = creditCardcreatedOn;
    }

    

    public String getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public String getCreditCardMonth() {
        return creditCardMonth;
    }

    public void setCreditCardMonth(String creditCardMonth) {
        this.creditCardMonth = creditCardMonth;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public String getCreditCardPaymentProfileID() {
        return creditCardPaymentProfileID;
    }

    public void setCreditCardPaymentProfileID(String creditCardPaymentProfileID) {
        this.creditCardPaymentProfileID = creditCardPaymentProfileID;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getCreditCardUpdatedOn() {
        return creditCardUpdatedOn;
    }

    public void setCreditCardUpdatedOn(String creditCardUpdatedOn) {
        this.creditCardUpdatedOn = creditCardUpdatedOn;
    }

    public String getCreditCardYear() {
        return creditCardYear;
    }

    public void setCreditCardYear(String creditCardYear) {
        this.creditCardYear = creditCardYear;
    }

    public String getCreditCardZipcode() {
        return creditCardZipcode;
    }

    public void setCreditCardZipcode(String creditCardZipcode) {
        this.creditCardZipcode = creditCardZipcode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    
}
