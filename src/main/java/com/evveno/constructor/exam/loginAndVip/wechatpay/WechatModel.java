/*
 * Immutable set of order fields for one WeChat payment: trade number, price, description, package
 * name and notify URL. All are strings fixed at construction.
 */
package com.evveno.constructor.exam.loginAndVip.wechatpay;

/**
 * 微信统一下单参数
 */
public class WechatModel {
    public final String outTradeNo;
    public final String price; // 单位：分
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    public WechatModel(String outTradeNo, String price, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
