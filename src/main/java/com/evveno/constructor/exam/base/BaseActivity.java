package com.evveno.constructor.exam.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.h_2;

import butterknife.ButterKnife;

import com.evveno.constructor.exam.R;
import com.qmuiteam.qmui.widget.dialog.e_2;

import f.e.a.p.l;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.b {
    protected BaseActivity activity;
    protected Context context;
    private e_2 tipDialog;
    private e_2 delayDialog;

    private void dismissDelayDialog() {
        Dialog dialog = this.delayDialog;
        if (dialog != null && dialog.isShowing()) {
            this.delayDialog.dismiss();
        }
    }

    protected abstract int getLayoutId();

    protected void dismissTipDialog() {
        h_2 dialog = this.tipDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected boolean isImmersive() {
        return true;
    }

    protected void registerEventBus() {
        if (!org.greenrobot.eventbus.c.c().j(this)) {
            org.greenrobot.eventbus.c.c().p(this);
        }
    }

    protected void showSuccessTip(View view, String content) {
        e_2.a tipDialogBuilder = new e_2.a(this);
        tipDialogBuilder.f(3);
        tipDialogBuilder.g(content);
        this.delayDialog = tipDialogBuilder.a();
        this.delayDialog.show();
        // the tip closes itself after one second
        view.postDelayed(new Runnable() {
            public void run() {
                BaseActivity.this.dismissDelayDialog();
            }
        }, 1000);
    }

    protected void showTipDialog(String content) {
        this.tipDialog = null;
        e_2.a tipDialogBuilder = new e_2.a(this);
        tipDialogBuilder.f(1);
        tipDialogBuilder.g(content);
        this.tipDialog = tipDialogBuilder.a();
        this.tipDialog.show();
    }

    protected void showLoadingTip() {
        showNonCancelableTip("");
    }

    protected void showNonCancelableTip(String content) {
        this.tipDialog = null;
        e_2.a tipDialogBuilder = new e_2.a(this);
        tipDialogBuilder.f(1);
        tipDialogBuilder.g(content);
        this.tipDialog = tipDialogBuilder.b(false);
        this.tipDialog.show();
    }

    protected void showFailTip(View view, String content) {
        e_2.a tipDialogBuilder = new e_2.a(this);
        tipDialogBuilder.f(4);
        tipDialogBuilder.g(content);
        this.delayDialog = tipDialogBuilder.a();
        this.delayDialog.show();
        // the tip closes itself after one second
        view.postDelayed(new Runnable() {
            public void run() {
                BaseActivity.this.dismissDelayDialog();
            }
        }, 1000);
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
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

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( isImmersive()) {
            l.m(this);
        } else {
            l.l(this);
        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        onBeforeSetContent();
        setContentView(getLayoutId());
        ButterKnife.a(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if ( org.greenrobot.eventbus.c.c().j(this)) {
            org.greenrobot.eventbus.c.c().r(this);
        }
        super.onDestroy();
        Dialog dialog = this.delayDialog;
        if ( dialog != null ) {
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
