/*
 * Base activity that shows ads to non-members: a banner in a container view, and full-screen video
 * ads, either on demand or at most once per adIntervalMs from checkLoadMore. Every path first asks
 * isAdOff, which combines the AppConfig switches, the channel ad id, membership and SDK state.
 * lastShowAdTime is static, so all pages share one interval. The banner ad object is held so
 * onDestroy can release it.
 */
package com.evveno.constructor.exam.ad;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evveno.constructor.exam.base.BaseActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.loginAndVip.ui.VipDialogCallback;
import com.evveno.constructor.exam.loginAndVip.ui.VipPromptDialog;
import com.evveno.constructor.exam.manager.UserManager;

import java.util.List;

/**
 * 带广告的页面：横幅广告、翻页时的插屏广告（间隔 adIntervalMs），以及非会员的免费题数限制
 */
public abstract class AdRecord extends BaseActivity {
    public static long adIntervalMs = 2 * 60 * 1000L; // 两次插屏广告的最小间隔
    public static long lastShowAdTime;                // 上次展示插屏/激励广告的时间

    private TTNativeExpressAd bannerAd;

    /**
     * 会员、关闭广告、没有广告位或 SDK 未初始化时不展示广告
     */
    private static boolean isAdOff() {
        // A null or empty id for the current channel turns ads off, as does an SDK that has not
        // finished starting.
        return AppConfig.adDisabled || !AppConfig.showAd || UserManager.getInstance().isVip()
                || TextUtils.isEmpty(AppConfig.getAdCodeId()) || !TTAdSdk.isInitSuccess();
    }

    protected void showBannerAd(FrameLayout container) {
        if (container == null || isAdOff()) {
            return;
        }
        // The banner spans the full width with a height of width/6.4; for example, a 360dp screen
        // asks for 360 × 56.25 dp.
        float widthDp = ScreenUtils.getScreenWidthDp(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getAdCodeId())
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, widthDp / 6.4f)
                .build();
        AdManager.get().createAdNative(this).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On load failure the container is hidden, so no blank space is left.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty reply, or a page that is already closing, leaves the container as it
                // was.
                if (ads == null || ads.isEmpty() || isFinishing()) {
                    return;
                }
                // Kept in a field so onDestroy can destroy it.
                bannerAd = ads.get(0);
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Clears any earlier banner before adding the newly rendered one.
                        container.removeAllViews();
                        container.addView(view);
                        container.setVisibility(View.VISIBLE);
                    }
                });
                bannerAd.render();
            }
        });
    }

    protected void showAd(FrameLayout container) {
        showBannerAd(container);
    }

    protected void loadAd(FrameLayout container) {
        showBannerAd(container);
    }

    /**
     * 全屏广告，关闭（或没有广告）后执行 onClose
     */
    public void showFullScreenAd(final Runnable onClose) {
        // With ads off the follow-up runs at once, so callers can put their next step in onClose
        // in every case.
        if (isAdOff()) {
            if (onClose != null) onClose.run();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AppConfig.getAdCodeId()).build();
        AdManager.get().createAdNative(this).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load also runs onClose, so the caller's next step still happens.
                if (onClose != null) onClose.run();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // If the page is closing when the ad arrives, nothing is shown and onClose is not
                // run.
                if (isFinishing()) {
                    return;
                }
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Recording the show time here restarts the interval for checkLoadMore.
                        lastShowAdTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // onClose runs when the ad is closed, not on show or on video completion.
                        if (onClose != null) onClose.run();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showFullScreenVideoAd(AdRecord.this);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * 翻页后：间隔已到时展示一次插屏广告
     */
    protected void checkLoadMore() {
        // lastShowAdTime starts at 0, so the first check passes. After that, with the 2-minute
        // default, a call 90 s after the last show is skipped and a call at 120 s shows an ad.
        if (!isAdOff() && System.currentTimeMillis() - lastShowAdTime >= adIntervalMs) {
            // Stamped before loading, so calls made while the ad is still loading do not start a
            // second one.
            lastShowAdTime = System.currentTimeMillis();
            showFullScreenAd(null);
        }
    }

    /**
     * 非会员做到免费题数上限：提示开通会员或看广告
     */
    protected void onFreeLimitReached() {
        VipPromptDialog.showIfNeeded(this, new VipDialogCallback() {
            @Override
            public void onVipActive() {
                // 会员不受免费题数限制，不会走到这里
            }

            @Override
            public void onAdShown() {
                // Choosing the ad shows a full-screen ad with nothing run after it.
                showFullScreenAd(null);
            }
        }, false);
    }

    protected void showLoading() {
        showNonCancelableTip("加载中...");
    }

    protected void hideLoading() {
        dismissTipDialog();
    }

    protected void showTip(View view, String tip) {
        showFailTip(view, tip);
    }

    @Override
    protected void onDestroy() {
        // Null when no banner loaded, for example because ads were off or the load failed.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
