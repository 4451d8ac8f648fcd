/*
 * Plain public fields whose names match the answer's JSON keys.
 */
package com.evveno.constructor.exam.loginAndVip.wechatpay;

/**
 * 微信 oauth2/access_token 的应答
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
    public String errcode;
}
