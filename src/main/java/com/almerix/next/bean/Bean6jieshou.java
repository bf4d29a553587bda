package com.almerix.next.bean;

/**
 * Answer of POST pay/ for WeChat (callApp: the data WeChat's pay request needs) and for the web
 * pay (payUrl); tradeNo is the order polled afterwards.
 */
public class Bean6jieshou {
    private String tradeNo;
    private String payUrl;
    private CallAppBean callApp;

    public String getTradeNo() {
        return tradeNo;
    }

    public Object getPayUrl() {
        return payUrl;
    }

    public CallAppBean getCallApp() {
        return callApp;
    }

    public static class CallAppBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
