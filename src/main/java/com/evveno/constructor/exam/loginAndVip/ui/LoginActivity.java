/*
 * Signs a user in. loginBtnClick routes taps to the password toggle, the agreement checkbox, the
 * two policy links and the login button. validateInput checks account, password and agreement,
 * then login posts the hashed password and the app package name to api/dologin, tied to the
 * activity lifecycle through RxLife. On code 200 the returned user is saved with the hashed
 * password and a UserEvent is posted. VipActivity opens when needBuy is set and the user is not
 * VIP, and the activity then finishes with RESULT_OK. needBuy comes from the isBuy intent extra
 * read in initViews.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evveno.constructor.exam.App;
import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.activity.PrivacyActivity;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.util.PasswordHasher;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.loginAndVip.model.ApiModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.evveno.constructor.exam.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.rxjava.rxlife.ObservableLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {
    /**
     * Set once in initViews from the isBuy extra, false when the extra is absent; read only after
     * a successful login.
     */
    private boolean needBuy;
    private HashMap viewCache;

    // Accessor used by the anonymous callback below.
    public static final boolean isNeedBuy(LoginActivity loginActivity) {
        return loginActivity.needBuy;
    }
    /**
     * Expects fields already checked by validateInput; the value sent as pwd and the value later
     * stored on the user come from the same hash call, captured in a final local for the callback.
     */
    private final void login(final String username, final String password)
    {
    showTipDialog("正在登录...");
    String psw = PasswordHasher.hash(password);
    final String encryptedPassword = psw;
       RxHttpFormParam httpRequest = RxHttp.postForm("api/dologin");
    httpRequest.add("appid", "YOUR_APP_ID");
    httpRequest.add("username", username);
    httpRequest.add("pwd", psw);
        Application context = App.getContext();
        // The package name from App.getContext() goes with every login request.
        httpRequest.add("packageName", context.getPackageName());
        ObservableLife compose =
                (ObservableLife)httpRequest.asClass(ApiModel.class)
                  .to(RxLife.to(this));
        compose.subscribe(
                new Consumer<ApiModel>()
                {
      @Override
      public final void accept(ApiModel apiModel)
                  {
                      dismissTipDialog();
                      // Any code other than 200 is a failure; the tip is the server message, or a
                      // generic network tip when that is empty, anchored at the agreement layout.
                      if (apiModel.getCode() == 200) {
                          Toast toast = Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
          toast.show();
                          User user = apiModel.getObj();
          user.setPassword(encryptedPassword);
          UserManager.getInstance().saveUser(user);
          // The event is posted on the default EventBus only after the user has been saved.
          EventBus.getDefault().post(new UserEvent());
          // The VIP screen opens only when needBuy is true and getIsVip() is 0. With needBuy true
          // and getIsVip() 1 it is skipped, and the activity still finishes with RESULT_OK either
          // way.
          if ((isNeedBuy(LoginActivity.this)) && (user.getIsVip() == 0))
            AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
          // The result is set before finish so the calling screen receives RESULT_OK.
          LoginActivity.this.setResult(RESULT_OK);
          LoginActivity.this.finish();
      } else
              { String tip =
                          TextUtils.isEmpty(apiModel.getMsg()) ? "网络异常，请重试！" : apiModel.getMsg();
                  showErrorTip(findCachedView(ViewIds.agreeLayout), tip);
              }
    }
    }
            ,
            new Consumer<Throwable>()
    {
      @Override
      public final void accept(Throwable it)
                {
                    dismissTipDialog();
                    // Request or parsing errors show only a fixed failure tip; the throwable is
                    // ignored.
                    showErrorTip(findCachedView(ViewIds.agreeLayout), "登录失败");
    }
    }
    );
  }

    /**
     * Stops at the first failure: account non-empty, password non-empty, agreement ticked. For
     * example, account "u" with an empty password shows the password tip even if the agreement is
     * unticked. No length rule applies here.
     */
    private final void validateInput() {
        EditText etAccount = (EditText) findCachedView(ViewIds.etAccount);
        String account = etAccount.getText().toString();
        if (account.length() > 0) {
            EditText etPassword = (EditText) findCachedView(ViewIds.etPassword);
            String pwd = etPassword.getText().toString();
            if (pwd.length() <= 0) {
                showFailTip((LinearLayout) findCachedView(ViewIds.agreeLayout), "请输入密码");
                return;
            }
            ImageView agree = (ImageView) findCachedView(ViewIds.agree);
            // The agree image's selected state is the only record of consent; loginBtnClick flips
            // it when agreeLayout is tapped.
            if (agree.isSelected()) {
                login(account, pwd);
                return;
            }
            showFailTip((LinearLayout) findCachedView(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }

        showFailTip((LinearLayout) findCachedView(ViewIds.agreeLayout), "请输入账号");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                });
        addBackWord((QMUITopBarLayout) findCachedView(ViewIds.topBar));
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        this.needBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        // A null from findViewById is stored, but the next get also returns null, so the lookup
        // repeats until the view exists.
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Compares v with cached views in a fixed order, and any other view does nothing. The password
     * toggle flips its selected state and shows plain text while selected. The agreement layout
     * flips the agree image's selected state and swaps its checkbox image to match.
     */
    public final void loginBtnClick(View v) {
        if (v.equals((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp))) {
            ImageButton imageButton1 = (ImageButton) findCachedView(ViewIds.passwordOp);
            ImageButton imageButton2 = (ImageButton) findCachedView(ViewIds.passwordOp);
            boolean bool = imageButton2.isSelected();
            imageButton1.setSelected(!bool);
            bool = ((ImageButton) findCachedView(ViewIds.passwordOp)).isSelected();
            EditText editText1;
            if (bool) {
                ((ImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                editText1 = (EditText) findCachedView(ViewIds.etPassword);
                editText1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((ImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                editText1 = (EditText) findCachedView(ViewIds.etPassword);
                editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText editText = (EditText) findCachedView(ViewIds.etPassword);
            // Puts the cursor back at the end of the password after the transformation changes.
            editText.setSelection(((EditText) findCachedView(ViewIds.etPassword)).length());
        } else {
            if (v.equals((QMUIAlphaImageButton) findCachedView(ViewIds.loginButton))) {
                validateInput();
            } else {
                if (v.equals((LinearLayout) findCachedView(ViewIds.agreeLayout))) {
                    ImageView agree = (ImageView) findCachedView(ViewIds.agree);
                    ImageView agreeView = (ImageView) findCachedView(ViewIds.agree);
                    boolean bool = agreeView.isSelected();
                    agree.setSelected(!bool);
                    agreeView = (ImageView) findCachedView(ViewIds.agree);
                    bool = agreeView.isSelected();
                    ((ImageView) findCachedView(ViewIds.agree)).setImageResource(bool ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
                } else if (v.equals((TextView) findCachedView(ViewIds.privacyPolicy))) {
                    // The privacy policy link passes 0 and the user agreement link passes 1 to
                    // PrivacyActivity.
                    PrivacyActivity.Companion.start(this, 0);
                } else if (v.equals((TextView) findCachedView(ViewIds.userAgreement))) {
                    PrivacyActivity.Companion.start(this, 1);
                }
            }
        }
    }


}
