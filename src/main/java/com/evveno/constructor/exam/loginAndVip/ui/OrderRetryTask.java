/*
 * Delayed retry for a VIP update answer whose code is not 200. It resubmits with the consumer's
 * activity and order number.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

final class OrderRetryTask implements Runnable {
   final VipOrderConsumer consumer;

   OrderRetryTask(VipOrderConsumer consumer) {
      this.consumer = consumer;
   }

   @Override
   public final void run() {
      VipActivity.submitVipUpdate(this.consumer.activity, this.consumer.orderNo);
   }
}
