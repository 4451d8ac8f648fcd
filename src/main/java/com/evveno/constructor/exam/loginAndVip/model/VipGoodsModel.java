/*
 * Mutable holder for one VIP product entry: the app name, two keys, product name, two prices and a
 * state, all as text behind plain accessors. Three constant labels name membership tiers, and
 * nothing in the class links them to productName.
 */
package com.evveno.constructor.exam.loginAndVip.model;

public class VipGoodsModel {
    /**
     * Fixed Chinese labels for monthly, yearly and permanent membership; any match against another
     * string needs an exact equals.
     */
    public static final String MONTH_VIP = "月度会员";
    public static final String YEAR_VIP = "年度会员";
    public static final String FOREVER_VIP = "永久会员";

    private String appName;
    private String key;
    private String productKey;
    private String productName;
    /**
     * Both prices are strings with no number or currency format enforced. Any arithmetic or
     * comparison needs parsing, and the caller must handle null or non-numeric values.
     */
    private String productOriginalPrice;
    private String productPrice;
    private String productState;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
