/*
 * Stand-in for the ad SDK's splash ad (com.bytedance.sdk.openadsdk.TTSplashAd), written for this app.
 * The implementation is a blank grey view that reports onAdShow once attached, onAdTimeOver after a
 * 3 second count, or onAdSkip when tapped. Interaction type 3 (open a page), so no downloads happen.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    View getSplashView();

    int getInteractionType();

    void setSplashInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
