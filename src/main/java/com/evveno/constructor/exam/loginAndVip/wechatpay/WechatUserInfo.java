/*
 * Holds errcode, openid and nickname from that reply as public strings.
 */
package com.evveno.constructor.exam.loginAndVip.wechatpay;

/**
 * 微信 sns/userinfo 的应答
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
