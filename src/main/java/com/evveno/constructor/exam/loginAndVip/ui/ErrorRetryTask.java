/*
 * Delayed retry for a failed VIP update request. It resubmits the update with the same activity
 * and order number.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

final class ErrorRetryTask implements Runnable {
   final VipErrorConsumer consumer;

   ErrorRetryTask(VipErrorConsumer consumer) {
      this.consumer = consumer;
   }

   @Override
   public final void run() {
      VipActivity.submitVipUpdate(this.consumer.activity, this.consumer.orderNo);
   }
}
