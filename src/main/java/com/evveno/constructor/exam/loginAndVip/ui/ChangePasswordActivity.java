/*
 * Lets the signed-in user change their password. onItemBtnClick routes taps from the three
 * show/hide toggles and the submit button. validateInput checks the three fields in order, and
 * update passes both passwords through PasswordHasher.hash and posts them to api/updatePsw, with
 * the request bound to this activity's lifecycle through RxLife. On code 200 the returned user is
 * saved through UserManager with the new hashed password, and the screen closes. Every view lookup
 * goes through findCachedView, which fills viewCache lazily, one id at a time.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.util.PasswordHasher;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.loginAndVip.model.ApiModel;
import com.evveno.constructor.exam.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.rxjava.rxlife.ObservableLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {
    /**
     * Maps Integer view ids to views; it stays null until the first findCachedView call creates
     * it.
     */
    private HashMap viewCache;

    /**
     * Expects input already checked by validateInput and a current user in UserManager, since
     * getCurUser() is used without a null check; the new hash is held in a final local so the
     * success callback can put it on the returned user.
     */
    private final void update(final String oldPsw, final String newPsw) {
        // Both the success and the error consumer dismiss this dialog, so every outcome of the
        // request closes it.
        showTipDialog("请稍后...");
        final String encryptedNewPsw = PasswordHasher.hash(newPsw);
        RxHttpFormParam httpRequest = RxHttp.postForm("api/updatePsw");
        httpRequest.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getCurUser();
        httpRequest.add("username", user.getUsername());

        String encryptedOldPsw = PasswordHasher.hash(oldPsw);
        httpRequest.add("oldPsw", encryptedOldPsw);
        httpRequest.add("newPsw", encryptedNewPsw);

        // RxLife.to(this) ties the subscription to this activity's lifecycle.
        ObservableLife rxhttp =
                (ObservableLife) httpRequest.asClass(ApiModel.class).to(RxLife.to(this));
        rxhttp.subscribe(new Consumer<ApiModel>() {
                             @Override
                             public final void accept(ApiModel apiModel) {
                                 dismissTipDialog();
                                 // Only code 200 counts as success; any other code shows the
                                 // server message, or a generic network tip when that message is
                                 // empty, anchored to the top bar.
                                 if (apiModel.getCode() == 200) {
                                     Toast toast = Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT);
                                     toast.show();
                                     User user = apiModel.getObj();
                                     // The user from the response is stored carrying the new
                                     // hashed password, so the saved copy reflects the changed
                                     // credentials.
                                     user.setPassword(encryptedNewPsw);
                                     UserManager.getInstance().saveUser(user);
                                     ChangePasswordActivity.this.finish();
                                 } else {
                                     String tip =
                                             TextUtils.isEmpty(apiModel.getMsg()) ? "网络异常，请重试！" : apiModel.getMsg();
                                     showErrorTip(findCachedView(ViewIds.topBar), tip);
                                 }
                             }
                         }
                ,
                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        // Request or parsing errors arrive here; the throwable is not inspected
                        // and only a fixed failure tip is shown.
                        dismissTipDialog();
                        showErrorTip(findCachedView(ViewIds.topBar), "密码修改失败");
                    }
                }
        );
    }

    /**
     * Checks run in a fixed order and stop at the first failure: old password non-empty, new
     * password non-empty, new password at least 6 characters, confirmation equal to the new one.
     * For example, new "12345" fails the length check even when the confirmation matches, and new
     * "123456" with confirmation "123457" fails the equality check. The old password has no length
     * rule, and update runs only when every check passes.
     */
    private final void validateInput() {
        EditText etPassword = (EditText) findCachedView(ViewIds.etPassword);
        final String oldPsw = etPassword.getText().toString();
        if (oldPsw.length() > 0) {
            EditText etPassword1 = (EditText) findCachedView(ViewIds.etPassword1);
            String pwd1 = etPassword1.getText().toString();
            if (pwd1.length() <= 0) {
                showFailTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入新密码");
            } else if (pwd1.length() < 6) {
                showFailTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "新密码的长度不能少于6个字符");
            } else {
                EditText etPassword2 = (EditText) findCachedView(ViewIds.etPassword2);
                // Exact String.equals, so any difference in case or trailing spaces counts as a
                // mismatch.
                if (!etPassword2.getText().toString().equals(pwd1)) {
                    showFailTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "密码不一致");
                } else {
                    update(oldPsw, pwd1);
                    return;
                }
            }
            return;
        }
        // Reached only when the old password field is empty, because every other path returns
        // above.
        showFailTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入旧密码");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    /**
     * Gives the top bar a title, a left back button that just finishes the activity, the base
     * class's back word and a fully transparent background (alpha 0).
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("修改密码");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            ChangePasswordActivity.this.finish();
                                        }
                                    }
                );
        addBackWord((QMUITopBarLayout) findCachedView(ViewIds.topBar));
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        // If findViewById returns null, that null is stored, but the next get also yields null, so
        // the lookup is retried until the view exists.
        if (this.viewCache == null) this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Identifies the tapped view by comparing v with cached views. Each of the three toggles flips
     * its own selected state and then uses the new state for its paired field: selected shows the
     * show icon and plain text, unselected shows the hide icon and masked text. A view matching
     * none of the four does nothing.
     */
    public final void onItemBtnClick(View v) {
        if (v.equals((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp))) {
            EditText editText1;
            ImageButton imageButton1 = (ImageButton) findCachedView(ViewIds.passwordOp);
            ImageButton imageButton2 = (ImageButton) findCachedView(ViewIds.passwordOp);
            // XOR with true negates the current selected state.
            imageButton1.setSelected(imageButton2.isSelected() ^ true);
            boolean bool = ((ImageButton) findCachedView(ViewIds.passwordOp)).isSelected();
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
            // Moves the cursor to the end of the text after the transformation changes, so typing
            // continues after the existing characters.
            editText.setSelection(((EditText) findCachedView(ViewIds.etPassword)).length());
        } else {
            EditText editText1;
            if (v.equals((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op))) {
                ImageButton imageButton1 = (ImageButton) findCachedView(ViewIds.password1Op);
                ImageButton imageButton2 = (ImageButton) findCachedView(ViewIds.password1Op);
                imageButton1.setSelected(imageButton2.isSelected() ^ true);
                boolean bool = ((ImageButton) findCachedView(ViewIds.password1Op)).isSelected();
                if (bool) {
                    ((ImageButton) findCachedView(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                    editText1 = (EditText) findCachedView(ViewIds.etPassword1);
                    editText1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageButton) findCachedView(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                    editText1 = (EditText) findCachedView(ViewIds.etPassword1);
                    editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editText1 = (EditText) findCachedView(ViewIds.etPassword1);
                // Same cursor placement for the new-password field.
                editText1.setSelection(((EditText) findCachedView(ViewIds.etPassword1)).length());
            } else if (v.equals((QMUIAlphaImageButton) findCachedView(ViewIds.password2Op))) {
                ImageButton imageButton1 = (ImageButton) findCachedView(ViewIds.password2Op);
                ImageButton imageButton2 = (ImageButton) findCachedView(ViewIds.password2Op);
                imageButton1.setSelected(imageButton2.isSelected() ^ true);
                boolean bool = ((ImageButton) findCachedView(ViewIds.password2Op)).isSelected();
                if (bool) {
                    ((ImageButton) findCachedView(ViewIds.password2Op)).setImageResource(R.mipmap.login_password_show);
                    editText1 = (EditText) findCachedView(ViewIds.etPassword2);
                    editText1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageButton) findCachedView(ViewIds.password2Op)).setImageResource(R.mipmap.login_password_hide);
                    editText1 = (EditText) findCachedView(ViewIds.etPassword2);
                    editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editText1 = (EditText) findCachedView(ViewIds.etPassword2);
                // Same cursor placement for the confirmation field.
                editText1.setSelection(((EditText) findCachedView(ViewIds.etPassword2)).length());
            } else if (v.equals((QMUIAlphaImageButton) findCachedView(ViewIds.submitButton))) {
                // The submit button only triggers validation; update runs from inside
                // validateInput.
                validateInput();
            }
        }
    }
}
