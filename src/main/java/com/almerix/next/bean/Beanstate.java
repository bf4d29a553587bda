/*
 * Mutable snapshot of one payment's trade state, reached only through plain getters and setters
 * that store values unchanged. The trade number, trade state and business number are Strings. The
 * times, channel code, channel trade number and error fields are typed Object, so any type fits
 * and readers must cast to whatever type the producer stored. Every field starts as null except
 * the boolean, which starts as false.
 */
package com.almerix.next.bean;

public class Beanstate {
    private String tradeNo;//	支付订单号
    /**
     * Typed Object like the other time field, so no date format is enforced here.
     */
    private Object timeRequest;//	上次请求的时间
    private Object timeEnd;//	支付完成时间
    private String tradeState;//	交易状态
    private String bizNo;//	业务流水号码
    /**
     * Typed Object here, while the other order holder keeps its channel code as a String, so
     * copying between them needs a cast or conversion.
     */
    private Object channelCode;
    private Object channelTradeNo;//	渠道交易流水号
    private Object errCode;//	支付渠道错误码
    private Object errCodeDes;//	支付渠道错误码描述
    /**
     * Starts false, so a fresh instance reads as not yet redirected until a caller sets it.
     */
    private boolean sucRedirect;//	支付成功同步是否跳转过

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Object getTimeRequest() {
        return timeRequest;
    }

    public void setTimeRequest(Object timeRequest) {
        this.timeRequest = timeRequest;
    }

    public Object getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Object timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getTradeState() {
        return tradeState;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public Object getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(Object channelCode) {
        this.channelCode = channelCode;
    }

    public Object getChannelTradeNo() {
        return channelTradeNo;
    }

    public void setChannelTradeNo(Object channelTradeNo) {
        this.channelTradeNo = channelTradeNo;
    }

    public Object getErrCode() {
        return errCode;
    }

    public void setErrCode(Object errCode) {
        this.errCode = errCode;
    }

    public Object getErrCodeDes() {
        return errCodeDes;
    }

    public void setErrCodeDes(Object errCodeDes) {
        this.errCodeDes = errCodeDes;
    }

    public boolean isSucRedirect() {
        return sucRedirect;
    }

    public void setSucRedirect(boolean sucRedirect) {
        this.sucRedirect = sucRedirect;
    }
}
