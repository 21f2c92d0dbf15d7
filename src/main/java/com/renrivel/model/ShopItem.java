/*
 * Holds one shop product as public text fields with matching getters and setters: id, name, price,
 * unit counts, description, category, timestamps and an image with its status. Every field starts
 * as the empty string, and nothing is parsed or checked, so price and unit values stay text until
 * a caller converts them.
 */
package com.renrivel.model;

public class ShopItem {

    /**
     * shopProductUnits and shopProductUnitsSold are independent; nothing keeps units sold at or
     * below units, and comparing them as strings orders "9" after "10", so numeric checks need
     * conversion first.
     */
    public String shopID = "", shopName = "", shopProductPrice = "", shopProductUnitsSold = "", shopProductUnits = "", shopProductDesc = "", shopProductCategory = "", shopProductCreatedOn = "", shopProductYUpdatedOn = "";

    /**
     * The image value and its status are set separately; changing shopProductImage leaves
     * shopProducuImageStatus as it was.
     */
    public String shopProductImage = "", shopProducuImageStatus = "";

    public String getShopID() {
        return shopID;
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopProductCategory() {
        return shopProductCategory;
    }

    public void setShopProductCategory(String shopProductCategory) {
        this.shopProductCategory = shopProductCategory;
    }

    public String getShopProductCreatedOn() {
        return shopProductCreatedOn;
    }

    public void setShopProductCreatedOn(String shopProductCreatedOn) {
        this.shopProductCreatedOn = shopProductCreatedOn;
    }

    public String getShopProductDesc() {
        return shopProductDesc;
    }

    public void setShopProductDesc(String shopProductDesc) {
        this.shopProductDesc = shopProductDesc;
    }

    public String getShopProductImage() {
        return shopProductImage;
    }

    public void setShopProductImage(String shopProductImage) {
        this.shopProductImage = shopProductImage;
    }

    /**
     * Returns "" rather than null when unset, so Double.parseDouble on it throws
     * NumberFormatException unless the empty case is checked.
     */
    public String getShopProductPrice() {
        return shopProductPrice;
    }

    public void setShopProductPrice(String shopProductPrice) {
        this.shopProductPrice = shopProductPrice;
    }

    public String getShopProductUnits() {
        return shopProductUnits;
    }

    public void setShopProductUnits(String shopProductUnits) {
        this.shopProductUnits = shopProductUnits;
    }

    public String getShopProductUnitsSold() {
        return shopProductUnitsSold;
    }

    public void setShopProductUnitsSold(String shopProductUnitsSold) {
        this.shopProductUnitsSold = shopProductUnitsSold;
    }

    public String getShopProductYUpdatedOn() {
        return shopProductYUpdatedOn;
    }

    public void setShopProductYUpdatedOn(String shopProductYUpdatedOn) {
        this.shopProductYUpdatedOn = shopProductYUpdatedOn;
    }

    public String getShopProducuImageStatus() {
        return shopProducuImageStatus;
    }

    public void setShopProducuImageStatus(String shopProducuImageStatus) {
        this.shopProducuImageStatus = shopProducuImageStatus;
    }

}
