/*
 * Receives the payment request result and reposts its code and message as a PayCallbackTask on the
 * UI thread, where the handler touches views.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.evveno.constructor.exam.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayListener implements OnRequestListener {
   final String orderNo;
   final VipActivity activity;

   WechatPayListener(VipActivity activity, String orderNo) {
      this.activity = activity;
      this.orderNo = orderNo;
   }

   @Override
   public final void onCallback(int code, String message) {
      this.activity.runOnUiThread(new PayCallbackTask(this, code, message));
   }
}
