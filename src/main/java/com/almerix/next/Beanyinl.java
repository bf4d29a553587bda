package com.almerix.next;

/**
 * Answer of POST pay/ for the "yinl" bank gateway: the gateway URL, the form posted to it, and
 * the order (tradeNo) polled afterwards.
 */
public class Beanyinl {
    private String tradeNo;
    private String payUrl;
    private CallFormBean callForm;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public CallFormBean getCallForm() {
        return callForm;
    }

    public static class CallFormBean {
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
}
