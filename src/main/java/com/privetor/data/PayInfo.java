/*
 * Holds one payment order as plain text fields. The payment flow reads them through getters, and
 * the setters write them with no validation. Money figures, dates and counts are all strings, so
 * every comparison or sum is left to the caller.
 */
package com.privetor.data;

/**
 * A payment order as the pay endpoint returns it, with the order number the payment uses.
 */
public class PayInfo {
    public String id;
    public String content;
    /**
     * active is a string, not a boolean, so callers test its text, not its truth.
     */
    public String active;
    public String productName;
    public String productDesc;
    /**
     * amount, baseFee and discount are separate strings. This class neither derives one from the
     * others nor checks that they agree, so a caller computing a total must parse each and handle
     * null.
     */
    public String amount;
    public String baseFee;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    public String createTime;
    public String deviceNum;
    public String discount;
    /**
     * month is text as well, and no range is checked.
     */
    public String month;
    public String tariffCode;
    /**
     * Kept apart from id; nothing here ties the two values together.
     */
    public String orderNumber;
    public String alipayCallback;
    public String bottomTip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(String baseFee) {
        this.baseFee = baseFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAlipayCallback() {
        return alipayCallback;
    }

    public void setAlipayCallback(String alipayCallback) {
        this.alipayCallback = alipayCallback;
    }

    public String getBottomTip() {
        return bottomTip;
    }

    public void setBottomTip(String bottomTip) {
        this.bottomTip = bottomTip;
    }
}
