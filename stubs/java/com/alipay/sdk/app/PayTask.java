/*
 * Stand-in for the Alipay billing SDK's PayTask (com.alipay.sdk.app.PayTask), written for this app:
 * no payment can be made. payV2 refuses the main thread (the real call blocks) and answers unpaid,
 * resultStatus "6001" / memo "用户取消", unless a test set another status with setTestResultStatus
 * (the only way to get "9000"; "4000" is also allowed). It does not contact Alipay or show any UI.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static volatile String sTestResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the status payV2 answers next ("9000", "4000" or "6001"); null restores "6001". */
    public static void setTestResultStatus(String status) {
        if (status != null && !status.equals("9000") && !status.equals("4000") && !status.equals(CANCELLED)) {
            throw new IllegalArgumentException("Unsupported resultStatus " + status);
        }
        sTestResultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("PayTask.payV2 must not be called on the main thread");
        }
        String status = sTestResultStatus == null ? CANCELLED : sTestResultStatus;
        String memo;
        switch (status) {
            case "9000":
                memo = "";
                break;
            case "4000":
                memo = "订单支付失败";
                break;
            default:
                memo = "用户取消";
                break;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", memo);
        return result;
    }
}
