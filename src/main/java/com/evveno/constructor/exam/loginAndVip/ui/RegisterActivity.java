/*
 * Runs a sign-up screen whose main path reads the account, password and confirmation fields,
 * checks them, posts a hashed password to api/doRegister and, on success, saves the returned user,
 * broadcasts a UserEvent and closes. A second path chains WeChat calls: an authorization code
 * becomes an access token, then user info, then a registration that uses the openid as both
 * username and password source; if that account already exists, it falls back to a password login
 * with the openid. Each successful path opens VipActivity when the screen was started with isBuy
 * set and the user is not VIP. All clicks arrive at registerBtnClick, which picks an action by
 * comparing view identity. Views come from a lazily filled id-to-view cache.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.util.PasswordHasher;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.util.WechatLoginHelper;
import com.evveno.constructor.exam.loginAndVip.model.ApiModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.model.UserEvent;
import com.evveno.constructor.exam.loginAndVip.wechatpay.WechatLoginModel;
import com.evveno.constructor.exam.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;

/**
 * Each network call subscribes through RxLife.to(this), which ties the subscription to this
 * activity's lifecycle.
 */
public final class RegisterActivity extends BaseActivity {
    /**
     * Shared entry point; its private constructor makes this field the only Launcher instance.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Looks up each id with findViewById once and then serves it from viewCache. A lookup that
     * returns null is also stored, but get then yields null again, so a missing id is searched
     * every time.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * A null context is ignored. Otherwise isBuy goes into the Intent under the "isBuy" key,
         * which initViews reads back.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    /**
     * Stays false until initViews copies the launch extra. Callbacks read it only after a network
     * reply, so they see the copied value.
     */
    private boolean isBuy;


    /**
     * Static reader for isBuy that the anonymous callbacks below use to reach the field.
     */
    public static final boolean access$getIsBuy(RegisterActivity activity) {
        return activity.isBuy;
    }

    /**
     * Second step of the WeChat chain. The tip dialog opened in requestWechatAccessToken stays
     * visible on success, because registerWechatAccount or the login fallback closes it later.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.to(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<WechatUserInfo>() {

            @Override
            public final void accept(WechatUserInfo wechatUserInfo) {
                String errcode = wechatUserInfo.errcode;
                // A null or empty errcode counts as success. Only a non-empty code stops the chain
                // with a failure tip.
                if (errcode != null) {
                    if (errcode.length() != 0) {
                        dismissTipDialog();
                        showFailTip(findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
                        return;
                    }
                }
                registerWechatAccount(wechatUserInfo);
            }

        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {

            @Override
            public final void accept(Throwable th) {
                dismissTipDialog();
                showFailTip(findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
            }
        });
    }

    /**
     * Reached only from the WeChat fallback when registration reports that the account exists. It
     * opens no dialog of its own and relies on the one still shown from requestWechatAccessToken,
     * which each branch here dismisses.
     */
    private final void loginWithPassword(String account, String password) {
        // Hashes the same way as the registration methods, so the server receives the password in
        // the form it stored.
        final String hashedPassword = PasswordHasher.hash(password);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", hashedPassword);
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.to(this))).subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                dismissTipDialog();
                // Code 200 is success. Any other code shows the server message, or a generic
                // network tip when that message is empty.
                if (apiModel.getCode() == 200) {
                    Toast makeText = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    makeText.show();
                    User obj = apiModel.getObj();
                    // The saved User carries the hash, not the plain password.
                    obj.setPassword(hashedPassword);
                    UserManager.getInstance().saveUser(obj);
                    EventBus.getDefault().post(new UserEvent());
                    // VIP check runs before finish so the purchase screen opens on top of the
                    // stack this screen is leaving.
                    if (RegisterActivity.access$getIsBuy(RegisterActivity.this) && obj.getIsVip() == 0) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showErrorTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    showErrorTip(findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {

            @Override
            public final void accept(Throwable th) {
                dismissTipDialog();
                showErrorTip(findViewCached(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Called only by validateForm after every field check passes. loginType "1" marks a plain
     * account registration, while the WeChat path sends "2".
     */
    private final void registerAccount(String account, String password) {
        showTipDialog("请稍后...");
        final String hashedPassword = PasswordHasher.hash(password);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", hashedPassword);
        param.add("loginType", "1");
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.to(this))).subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                dismissTipDialog();
                // Success branch repeats loginWithPassword's steps: store the hashed password on
                // the user, save it, post UserEvent, maybe open VipActivity, then finish.
                if (apiModel.getCode() == 200) {
                    Toast makeText = Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                    makeText.show();
                    User obj = apiModel.getObj();
                    obj.setPassword(hashedPassword);
                    UserManager.getInstance().saveUser(obj);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.access$getIsBuy(RegisterActivity.this) && obj.getIsVip() == 0) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    showErrorTip(findViewCached(ViewIds.agreeLayout), "账号已存在");
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showErrorTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    showErrorTip(findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {

            @Override
            public final void accept(Throwable th) {
                dismissTipDialog();
                showErrorTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Final WeChat step. The openid serves as the username, and its hash serves as the password,
     * so a later login with the same openid reproduces the same hash.
     */
    private final void registerWechatAccount(final WechatUserInfo wechatUserInfo) {
        String openid = wechatUserInfo.openid;
        final String hashedPassword = PasswordHasher.hash(openid);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", openid);
        param.add("pwd", hashedPassword);
        param.add("loginType", "2");
        // Adds the WeChat nickname to the form, which the plain registration does not send.
        param.add("nickName", wechatUserInfo.nickname);
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        ((ObservableLife) param.asClass(ApiModel.class).to(RxLife.to(this))).subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                // The dialog is dismissed only in the 200 and the last else branch. For code 1 it
                // stays up while loginWithPassword runs.
                if (apiModel.getCode() == 200) {
                    dismissTipDialog();
                    Toast makeText = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    makeText.show();
                    User obj = apiModel.getObj();
                    obj.setPassword(hashedPassword);
                    UserManager.getInstance().saveUser(obj);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.access$getIsBuy(RegisterActivity.this) && obj.getIsVip() == 0) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // Account already exists: log in with the openid instead
                    loginWithPassword(wechatUserInfo.openid, wechatUserInfo.openid);
                } else {
                    // Any code other than 200 or 1 ends the chain here with the server message or
                    // a generic tip.
                    dismissTipDialog();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        showErrorTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                        return;
                    }
                    showErrorTip(findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {

            @Override
            public final void accept(Throwable th) {
                dismissTipDialog();
                showErrorTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Opens the "logging in" dialog that stays up across the whole token, user-info and register
     * or login chain. Every failure exit along the chain dismisses it.
     */
    private final void requestWechatAccessToken(String code) {
        showTipDialog("正在登录...");
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "", "", code);
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.to(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<WechatLoginModel>() {

            @Override
            public final void accept(WechatLoginModel wechatLoginModel) {
                // Unlike fetchWechatUserInfo, this uses TextUtils.isEmpty, but the rule matches:
                // only a non-empty errcode is a failure.
                if (!TextUtils.isEmpty(wechatLoginModel.errcode)) {
                    dismissTipDialog();
                    showFailTip(findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
                    return;
                }
                // Hands the openid and access token on to fetchWechatUserInfo.
                fetchWechatUserInfo(wechatLoginModel.openid, wechatLoginModel.access_token);
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {

            @Override
            public final void accept(Throwable th) {
                dismissTipDialog();
                showFailTip(findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
            }
        });
    }

    /**
     * The agreement ImageView's selected state acts as the consent checkbox. WeChat login does not
     * start until it is set.
     */
    private final void startWechatLogin() {
        ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
        if (!imageView.isSelected()) {
            showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        // init runs before getInstance so the helper is set up before login is called.
        WechatLoginHelper.init(this, "");
        WechatLoginHelper.getInstance().login(new WechatLoginHelper.WechatLoginCallback() {

            @Override
            public void onFailure() {
                showFailTip(findViewCached(ViewIds.agreeLayout), "登录失败");
            }

            @Override
            public void onSuccess(String code) {
                // Only the success callback continues the chain. Failure and cancel show a tip,
                // and no dialog is open at that point.
                requestWechatAccessToken(code);
            }

            @Override
            public void onCancel() {
                showFailTip(findViewCached(ViewIds.agreeLayout), "用户取消");
            }
        });
    }

    /**
     * Static shortcut that delegates to launcher.start.
     */
    public static final void launch(Context context, boolean isBuy) {
        launcher.start(context, isBuy);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: account present, account at least
     * 6 chars, password present, password at least 6 chars, confirmation equal, agreement ticked.
     * For example, account "abcdef" with password "12345" fails the password length check, while
     * "123456" with confirmation "123457" fails the equality check. Lengths count UTF-16 chars.
     * Only a form that passes every check reaches registerAccount.
     */
    private final void validateForm() {
        boolean accountEmpty;
        boolean passwordEmpty;
        EditText accountText = (EditText) findViewCached(ViewIds.et_account);
        String account = accountText.getText().toString();
        if (account.length() == 0) {
            accountEmpty = true;
        } else {
            accountEmpty = false;
        }
        if (accountEmpty) {
            showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请输入账号");
        } else if (account.length() < 6) {
            showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "账号的长度不能少于6个字符");
        } else {
            EditText passwordText = (EditText) findViewCached(ViewIds.et_password);
            String password = passwordText.getText().toString();
            if (password.length() == 0) {
                passwordEmpty = true;
            } else {
                passwordEmpty = false;
            }
            if (passwordEmpty) {
                showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请输入密码");
            } else if (password.length() < 6) {
                showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "密码的长度不能少于6个字符");
            } else {
                EditText confirmText = (EditText) findViewCached(ViewIds.et_password1);
                if (!password.equals(confirmText.getText().toString())) {
                    showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "密码不一致");
                    return;
                }
                ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
                if (imageView.isSelected()) {
                    registerAccount(account, password);
                } else {
                    showFailTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
                }
            }
        }
    }

    /**
     * Created on first use by findViewCached. Keys are boxed view ids.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        addBackWord((QMUITopBarLayout) findViewCached(ViewIds.topBar));
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        // AndroidX requires result launchers to be registered before the activity is started, so
        // this one is created here and captured by the click listener below.
        final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

            @Override
            public final void onActivityResult(ActivityResult result) {
                // A RESULT_OK from LoginActivity means the user logged in there, so this screen
                // closes as well.
                if (result.getResultCode() == RESULT_OK) {
                    RegisterActivity.this.finish();
                }
            }
        });
        QMUIAlphaImageButton wechatLogin = (QMUIAlphaImageButton) findViewCached(ViewIds.wechatLogin);
        // Hides the WeChat button, so the WeChat branch in registerBtnClick cannot be reached from
        // it while it stays hidden.
        wechatLogin.setVisibility(View.GONE);
        QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
        Button passwordLoginButton = topBar.addRightTextButton("密码登录", R.id.top_bar_right_text);
        passwordLoginButton.setTextColor(Color.parseColor("#AEAEAE"));
        passwordLoginButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Passes isBuy on so LoginActivity can make the same VIP decision after its own
                // login.
                intent.putExtra("isBuy", RegisterActivity.access$getIsBuy(RegisterActivity.this));
                activityLauncher.launch(intent);
            }
        });
        WXAPIFactory.createWXAPI(this, "", false).registerApp("");
        Intent intent = getIntent();
        // Missing extra defaults to false, which means no VipActivity is opened after sign-up.
        this.isBuy = intent.getBooleanExtra("isBuy", false);
    }


    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * Shared click handler that matches the clicked view by reference against cached views. A view
     * that matches none of the branches does nothing.
     */
    public final void registerBtnClick(View view) {
        if (view == (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            QMUIAlphaImageButton passwordOpState = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            // Selected means the password is shown as plain text, and unselected means it is
            // masked. Each click flips the state.
            passwordOp.setSelected(!passwordOpState.isSelected());
            QMUIAlphaImageButton passwordOpCheck = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            if (passwordOpCheck.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText) findViewCached(ViewIds.et_password);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) findViewCached(ViewIds.et_password);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText selectionTarget = (EditText) findViewCached(ViewIds.et_password);
            EditText lengthSource = (EditText) findViewCached(ViewIds.et_password);
            // Places the cursor at the end of the text after the display mode changes.
            selectionTarget.setSelection(lengthSource.length());
        } else if (view == (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            QMUIAlphaImageButton password1OpState = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            // Same toggle as the password field, applied to the confirmation field and its own eye
            // button.
            password1Op.setSelected(!password1OpState.isSelected());
            QMUIAlphaImageButton password1OpCheck = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            if (password1OpCheck.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText confirmText = (EditText) findViewCached(ViewIds.et_password1);
                confirmText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText confirmText = (EditText) findViewCached(ViewIds.et_password1);
                confirmText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText selectionTarget = (EditText) findViewCached(ViewIds.et_password1);
            EditText lengthSource = (EditText) findViewCached(ViewIds.et_password1);
            selectionTarget.setSelection(lengthSource.length());
        } else if (view == (QMUIAlphaImageButton) findViewCached(ViewIds.registerBtn)) {
            // Register button only validates here. The network call happens inside validateForm
            // once every check passes.
            validateForm();
        } else if (view == (QMUIAlphaImageButton) findViewCached(ViewIds.wechatLogin)) {
            startWechatLogin();
        } else if (view == (LinearLayout) findViewCached(ViewIds.agreeLayout)) {
            ImageView agree = (ImageView) findViewCached(ViewIds.agree);
            ImageView agreeState = (ImageView) findViewCached(ViewIds.agree);
            // Flips the consent state that validateForm and startWechatLogin both read, then swaps
            // the checkbox icon to match, selected for ticked and normal otherwise.
            agree.setSelected(!agreeState.isSelected());
            ImageView agreeCheck = (ImageView) findViewCached(ViewIds.agree);
            boolean isSelected = agreeCheck.isSelected();
            ImageView agreeIcon = (ImageView) findViewCached(ViewIds.agree);
            int icon = R.mipmap.login_checkbox_nor;
            if (isSelected) {
                icon = R.mipmap.login_checkbox_sel;
            }
            agreeIcon.setImageResource(icon);
        } else if (view == (TextView) findViewCached(ViewIds.privacyPolicy)) {
            // PrivacyActivity receives 0 from the privacy policy link and 1 from the user
            // agreement link below.
            PrivacyActivity.Companion.start(this, 0);
        } else if (view == (TextView) findViewCached(ViewIds.userAgreement)) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }
}
