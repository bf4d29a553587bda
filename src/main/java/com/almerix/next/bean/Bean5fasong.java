/*
 * Plain mutable holder for four order fields: pay method, terminal type, channel code and
 * pre-trade number, each exposed through a getter and setter that store the value as given, with
 * no checks.
 */
package com.almerix.next.bean;

/**
 * order参数，存放plain object
 */

public class Bean5fasong {
    private String payMethod;//	支付方式
    private String terminalType;//	终端类型
    private String channelCode;//	支付渠道code
    /**
     * Stays null until set, like the other three fields, since nothing here supplies defaults.
     */
    private String preTradeNo;//	预支付交易流水号码

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getPreTradeNo() {
        return preTradeNo;
    }

    public void setPreTradeNo(String preTradeNo) {
        this.preTradeNo = preTradeNo;
    }
}
