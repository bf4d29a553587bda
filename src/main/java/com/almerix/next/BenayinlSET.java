package com.almerix.next;

/**
 * The "yinl" gateway form, as the pay answer gives it and as JSON for the page's dd(url, json):
 * each field is one form field.
 */
public class BenayinlSET {
    private String bizType;
    private String txnSubType;
    private String orderId;
    private String backUrl;
    private String txnType;
    private String channelType;
    private String frontUrl;
    private String certId;
    private String encoding;
    private String version;
    private String accessType;
    private String txnTime;
    private String merId;
    private String payTimeout;
    private String currencyCode;
    private String signMethod;
    private String txnAmt;
    private String signature;

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setTxnSubType(String txnSubType) {
        this.txnSubType = txnSubType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setPayTimeout(String payTimeout) {
        this.payTimeout = payTimeout;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setSignMethod(String signMethod) {
        this.signMethod = signMethod;
    }

    public void setTxnAmt(String txnAmt) {
        this.txnAmt = txnAmt;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBizType() {
        return bizType;
    }

    public String getTxnSubType() {
        return txnSubType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public String getCertId() {
        return certId;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getVersion() {
        return version;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public String getMerId() {
        return merId;
    }

    public String getPayTimeout() {
        return payTimeout;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public String getTxnAmt() {
        return txnAmt;
    }

    public String getSignature() {
        return signature;
    }
}
