/*
 * Stand-in for the WeChat pay helper library's WechatPayTools, written for this app: no payment can
 * be made. wechatPayUnifyOrder answers on a background thread with onCallback(-2, "支付取消") (unpaid),
 * unless a test set another answer with setTestResult (0 = paid). It does not place an order with
 * WeChat, sign anything or open the WeChat app.
 */
package com.evveno.constructor.exam.loginAndVip.wechatpay;

import android.content.Context;

public final class WechatPayTools {

    private static final int CANCELLED = -2;
    private static final String CANCELLED_MSG = "支付取消";

    private static volatile int sTestCode = CANCELLED;
    private static volatile String sTestMessage = CANCELLED_MSG;

    private WechatPayTools() {
    }

    /** For tests: the answer every later wechatPayUnifyOrder gives (0 = paid, -1 = failed, -2 = cancelled). */
    public static synchronized void setTestResult(int code, String message) {
        sTestCode = code;
        sTestMessage = message;
    }

    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        if (listener == null) {
            return;
        }
        final int code;
        final String message;
        synchronized (WechatPayTools.class) {
            code = sTestCode;
            message = sTestMessage;
        }
        Thread thread = new Thread(() -> listener.onCallback(code, message), "WechatPayTools");
        thread.start();
    }
}
