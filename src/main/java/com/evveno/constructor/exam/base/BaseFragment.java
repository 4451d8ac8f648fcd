/*
 * Base class for the app's fragments, shaped like BaseActivity. onCreateView inflates getLayoutId
 * with the activity's inflater, binds ButterKnife to that view and calls initViewHook.
 * onViewCreated then calls lazyLoad on the first view only. A loading tip is shown through
 * showNonCancelableTip and closed by dismissTipDialog. onDestroy unregisters from EventBus and
 * cancels the dialogs. A result with request code 1025 goes to onSystemPermissionReturned.
 */
package com.evveno.constructor.exam.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.QMUIFragment {
    protected FragmentActivity activity;
    protected Context context;
    private QMUITipDialog delayDialog;
    /**
     * This stays true until the first onViewCreated. It is an instance field, so a fragment whose
     * view is destroyed and recreated does not run lazyLoad again.
     */
    private boolean firstLoad = true;
    private QMUITipDialog tipDialog;

    protected abstract int getLayoutId();

    protected void dismissTipDialog() {
        Dialog dialog = this.tipDialog;
        // Dismisses only a tip that is still visible.
        if (dialog != null && dialog.isShowing()) {
            this.tipDialog.dismiss();
        }
    }

    protected void initViewHook() {
    }

    protected void lazyLoad() {
    }

    protected void registerEventBus() {
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    protected void showNonCancelableTip(String content) {
        // The earlier tip is closed first so that only one loading tip shows.
        dismissTipDialog();
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(getActivity());
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        tipDialogBuilder.setTipWord(content);
        // create(false) makes the tip not cancelable by the user.
        this.tipDialog = tipDialogBuilder.create(false);
        this.tipDialog.show();
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025: returning from the system permission screen
        if ( requestCode == 1025 ) onSystemPermissionReturned();
    }

    @Override
    public void onDestroy() {
        if ( org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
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

    @Override
    protected View onCreateView() {
        this.activity = getActivity();
        this.context = getContext();
        // With a null parent root, layout params on the layout's root element are not applied.
        View view = LayoutInflater.from(this.activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);
        // Called after binding, so subclasses can use the bound views here.
        initViewHook();
        return view;
    }

    // lazyLoad runs only the first time the view is created
    @Override
    protected void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        if ( this.firstLoad ) {
            lazyLoad();
            this.firstLoad = false;
        }

    }
}
