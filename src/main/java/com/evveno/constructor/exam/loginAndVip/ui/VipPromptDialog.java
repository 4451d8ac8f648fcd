/*
 * Asks non-members to buy membership or watch an ad. showIfNeeded calls onVipActive at once for
 * members and otherwise shows this dialog; the ad button, unless hidden, calls onAdShown and
 * records AdRecord.lastShowAdTime, while the buy button opens VipActivity for logged-in users and
 * RegisterActivity for others. Every button dismisses the dialog.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ad.AdRecord;
import com.evveno.constructor.exam.manager.UserManager;

/**
 * 会员开通提示布局
 */
public class VipPromptDialog extends android.app.Dialog {

  private final boolean hideAdButton;
  /**
   * May be null; onShowAdClick then skips the call.
   */
  public VipDialogCallback callback;

  public VipPromptDialog(android.content.Context context, VipDialogCallback callback, boolean hideAdButton) {
    super(context, R.style.CustomDialog);
    this.callback = callback;
    this.hideAdButton = hideAdButton;
  }

  private android.widget.ImageView buyButton, showAdButton, closeButton;

  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_dialog_vip);
    // Neither a tap outside nor back closes it, so the user has to choose one of the three
    // buttons.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    initViews();
    bindListeners();
  }

  private void bindListeners() {
    showAdButton.setOnClickListener(view -> onShowAdClick(view));
    buyButton.setOnClickListener(view -> onBuyClick(view));
    closeButton.setOnClickListener(view -> onCloseClick(view));
  }


  private void initViews() {
    buyButton = findViewById(R.id.buy);
    showAdButton = findViewById(R.id.showAd);
    closeButton = findViewById(R.id.close);
    showAdButton.setVisibility(hideAdButton ? android.view.View.GONE : android.view.View.VISIBLE);
  }

  private void onShowAdClick(android.view.View v){
    // The callback runs before the timestamp is set and before the dialog is dismissed.
    if(callback!=null)callback.onAdShown();
    AdRecord.lastShowAdTime = System.currentTimeMillis();
    dismiss();
  }

  private void onBuyClick(android.view.View v){
    if(com.evveno.constructor.exam.manager.UserManager.getInstance().isLogin()){
      getContext().startActivity(new android.content.Intent(
              getContext(), VipActivity.class
      ));
    }else{
      RegisterActivity.launch(getContext(), true);
    }
    dismiss();
  }

  private void onCloseClick(android.view.View v){
    dismiss();
  }

  //非会员时显示提示弹窗，会员直接回调

  public static void showIfNeeded(android.content.Context context, VipDialogCallback callback, boolean hideAdButton) {
    if(UserManager.getInstance().isVip()){
      callback.onVipActive();
    }else{
      new VipPromptDialog(context, callback, hideAdButton).show();
    }
  }
}
