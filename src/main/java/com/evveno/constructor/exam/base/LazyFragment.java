/*
 * Fragment base that runs initView once: only after lazyLoad has marked the view created, and
 * while the page is user-visible. These two events can arrive in either order. refresh sends play
 * requests through the membership prompt.
 */
package com.evveno.constructor.exam.base;

import com.evveno.constructor.exam.ad.AdRecord;
import com.evveno.constructor.exam.loginAndVip.ui.VipDialogCallback;
import com.evveno.constructor.exam.loginAndVip.ui.VipPromptDialog;

/**
 * 第一次切换到该页时才初始化页面；会员内容经会员提示（开通会员或看广告）后播放
 */
public abstract class LazyFragment extends BaseFragment {
    private boolean viewCreated;
    private boolean initialized;

    protected abstract void initView();

    @Override
    protected void lazyLoad() {
        viewCreated = true;
        initIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        initIfVisible();
    }

    private void initIfVisible() {
        // initialized stays true afterwards, so later visibility changes never run initView again.
        if (viewCreated && !initialized && getUserVisibleHint()) {
            initialized = true;
            initView();
        }
    }

    /**
     * 播放用户点中的内容，由子类实现
     */
    protected void playClickedVideo() {
    }

    /**
     * 会员直接播放；非会员看完广告后播放
     */
    protected void refresh() {
        VipPromptDialog.showIfNeeded(getActivity(), new VipDialogCallback() {
            @Override
            public void onVipActive() {
                playClickedVideo();
            }

            // The host activity must extend AdRecord. The clicked item plays after the ad closes
            // or fails to load, or at once when ads are off.
            @Override
            public void onAdShown() {
                ((AdRecord) requireActivity()).showFullScreenAd(LazyFragment.this::playClickedVideo);
            }
        }, false);
    }
}
