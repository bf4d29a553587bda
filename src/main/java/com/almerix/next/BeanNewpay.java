/*
 * Holds a pre-order payment response: trade identifiers, state, amount, start time, an expiry
 * count and a list of payment channels, each described by a nested ChannelsBean. The class only
 * stores values through getters and setters and applies no checks of its own.
 */
package com.almerix.next;

import java.util.List;

public class BeanNewpay {


    /**
     * subject : 标题
     * preTradeNo : 平台预下单交易号
     * tradeState : TO_BE_PAID
     * bizNo : 凭证号
     * billAmount : 融入通账单金额
     * timeStart : 交易开始时间UTC时间戳
     * expires_in : 600
     * channels : [{"channelCode":"WXPAY","channelName":"微信支付","channelTags":"","channelLabel":"扫一扫付钱更便捷","showNo":"01","payer":"","iconUrl":"..."}]
     */

    private String subject;
    /**
     * Platform pre-order trade number, stored as plain text with no format check.
     */
    private String preTradeNo;
    private String tradeState;
    private String bizNo;
    /**
     * The amount is kept as a String, so any numeric parsing or rounding is left to the caller.
     */
    private String billAmount;
    /**
     * Described as a UTC timestamp but typed String, so it must be converted before any time
     * arithmetic.
     */
    private String timeStart;
    /**
     * The underscored name matches the expires_in key in the sample above. Being an int, it reads
     * 0 when never set, while the String fields stay null.
     */
    private int expires_in;
    /**
     * Null until set, so code iterating the channels must handle both null and an empty list.
     */
    private List<ChannelsBean> channels;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPreTradeNo() {
        return preTradeNo;
    }

    public void setPreTradeNo(String preTradeNo) {
        this.preTradeNo = preTradeNo;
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

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public List<ChannelsBean> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelsBean> channels) {
        this.channels = channels;
    }

    /**
     * One selectable payment channel entry within channels, holding the keys shown in the sample
     * below.
     */
    public static class ChannelsBean {
        /**
         * channelCode : WXPAY
         * channelName : 微信支付
         * channelTags :
         * channelLabel : 扫一扫付钱更便捷
         * showNo : 01
         * payer :
         * iconUrl : 图标地址
         */

        private String channelCode;
        private String channelName;
        /**
         * channelTags, channelLabel and payer are typed Object, so whatever value is supplied is
         * kept as-is. Callers must check the runtime type before using them.
         */
        private Object channelTags;
        private Object channelLabel;
        /**
         * Kept as a String so a value such as "01" keeps its leading zero.
         */
        private String showNo;
        private Object payer;
        private String iconUrl;

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public Object getChannelTags() {
            return channelTags;
        }

        public void setChannelTags(Object channelTags) {
            this.channelTags = channelTags;
        }

        public Object getChannelLabel() {
            return channelLabel;
        }

        public void setChannelLabel(Object channelLabel) {
            this.channelLabel = channelLabel;
        }

        public String getShowNo() {
            return showNo;
        }

        public void setShowNo(String showNo) {
            this.showNo = showNo;
        }

        public Object getPayer() {
            return payer;
        }

        public void setPayer(Object payer) {
            this.payer = payer;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}
