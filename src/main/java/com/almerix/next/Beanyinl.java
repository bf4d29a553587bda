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

    /** The form as the answer gives it; the page is handed the same fields. */
    public static class CallFormBean extends BenayinlSET {
    }
}
