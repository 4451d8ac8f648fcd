/*
 * Handles the server's answer to a VIP update request for one order. A 200 answer yields the
 * server's user object. Other codes retry through OrderRetryTask one second later while the
 * activity's counter is above zero, and each retry lowers it by one. At zero, the locally stored
 * user is marked VIP instead, and either way the resulting user goes to handleVipOpened.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.util.VipTypeHelper;
import com.evveno.constructor.exam.loginAndVip.model.ApiModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

final class VipOrderConsumer<T> implements Consumer<ApiModel> {
   final VipActivity activity;
   final String orderNo;

   VipOrderConsumer(VipActivity activity, String orderNo) {
      this.activity = activity;
      this.orderNo = orderNo;
   }

   @Override
   public final void accept(ApiModel apiModel) {
      VipActivity.hideLoading(this.activity);
      User user;
      if(apiModel.getCode() == 200) {
         user = apiModel.getObj();
         UserManager userManager = UserManager.getInstance();
         User curUser = userManager.getCurUser();
         // Copies the locally stored password onto the returned user, so the object passed on
         // below keeps it.
         user.setPassword(curUser.getPassword());
      } else {
         // try again after a second while the counter allows it
         if(VipActivity.getPayMode(this.activity) > 0) {
            VipActivity activity = this.activity;
            VipActivity.setPayMode(activity, VipActivity.getPayMode(activity) - 1);
            ((QMUITopBarLayout)this.activity.findViewCached(ViewIds.topBar)).postDelayed(new OrderRetryTask(this), 1000L);
            // Returning here skips handleVipOpened until a retry produces an answer.
            return;
         }

         // give up: mark the local user as VIP and flag the failed sync
         VipActivity.hideLoading(this.activity);
         UserManager userManager = UserManager.getInstance();
         user = userManager.getCurUser();
         user.setIsVip(1);
         user.setVipType(VipTypeHelper.toVipType(VipActivity.getCurVipType(this.activity)));
         user.setOrderNo(this.orderNo);
         user.setOpenVipFaild(true);
      }

      VipActivity.handleVipOpened(this.activity, user);
   }
}
