/*
 * Stand-in for the ad SDK's manager (com.bytedance.sdk.openadsdk.TTAdManager), written for this app:
 * only createAdNative, which returns a loader of blank local ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
