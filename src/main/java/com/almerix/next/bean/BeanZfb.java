package com.almerix.next.bean;

/**
 * Answer of POST pay/ for Alipay: callApp is the order string handed to the Alipay SDK.
 */
public class BeanZfb {
    private String callApp;

    public String getCallApp() {
        return callApp;
    }
}
