package com.almerix.next.bean;

/**
 * Answer of POST pay/ for the "gs" bank gateway: the gateway URL and the form posted to it;
 * tradeNo is the order polled afterwards.
 */
public class Beangs {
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
        private String interfaceName;
        private String interfaceVersion;
        private String tranData;
        private String merSignMsg;
        private String merCert;
        private String clientType;

        public String getInterfaceName() {
            return interfaceName;
        }

        public String getInterfaceVersion() {
            return interfaceVersion;
        }

        public String getTranData() {
            return tranData;
        }

        public String getMerSignMsg() {
            return merSignMsg;
        }

        public String getMerCert() {
            return merCert;
        }

        public String getClientType() {
            return clientType;
        }
    }
}
