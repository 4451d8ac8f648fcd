package com.evveno.constructor.exam.loginAndVip.wechatpay;

/**
 * 微信支付结果：code 0 成功，-1 失败，-2 取消
 */
public interface OnRequestListener {
    void onCallback(int code, String message);
}
