/*
 * Base class for the app's activities. onCreate sets the status bar mode from isImmersive, stores
 * this as both activity and context, plays the enter animation, calls onBeforeSetContent, sets the
 * layout from getLayoutId, binds ButterKnife and then calls initViews, so views are bound only
 * once initViews runs. Two dialog slots are kept: tipDialog holds loading tips that stay until
 * dismissTipDialog, and delayDialog holds failure or info tips that a timer closes after one
 * second. onDestroy unregisters from EventBus and cancels both dialogs. A result with request code
 * 1025 goes to onSystemPermissionReturned, and every other result goes to handleActivityResult.
 */
package com.evveno.constructor.exam.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.ButterKnife;

import com.evveno.constructor.exam.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.QMUIActivity {
    /**
     * Both fields point at this activity and are set in onCreate, so they are null before
     * super.onCreate returns into it.
     */
    protected BaseActivity activity;
    protected Context context;
    /**
     * Each show method dismisses the previous loading tip before it builds a new one here, so only
     * one loading tip is on screen.
     */
    private QMUITipDialog tipDialog;
    /**
     * showErrorTip and showFailTip store their tip here and replace any earlier one. The delayed
     * dismiss acts on whatever this field holds when it fires.
     */
    private QMUITipDialog delayDialog;

    /**
     * Run by the one-second timer. The isShowing check leaves alone a tip that was already closed
     * or cancelled.
     */
    private void dismissDelayDialog() {
        Dialog dialog = this.delayDialog;
        if (dialog != null && dialog.isShowing()) {
            this.delayDialog.dismiss();
        }
    }

    /**
     * Layout resource that onCreate passes to setContentView.
     */
    protected abstract int getLayoutId();

    /** The word 返回 beside the top bar's back image button: a tap on it taps the button. */
    protected void addBackWord(QMUITopBarLayout topBar) {
        topBar.addLeftTextButton("返回", R.id.top_bar_left_text)
                .setOnClickListener(it -> findViewById(R.id.top_bar_left_image).performClick());
    }

    /**
     * Dismisses without an isShowing check. The reference stays in the field until a later tip
     * replaces it or onDestroy clears it.
     */
    protected void dismissTipDialog() {
        AppCompatDialog dialog = this.tipDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * onCreate reads this: true selects QMUI light status bar mode and false selects dark mode.
     * Subclasses may override it.
     */
    public boolean isImmersive() {
        return true;
    }

    /**
     * The isRegistered guard keeps a second call from making EventBus reject a double
     * registration.
     */
    protected void registerEventBus() {
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    protected void showErrorTip(View view, String content) {
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        tipDialogBuilder.setTipWord(content);
        this.delayDialog = tipDialogBuilder.create();
        this.delayDialog.show();
        // the tip closes itself after one second
        view.postDelayed(new Runnable() {
            public void run() {
                BaseActivity.this.dismissDelayDialog();
            }
        }, 1000);
    }

    protected void showTipDialog(String content) {
        dismissTipDialog();
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        tipDialogBuilder.setTipWord(content);
        this.tipDialog = tipDialogBuilder.create();
        this.tipDialog.show();
    }

    protected void showLoadingTip() {
        // A loading tip with an empty word that the user cannot cancel.
        showNonCancelableTip("");
    }

    protected void showNonCancelableTip(String content) {
        dismissTipDialog();
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        tipDialogBuilder.setTipWord(content);
        // create(false) makes the tip not cancelable, unlike create() in showTipDialog.
        this.tipDialog = tipDialogBuilder.create(false);
        this.tipDialog.show();
    }

    protected void showFailTip(View view, String content) {
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        tipDialogBuilder.setTipWord(content);
        this.delayDialog = tipDialogBuilder.create();
        this.delayDialog.show();
        // the tip closes itself after one second
        view.postDelayed(new Runnable() {
            public void run() {
                BaseActivity.this.dismissDelayDialog();
            }
        }, 1000);
    }

    /**
     * The default only prints a line, and subclasses override it.
     */
    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the back animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025: returning from the system permission screen
        if ( requestCode == 1025 ) {
            onSystemPermissionReturned();
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives every result whose request code is not 1025. The default does nothing.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( isImmersive()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Hook that runs before the layout is inflated. The default is empty.
        onBeforeSetContent();
        setContentView(getLayoutId());
        // Binding needs the content view, so it must follow setContentView. initViews comes last
        // so it can use the bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if ( org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        Dialog dialog = this.delayDialog;
        if ( dialog != null ) {
            // The dialogs are cancelled, and the fields are nulled so no reference to them
            // outlives the activity.
            dialog.cancel();
            this.delayDialog = null;
        }
        Dialog dialog2 = this.tipDialog;
        if ( dialog2 != null ) {
            dialog2.cancel();
            this.tipDialog = null;
        }
    }

    protected abstract void initViews();

    protected void onBeforeSetContent() {
    }

}
