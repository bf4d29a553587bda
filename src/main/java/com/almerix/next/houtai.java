/*
 * Holds shared, mutable static settings for the payment requests: service addresses, a trade
 * number, a pay method code and device description strings.
 */
package com.almerix.next;

public class houtai {
    public static String DLurl = "https://service.sipay.example/payproxy-test2";
    public static String PTurl = "https://service.sipay.example/pay-test2";
    public static String PreTradeNo = "VJ7gsaqFxcSrve2232e";//预支付交易号
    public static String PayMethod = "03";
    /**
     * The location fields have no initial value, so they stay null until other code assigns them.
     */
    public static String jingdu;//经度
    public static String weidu;//纬度
    public static String city;//城市
    public static String terminalType = "104";
    public static String bundleName = "sipay-sdk";
    public static String osType = "android";
    public static String deviceType = "phone";
    public static String Update = "https://si.sipay.example/cloudserver";//更新
}
