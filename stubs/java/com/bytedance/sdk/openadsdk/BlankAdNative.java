/*
 * Part of the ad SDK stand-in (package com.bytedance.sdk.openadsdk), written for this app: the TTAdNative
 * the stand-in TTAdManager hands out. Every load answers on the main thread (Handler.post): an empty code
 * id gives onError(40006, "code id empty"), otherwise blank light-grey ads that run a short local
 * script (3 second count) in place of real ad content. No network, no real ads, no downloads.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Posts every load to a main-thread Handler and checks the slot with hasCodeId, where a null slot
 * counts as an empty code id. It then builds one of three nested ad types, each drawn by blankView
 * as a light-grey FrameLayout. Banner loads make Math.max(1, adCount) ExpressAd objects, so a
 * count of 0 or below still gives one ad. Full-screen loads report onFullScreenVideoAdLoad and
 * onFullScreenVideoCached back to back. SplashAd and ExpressAd use onFirstAttach, so onAdShow
 * fires at most once, posted after the first window attach. SplashAd then schedules its 3 s
 * timeOver, and its ended flag lets only one of time over, tap skip or detach end it. FullScreenAd
 * shows at most once per object, and its closed flag makes the timed completion and a dialog
 * dismissal (such as back press) exclusive, so the listener gets onVideoComplete or
 * onSkippedVideo, then onAdClose.
 */
final class BlankAdNative implements TTAdNative {

    private static final int LIGHT_GREY = 0xFFEEEEEE;
    private static final int INTERACTION_TYPE_BROWSER = 3;
    private static final long AD_DURATION_MS = 3000;
    private static final int ERROR_CODE_ID_EMPTY = 40006;
    private static final String ERROR_CODE_ID_EMPTY_MSG = "code id empty";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    BlankAdNative(Context context) {
        this.context = Objects.requireNonNull(context, "context == null");
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMs) {
        main.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
            } else {
                listener.onSplashAdLoad(new SplashAd(context, main));
            }
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        main.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0, n = Math.max(1, adSlot.adCount); i < n; i++) {
                ads.add(new ExpressAd(context, main, adSlot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        main.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                return;
            }
            listener.onFullScreenVideoAdLoad(new FullScreenAd(main));
            listener.onFullScreenVideoCached();
        });
    }

    private static boolean hasCodeId(AdSlot adSlot) {
        return adSlot != null && !TextUtils.isEmpty(adSlot.codeId);
    }

    private static FrameLayout blankView(Context context, int width, int height) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(LIGHT_GREY);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    /** Calls {@code onAttached} (posted) the first time the view is attached to a window. */
    private static void onFirstAttach(View view, Handler main, Runnable onAttached, Runnable onDetached) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean seen;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!seen) {
                    seen = true;
                    main.post(onAttached);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (onDetached != null) {
                    onDetached.run();
                }
            }
        });
    }

    /** Splash: show when attached, time over after 3 s, skip on tap; leaving the window ends it silently. */
    private static final class SplashAd implements TTSplashAd {
        private final FrameLayout view;
        private final Handler main;
        private AdInteractionListener listener;
        private boolean ended;
        private final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ended = true;
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };

        SplashAd(Context context, Handler main) {
            this.main = main;
            this.view = blankView(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            onFirstAttach(view, main, () -> {
                if (ended) {
                    return;
                }
                if (listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
                main.postDelayed(timeOver, AD_DURATION_MS);
            }, () -> {
                ended = true;
                main.removeCallbacks(timeOver);
            });
            view.setOnClickListener(v -> {
                if (ended) {
                    return;
                }
                ended = true;
                main.removeCallbacks(timeOver);
                if (listener != null) {
                    listener.onAdSkip();
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_TYPE_BROWSER;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // interaction type 3: nothing is ever downloaded, so the listener is never called
        }
    }

    /** Banner: render() answers onRenderSuccess with the accepted size (dp). */
    private static final class ExpressAd implements TTNativeExpressAd {
        private final FrameLayout view;
        private final Handler main;
        private final float widthDp;
        private final float heightDp;
        private ExpressAdInteractionListener listener;
        private boolean destroyed;

        ExpressAd(Context context, Handler main, AdSlot slot) {
            this.main = main;
            this.widthDp = slot.expressViewAcceptedWidth;
            this.heightDp = slot.expressViewAcceptedHeight;
            float density = context.getResources().getDisplayMetrics().density;
            int width = widthDp > 0 ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
            this.view = blankView(context, width, height);
            onFirstAttach(view, main, () -> {
                if (!destroyed && listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
            }, null);
            view.setOnClickListener(v -> {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(view, INTERACTION_TYPE_BROWSER);
                }
            });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public void render() {
            main.post(() -> {
                if (!destroyed && listener != null) {
                    listener.onRenderSuccess(view, widthDp, heightDp);
                }
            });
        }

        @Override
        public void destroy() {
            destroyed = true;
            listener = null;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }
    }

    /** Full-screen "video": a blank full-screen dialog that closes itself after 3 s. */
    private static final class FullScreenAd implements TTFullScreenVideoAd {
        private final Handler main;
        private FullScreenVideoAdInteractionListener listener;
        private boolean shown;
        private boolean closed;

        FullScreenAd(Handler main) {
            this.main = main;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            if (shown || activity == null || activity.isFinishing()) {
                return;
            }
            shown = true;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout view = blankView(activity,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(v -> {
                if (!closed && listener != null) {
                    listener.onAdVideoBarClick();
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(true);

            Runnable complete = () -> {
                if (closed) {
                    return;
                }
                closed = true;
                dialog.dismiss();
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onAdClose();
                }
            };
            dialog.setOnDismissListener(d -> {
                main.removeCallbacks(complete);
                if (closed) {
                    return;
                }
                closed = true;
                if (listener != null) {
                    listener.onSkippedVideo();
                    listener.onAdClose();
                }
            });
            dialog.show();
            if (listener != null) {
                listener.onAdShow();
            }
            main.postDelayed(complete, AD_DURATION_MS);
        }
    }
}
