/*
 * Handles a failed VIP update request for one order. While the activity's counter is positive, it
 * retries one second later and lowers the counter by one, so a counter of 2 allows two more
 * attempts. At zero, the stored user is marked VIP with the selected type and order number. The
 * user is also flagged as failed to open and passed to handleVipOpened.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.util.VipTypeHelper;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

final class VipErrorConsumer<T> implements Consumer<Throwable> {
   final VipActivity activity;
   final String orderNo;

   VipErrorConsumer(VipActivity activity, String orderNo) {
      this.activity = activity;
      this.orderNo = orderNo;
   }

   @Override
   public final void accept(Throwable it) {
      VipActivity.hideLoading(this.activity);
      // try again after a second while the counter allows it
      if(VipActivity.getPayMode(this.activity) > 0) {
         VipActivity activity = this.activity;
         VipActivity.setPayMode(activity, VipActivity.getPayMode(activity) - 1);
         ((QMUITopBarLayout)this.activity.findViewCached(ViewIds.topBar)).postDelayed(new ErrorRetryTask(this), 1000L);
      } else {
         VipActivity.hideLoading(this.activity);
         UserManager userManager = UserManager.getInstance();
         User user = userManager.getCurUser();
         user.setIsVip(1);
         user.setVipType(VipTypeHelper.toVipType(VipActivity.getCurVipType(this.activity)));
         user.setOrderNo(this.orderNo);
         user.setOpenVipFaild(true);
         VipActivity.handleVipOpened(this.activity, user);
      }

   }
}
