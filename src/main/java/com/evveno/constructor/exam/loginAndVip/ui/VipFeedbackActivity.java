/*
 * Collects a text report, a contact and up to three screenshots about a failed membership
 * purchase, then posts them as a form. The send button checks login, content and contact, then
 * uploadImagesThenSubmit uploads any picked images and hands the returned URLs to submitContact,
 * which sends the request and finishes the activity on a 200 code. Picked paths live in
 * imagePaths: the picker callback appends to it, the delete buttons shrink it, and
 * refreshImageViews mirrors it into three thumbnail slots. A wait dialog opened before uploading
 * is dismissed on every outcome of the upload and the request. Views are looked up through
 * findCachedView and reused.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.evveno.constructor.exam.R;

/**
 * 会员开通失败反馈
 */
public final class VipFeedbackActivity extends com.evveno.constructor.exam.base.BaseActivity {
  /**
   * Local paths of picked screenshots in display order; slot n shows index n-1, and a delete
   * shifts later entries down.
   */
  private final java.util.ArrayList<java.lang.String> imagePaths = new java.util.ArrayList();
  /**
   * Registered in initViews with the media picker contract and launched from feedBtnClick with the
   * number of free slots.
   */
  private
  /**
   * 图片选择
   */
  androidx.activity.result.ActivityResultLauncher<com.doris.media.picker.model.MediaPickerParameter> pickerLauncher;

  @java.lang.Override
  protected int getLayoutId() {
    return R.layout.login_activity_vipfeedback;
  }

  /**
   * Adds a back button, a send icon and a text send button to the top bar; the text button clicks
   * the icon through its R.id.top_bar_right_image id, so both go through the same checks.
   */
  @java.lang.Override
  protected void initViews() {
    ((com.qmuiteam.qmui.widget.QMUITopBarLayout) findCachedView(com.evveno.constructor.exam.ViewIds.topBar)).setTitle("会员开通失败反馈");
    ((com.qmuiteam.qmui.widget.QMUITopBarLayout) findCachedView(com.evveno.constructor.exam.ViewIds.topBar)).addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image).setOnClickListener(new android.view.View.OnClickListener() {
      @java.lang.Override
      public final void onClick(android.view.View it) {
        com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.finish();
      }
    });
    addBackWord((com.qmuiteam.qmui.widget.QMUITopBarLayout) findCachedView(com.evveno.constructor.exam.ViewIds.topBar));
    ((com.qmuiteam.qmui.widget.QMUITopBarLayout) findCachedView(com.evveno.constructor.exam.ViewIds.topBar)).addRightImageButton(R.mipmap.login_vip_feedback_send, R.id.top_bar_right_image).setOnClickListener(new android.view.View.OnClickListener() {
      @java.lang.Override
      public final void onClick(android.view.View it) {
        // Checks run in the order login, content, contact; the first failure shows a tip and
        // returns, so nothing is uploaded until all three pass.
        if (!com.evveno.constructor.exam.manager.UserManager.getInstance().isLogin()) {
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.showTipFor((com.qmuiteam.qmui.widget.QMUITopBarLayout) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.topBar), "您还未登录哦");
          return;
        }
        android.widget.EditText content = (android.widget.EditText) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.content);
        // TextUtils.isEmpty only rejects zero length, so content made only of spaces passes.
        if (android.text.TextUtils.isEmpty(content.getText().toString())) {
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.showTipFor((com.qmuiteam.qmui.widget.QMUITopBarLayout) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.topBar), "请输入反馈内容");
          return;
        }
        android.widget.EditText contact = (android.widget.EditText) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.contact);
        if (android.text.TextUtils.isEmpty(contact.getText().toString())) {
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.showTipFor((com.qmuiteam.qmui.widget.QMUITopBarLayout) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.topBar), "请输入联系方式");
          return;
        }
        com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.uploadImagesThenSubmit();
      }
    });
    ((com.qmuiteam.qmui.widget.QMUITopBarLayout) findCachedView(com.evveno.constructor.exam.ViewIds.topBar)).addRightTextButton("提交", R.id.top_bar_right_text).setOnClickListener(it -> findViewById(R.id.top_bar_right_image).performClick());
    // AndroidX requires registerForActivityResult to be called before the activity is STARTED, so
    // this call has to stay on the setup path and cannot move into a click handler.
    androidx.activity.result.ActivityResultLauncher<com.doris.media.picker.model.MediaPickerParameter> launcher = registerForActivityResult(new com.doris.media.picker.result.contract.MediaPickerContract(), new androidx.activity.result.ActivityResultCallback<com.doris.media.picker.result.MediaPickerResult>() {
      @java.lang.Override
      public final void onActivityResult(com.doris.media.picker.result.MediaPickerResult mediaPickerResult) {
        // A cancelled pick (isPicker false) leaves the list and thumbnails untouched; otherwise
        // the new paths are appended after the existing ones.
        if (mediaPickerResult.isPicker()) {
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.imagePaths.addAll(mediaPickerResult.getPathData());
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.refreshImageViews();
        }
      }
    });
    pickerLauncher = launcher;
  }

  /**
   * 刷新图片显示
   */
  private final void refreshImageViews() {
    // Shows one slot per path, up to three. For example, two paths make img1Layout and img2Layout
    // visible, load paths 0 and 1 into them with Glide, and hide img3Layout. Counts above three go
    // to default and leave the views as they were.
    int imageCount = imagePaths.size();
    switch (imageCount) {
      case 0:
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img1Layout)).setVisibility(android.view.View.GONE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img2Layout)).setVisibility(android.view.View.GONE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img3Layout)).setVisibility(android.view.View.GONE);
        break;
      case 1:
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img1Layout)).setVisibility(android.view.View.VISIBLE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img2Layout)).setVisibility(android.view.View.GONE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img3Layout)).setVisibility(android.view.View.GONE);
        com.bumptech.glide.Glide.with(this).load(imagePaths.get(0)).into(((android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.img1)));
        break;
      case 2:
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img1Layout)).setVisibility(android.view.View.VISIBLE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img2Layout)).setVisibility(android.view.View.VISIBLE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img3Layout)).setVisibility(android.view.View.GONE);
        com.bumptech.glide.Glide.with(this).load(imagePaths.get(0)).into(((android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.img1)));
        com.bumptech.glide.Glide.with(this).load(imagePaths.get(1)).into(((android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.img2)));
        break;
      case 3:
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img1Layout)).setVisibility(android.view.View.VISIBLE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img2Layout)).setVisibility(android.view.View.VISIBLE);
        ((android.widget.RelativeLayout) findCachedView(com.evveno.constructor.exam.ViewIds.img3Layout)).setVisibility(android.view.View.VISIBLE);
        com.bumptech.glide.Glide.with(this).load(imagePaths.get(0)).into(((android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.img1)));
        com.bumptech.glide.Glide.with(this).load(imagePaths.get(1)).into(((android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.img2)));
        com.bumptech.glide.Glide.with(this).load(imagePaths.get(2)).into(((android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.img3)));
        break;
      default:
        break;
    }
  }

  /**
   * Wrapper over the base class's showFailTip, called from the inner listeners.
   */
  private void showTipFor(android.view.View view, java.lang.String tip) {
    showFailTip(view, tip);
  }

  /**
   * Finds out which button was clicked by comparing the clicked view with the cached add and
   * delete views.
   */
  public final void feedBtnClick(android.view.View v) {
    if (java.util.Objects.equals(v, (android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.addImage))) {
      // With three paths the picker is not opened. Otherwise it is asked for at most 3 - size
      // images; for example, one path already picked leaves room for two.
      if (imagePaths.size() == 3) {
        showFailTip((com.qmuiteam.qmui.widget.QMUITopBarLayout) findCachedView(com.evveno.constructor.exam.ViewIds.topBar), "最多上传3张截图哦");
        return;
      }
      pickerLauncher.launch(new com.doris.media.picker.model.MediaPickerParameter().max(3 - imagePaths.size()).requestCode(1));
    } else if (java.util.Objects.equals(v, (android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.deleteImg1))) {
      // Removing index 0 shifts the rest left, so [a,b,c] becomes [b,c] and the refresh draws b in
      // slot 1 and c in slot 2.
      imagePaths.remove(0);
      refreshImageViews();
    } else if (java.util.Objects.equals(v, (android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.deleteImg2))) {
      imagePaths.remove(1);
      refreshImageViews();
    } else if (java.util.Objects.equals(v, (android.widget.ImageView) findCachedView(com.evveno.constructor.exam.ViewIds.deleteImg3))) {
      imagePaths.remove(2);
      refreshImageViews();
    }
  }

  private final void uploadImagesThenSubmit() {
    // The wait dialog stays up through the upload and the request; every failure or success branch
    // below and in submitContact dismisses it.
    showTipDialog("请稍后...");
    if (imagePaths.size() > 0) {
      com.evveno.constructor.exam.storage.oss.OssManager.getInstance().uploadFiles(imagePaths, new com.evveno.constructor.exam.storage.oss.Callback<java.util.List<java.lang.String>>() {
        @java.lang.Override
        public final void onResult(java.util.List<java.lang.String> paths) {
          // A null list from the upload callback means the upload failed: no form is sent and an
          // upload error tip is shown.
          if (paths != null) {
            com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.submitContact(paths);
          } else {
            com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.dismissTipDialog();
            com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.showTipFor(((com.qmuiteam.qmui.widget.QMUITopBarLayout) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.topBar)), "图片上传失败");
          }
        }
      });
    } else {
      // With no images the upload is skipped and the form is sent with an empty imgs field.
      submitContact(null);
    }
  }

  /**
   * @param urls 图片链接，提交时用逗号拼接，可以为空
   */
  private final void submitContact(java.util.List<java.lang.String> urls) {
    // Joins the URLs with commas and puts none after the last one: [u1,u2,u3] gives "u1,u2,u3". A
    // null or empty list leaves the empty string.
    java.lang.String imgs = "";
    if (urls != null && (!urls.isEmpty())) {
      int index = 0;
      for (java.lang.String url : urls) {
        imgs = imgs + (index < (urls.size() - 1) ? url + "," : url);
        index++;
      }
    }
    // Form fields: app name and package, account, the two text inputs, and the joined image URLs.
    rxhttp.wrapper.param.RxHttpFormParam request = rxhttp.wrapper.param.RxHttp.postForm("api/saveContact");
    request.add("appName", getString(R.string.app_name));
    request.add("packageName", com.evveno.constructor.exam.App.getContext().getPackageName());
    com.evveno.constructor.exam.manager.UserManager userManager = com.evveno.constructor.exam.manager.UserManager.getInstance();
    // Expects a logged-in user; the isLogin check in the send handler is what guards this.
    com.evveno.constructor.exam.loginAndVip.model.User user = userManager.getCurUser();
    request.add("accountName", user.getUsername());
    android.widget.EditText content = (android.widget.EditText) findCachedView(com.evveno.constructor.exam.ViewIds.content);
    request.add("content", content.getText().toString());
    android.widget.EditText contact = (android.widget.EditText) findCachedView(com.evveno.constructor.exam.ViewIds.contact);
    request.add("contact", contact.getText().toString());
    request.add("imgs", imgs);
    // The response is parsed as VipConfigModel and only its code is read. RxLife ties the
    // subscription to this activity's lifecycle, so its callbacks stop once the activity is
    // destroyed.
    com.rxjava.rxlife.ObservableLife lifeObservable = request.asClass(com.evveno.constructor.exam.loginAndVip.model.VipConfigModel.class).to(com.rxjava.rxlife.RxLife.to(this));
    lifeObservable.subscribe(new io.reactivex.rxjava3.functions.Consumer<com.evveno.constructor.exam.loginAndVip.model.VipConfigModel>() {
      @java.lang.Override
      public final void accept(com.evveno.constructor.exam.loginAndVip.model.VipConfigModel apiModel) {
        // Code 200 means accepted: show a toast and close. Any other code keeps the form open with
        // its input so the user can try again.
        if (apiModel.getCode() == 200) {
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.dismissTipDialog();
          android.widget.Toast it = android.widget.Toast.makeText(com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this, "提交成功", android.widget.Toast.LENGTH_SHORT);
          it.show();
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.finish();
        } else {
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.dismissTipDialog();
          com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.showTipFor(((com.qmuiteam.qmui.widget.QMUITopBarLayout) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.topBar)), "提交失败，请稍后再试");
        }
      }
    }, new io.reactivex.rxjava3.functions.Consumer<java.lang.Throwable>() {
      @java.lang.Override
      public final void accept(java.lang.Throwable ex) {
        // Network or parse errors take the same path as a non-200 code.
        com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.dismissTipDialog();
        com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.showTipFor(((com.qmuiteam.qmui.widget.QMUITopBarLayout) com.evveno.constructor.exam.loginAndVip.ui.VipFeedbackActivity.this.findCachedView(com.evveno.constructor.exam.ViewIds.topBar)), "提交失败，请稍后再试");
      }
    });
  }

  /**
   * Map from view id to looked-up View, created on first use.
   */
  private java.util.HashMap viewCache;

  /**
   * Looks a view up once and reuses it. A null result is stored, but because a null hit triggers
   * findViewById again, it is looked up again on the next call.
   */
  public android.view.View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new java.util.HashMap();
    }
    android.view.View view = (android.view.View) viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
}
