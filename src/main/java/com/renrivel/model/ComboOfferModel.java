/*
 * Mutable holder for one combo offer: ID, name, description, expiry date, combination, price and
 * event start date, all kept as strings. Fields start null and the setters store values unchanged,
 * so price and dates are neither parsed nor checked here; callers must convert and validate them.
 */
package com.renrivel.model;

public class ComboOfferModel {
    private String ID;
    private String ComboName;
    private String ComboDescription;
    private String ComboExpiryDate;
    /**
     * Stored as one opaque string; nothing here splits or interprets it.
     */
    private String ComboCombination;
    /**
     * Price is text, so any numeric use needs parsing by the caller.
     */
    private String ComboPrice;
    private String ComboEventStartDate;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getComboName() {
        return ComboName;
    }

    public void setComboName(String comboName) {
        ComboName = comboName;
    }

    public String getComboDescription() {
        return ComboDescription;
    }

    public void setComboDescription(String comboDescription) {
        ComboDescription = comboDescription;
    }

    public String getComboExpiryDate() {
        return ComboExpiryDate;
    }

    public void setComboExpiryDate(String comboExpiryDate) {
        ComboExpiryDate = comboExpiryDate;
    }

    public String getComboCombination() {
        return ComboCombination;
    }

    public void setComboCombination(String comboCombination) {
        ComboCombination = comboCombination;
    }

    public String getComboPrice() {
        return ComboPrice;
    }

    public void setComboPrice(String comboPrice) {
        ComboPrice = comboPrice;
    }

    public String getComboEventStartDate() {
        return ComboEventStartDate;
    }

    public void setComboEventStartDate(String comboEventStartDate) {
        ComboEventStartDate = comboEventStartDate;
    }
}
