/*
 * Carries a payment result onto the UI thread and branches on its code. Code 0 starts the VIP
 * update for the order. Any other code stops the loading indicator and shows the message under the
 * top bar.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.evveno.constructor.exam.ViewIds;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

final class PayCallbackTask implements Runnable {
   final WechatPayListener listener;
   final int code;
   final String message;

   PayCallbackTask(WechatPayListener listener, int code, String message) {
      this.listener = listener;
      this.code = code;
      this.message = message;
   }

   @Override
   public final void run() {
      if(this.code == 0) {
         VipActivity.submitVipUpdate(this.listener.activity, this.listener.orderNo);
      } else {
         VipActivity.hideLoading(this.listener.activity);
         VipActivity activity = this.listener.activity;
         VipActivity.showTopBarTip(activity, (QMUITopBarLayout)activity.findViewCached(ViewIds.topBar), this.message);
      }

   }
}
