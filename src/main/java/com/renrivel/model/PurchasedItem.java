/*
 * Holds one purchase order as the purchased-products reply delivers it: ids for the order, product
 * and transaction, the product's display fields, and the count, date, discount, discount type and
 * tip. All fourteen fields are strings starting as "". Accessors store and return them unchanged,
 * so any total built from price, count, discount and tip must be parsed by the caller.
 */
package com.renrivel.model;

/**
 * One order of the user's purchased products list, with the strings as the server sent them.
 */
public class PurchasedItem {

    /**
     * Identifies the order itself; productId below identifies the product that was bought.
     */
    private String purchasedID = "";
    private String productId = "";
    private String productName = "";
    private String productImage = "";
    /**
     * createdON and productPurchasedDate are separate strings, and neither is parsed or compared
     * here.
     */
    private String createdON = "";
    private String productPrice = "";
    private String productDescription = "";
    private String productCategory = "";
    private String productTransactionID = "";
    /**
     * The quantity as text; an unset "" is not a number.
     */
    private String productCount = "";
    private String productPurchasedDate = "";
    /**
     * The discount amount only makes sense together with productPurchasedDiscounttype, and this
     * class does not check that both are set.
     */
    private String productPurchasedDiscount = "";
    private String productPurchasedDiscounttype = "";
    /**
     * The tip is stored apart from price and discount; no total is computed in this class.
     */
    private String productPurchasedTip = "";

    public String getPurchasedID() {
        return purchasedID;
    }

    public void setPurchasedID(String purchasedID) {
        this.purchasedID = purchasedID;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setCreatedON(String createdON) {
        this.createdON = createdON;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductTransactionID() {
        return productTransactionID;
    }

    public void setProductTransactionID(String productTransactionID) {
        this.productTransactionID = productTransactionID;
    }

    /**
     * Returned as the string the server sent, for example "2", not as an int.
     */
    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductPurchasedDate() {
        return productPurchasedDate;
    }

    public void setProductPurchasedDate(String productPurchasedDate) {
        this.productPurchasedDate = productPurchasedDate;
    }

    public String getProductPurchasedDiscount() {
        return productPurchasedDiscount;
    }

    public void setProductPurchasedDiscount(String productPurchasedDiscount) {
        this.productPurchasedDiscount = productPurchasedDiscount;
    }

    public String getProductPurchasedDiscounttype() {
        return productPurchasedDiscounttype;
    }

    public void setProductPurchasedDiscounttype(String productPurchasedDiscounttype) {
        this.productPurchasedDiscounttype = productPurchasedDiscounttype;
    }

    public String getProductPurchasedTip() {
        return productPurchasedTip;
    }

    public void setProductPurchasedTip(String productPurchasedTip) {
        this.productPurchasedTip = productPurchasedTip;
    }
}
