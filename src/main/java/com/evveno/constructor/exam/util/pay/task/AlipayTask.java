/*
 * Runs one Alipay payment. The setters fill in the order string, callback and loading flag; pay
 * then calls PayTask.payV2 on a new thread and posts the status, result and memo back through the
 * activity's runOnUiThread. The fields are read only when the thread runs, so the setters must be
 * called before pay.
 */
package com.evveno.constructor.exam.util.pay.task;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.evveno.constructor.exam.util.pay.AlipayCallback;

import java.util.Map;

/**
 * 在后台线程调起支付宝支付，结果回到主线程
 */
public class AlipayTask {
    private final Activity activity;
    private String orderInfo;
    private AlipayCallback callback;
    private boolean showLoading;

    public AlipayTask(Activity activity) {
        this.activity = activity;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setCallback(AlipayCallback callback) {
        this.callback = callback;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks, so it must stay off the main thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, showLoading);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback set, the result is dropped.
                        if (callback != null) {
                            callback.onPayResult(result.get("resultStatus"), result.get("result"), result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
