/*
 * Receives the status, raw result and memo of one payment attempt.
 */
package com.evveno.constructor.exam.util.pay;

/**
 * 支付宝支付结果：status 9000 成功，6001 取消，其他为失败
 */
public interface AlipayCallback {
    void onPayResult(String status, String result, String memo);
}
