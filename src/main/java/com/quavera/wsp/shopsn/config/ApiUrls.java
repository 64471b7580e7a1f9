/*
 * Builds endpoint URLs from the shop.url system property, which is read once when the class loads.
 * The property must therefore be set before first use, or localhost:8080 is used.
 */
package com.quavera.wsp.shopsn.config;

/**
 * 接口地址; 服务器由系统属性 shop.url 指定
 */
public class ApiUrls {
    public static final String host = System.getProperty("shop.url", "http://localhost:8080");
    public static final String baseUrl = host + "/wap/";
    public static final String paymentUrl = host + "/v2/ecapi.payment.pay";
    public static final String versionCheckUrl = host + "/v2/ecapi.version.check";
}
