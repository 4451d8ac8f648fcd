/*
 * Profile screen showing the current user's name and VIP status, with password change, VIP
 * purchase, logout and account deletion. initViews sets up the top bar, registers the
 * activity-result launcher and fills both sections from UserManager's current user. userBtnClick
 * dispatches taps by comparing the clicked view with cached views. Deletion needs confirmation,
 * then a form POST whose 200 answer logs out and closes the screen.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.util.VipTypeHelper;
import com.evveno.constructor.exam.loginAndVip.model.AdConfigModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class UserActivity extends BaseActivity {
   /**
    * Created lazily, it maps a view id to the view found for it and is filled only by
    * findCachedView.
    */
   private HashMap viewCache;
   /**
    * Set in initViews and null before that, which userBtnClick checks before launching
    * VipActivity.
    */
   private ActivityResultLauncher<Intent> resultLauncher;

   /**
    * These static bridges let the anonymous listeners and callbacks below reach the private
    * methods and the tip calls.
    */
   public static final void callDeleteAccount(final UserActivity activity) {
      activity.deleteAccount();
   }

   public static final void dismissLoadingStatic(final UserActivity activity) {
      activity.dismissTipDialog();
   }

   public static final void showTopBarTipStatic(final UserActivity activity, final View view, final String message) {
      activity.showFailTip(view, message);
   }

   public static final void callRefreshVipInfo(final UserActivity activity) {
      activity.refreshVipInfo();
   }

   /**
    * Shows a loading tip, then posts the current user's username, app id and password as form
    * fields. The answer is parsed as AdConfigModel and only its code is read, and both handlers
    * dismiss the tip first.
    */
   private final void deleteAccount() {
      showTipDialog("");
      RxHttpFormParam req = RxHttp.postForm("api/delAccount");
      UserManager userManager = UserManager.getInstance();
      User curUser = userManager.getCurUser();
      req.add("username", curUser.getUsername());
      req.add("appid", "YOUR_APP_ID");
      userManager = UserManager.getInstance();
      curUser = userManager.getCurUser();
      req.add("password", curUser.getPassword());
      ((com.rxjava.rxlife.ObservableLife) req.asClass(AdConfigModel.class).to(RxLife.to(this))).subscribe(new Consumer<AdConfigModel>() {
         @Override
         public final void accept(AdConfigModel apiModel) {
            UserActivity.dismissLoadingStatic(UserActivity.this);
            // Only code 200 counts as success; any other code and any thrown error leave the user
            // logged in and show the same failure tip under the top bar.
            if(apiModel.getCode() == 200) {
               UserManager.getInstance().logout();
               // The same UserEvent is posted on the default bus by both deletion and logout, so
               // subscribers cannot tell them apart.
               org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
               Toast toast = Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT);
               toast.show();
               UserActivity.this.finish();
            } else {
               UserActivity activity = UserActivity.this;
               QMUITopBarLayout topBar = (QMUITopBarLayout)activity.findCachedView(ViewIds.topBar);
               UserActivity.showTopBarTipStatic(activity, topBar, "注销失败，请重试");
            }
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable it) {
            UserActivity.dismissLoadingStatic(UserActivity.this);
            UserActivity activity = UserActivity.this;
            QMUITopBarLayout topBar = (QMUITopBarLayout)activity.findCachedView(ViewIds.topBar);
            UserActivity.showTopBarTipStatic(activity, topBar, "注销失败，请重试");
         }
      });
   }

   /**
    * Builds a message dialog whose title carries the deletion warnings; only the second action
    * starts deleteAccount, after dismissing the dialog.
    */
   private final void showDeleteConfirmDialog() {
      com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder<com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder> builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(context);
      builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
      builder.addAction("取消", DismissAction.INSTANCE);
      builder.addAction("注销", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
         @Override
         public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
            dialog.dismiss();
            UserActivity.callDeleteAccount(UserActivity.this);
         }
      });
      ((com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder)builder).show();
   }

   /**
    * Both name views always get the same text. Other login types show the nickname and remove the
    * password row (8 is GONE), so that row is reachable only for type "1".
    */
   private final void refreshUserInfo() {
      UserManager userManager = UserManager.getInstance();
      User user = userManager.getCurUser();
      // login type "1" shows the account name and allows changing the password
      if(Intrinsics.areEqual("1", user.getLoginType())) {
         TextView textView = (TextView)this.findCachedView(ViewIds.username);
         textView.setText(user.getUsername());
         textView = (TextView)this.findCachedView(ViewIds.nick);
         textView.setText(user.getUsername());
         RelativeLayout layout = (RelativeLayout)this.findCachedView(ViewIds.changePassword);
         layout.setVisibility(0);
      } else {
         TextView textView = (TextView)this.findCachedView(ViewIds.username);
         textView.setText(user.getNickName());
         textView = (TextView)this.findCachedView(ViewIds.nick);
         textView.setText(user.getNickName());
         RelativeLayout layout = (RelativeLayout)this.findCachedView(ViewIds.changePassword);
         layout.setVisibility(8);
      }
   }

   /**
    * Rebuilds the VIP section: isVip picks the branch and getVipType picks the type label. For a
    * VIP, type "0" shows a long-term label, an empty vipDay hides the term row, and otherwise the
    * row is shown with the day text. Non-VIPs get the purchase button and a term of "0". This
    * branch leaves limitDayLayout's visibility as it was.
    */
   private final void refreshVipInfo() {
      UserManager userManager = UserManager.getInstance();
      User user = userManager.getCurUser();
      userManager = UserManager.getInstance();
      if(userManager.isVip()) {
         TextView textView = (TextView)this.findCachedView(ViewIds.continueVip);
         textView.setVisibility(8);
         textView = (TextView)this.findCachedView(ViewIds.vipState);
         textView.setText("已开通会员");
         textView = (TextView)this.findCachedView(ViewIds.vipType);
         textView.setText(VipTypeHelper.getVipTypeName(user.getVipType()));
         if(Intrinsics.areEqual("0", user.getVipType())) {
            textView = (TextView)this.findCachedView(ViewIds.vipAvailableDays);
            textView.setText("长期");
         } else if(TextUtils.isEmpty(user.getVipDay())) {
            RelativeLayout layout = (RelativeLayout)this.findCachedView(ViewIds.limitDayLayout);
            layout.setVisibility(8);
         } else {
            RelativeLayout layout = (RelativeLayout)this.findCachedView(ViewIds.limitDayLayout);
            layout.setVisibility(0);
            textView = (TextView)this.findCachedView(ViewIds.vipAvailableDays);
            textView.setText(user.getVipDay());
         }
      } else {
         TextView textView = (TextView)this.findCachedView(ViewIds.continueVip);
         textView.setVisibility(0);
         textView = (TextView)this.findCachedView(ViewIds.vipState);
         textView.setText("未开通会员");
         textView = (TextView)this.findCachedView(ViewIds.vipType);
         textView.setText("普通用户");
         textView = (TextView)this.findCachedView(ViewIds.vipAvailableDays);
         textView.setText("0");
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.login_activity_userinfo;
   }

   @Override
   protected void initViews() {
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("个人中心");
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            UserActivity.this.finish();
         }
      });
      // The Activity Result API requires registration before the activity reaches STARTED. The
      // launcher is kept for the continueVip tap.
      this.resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
         @Override
         public final void onActivityResult(ActivityResult it) {
            // -1 is RESULT_OK; a cancelled purchase leaves the VIP section unchanged.
            if(it.getResultCode() == -1) {
               UserActivity.callRefreshVipInfo(UserActivity.this);
            }

         }
      });
      // Both sections are filled once here; afterwards only the VIP section is refreshed, after a
      // successful VipActivity result.
      this.refreshUserInfo();
      this.refreshVipInfo();
   }

   // looks up a view once and keeps it (null included) for later calls
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = (View)this.viewCache.get(id);
      // A stored null reads back as null, so an id with no view is looked up again on every call.
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Identifies the tapped view by comparing it with each cached view in turn; a view matching
    * none of them is ignored.
    */
   public final void userBtnClick(View view) {
      if (Intrinsics.areEqual(view, this.findCachedView(ViewIds.changePassword))) {
         org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
      } else if (Intrinsics.areEqual(view, this.findCachedView(ViewIds.continueVip))) {
         ActivityResultLauncher<Intent> resultLauncher = this.resultLauncher;
         // Null only before initViews has run, in which case the tap does nothing.
         if (resultLauncher != null) {
            resultLauncher.launch(new Intent(this, VipActivity.class));
         }
      } else if (Intrinsics.areEqual(view, this.findCachedView(ViewIds.logout))) {
         // Unlike deletion, logout sends no request: it clears the session locally, posts the same
         // UserEvent and closes the screen.
         UserManager.getInstance().logout();
         org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
         Toast toast = Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT);
         toast.show();
         this.finish();
      } else if (Intrinsics.areEqual(view, this.findCachedView(ViewIds.deleteAccount))) {
         this.showDeleteConfirmDialog();
      }
   }
}
