/*
 * Shows a titled web page with an ad slot beneath it. The page comes from a "Url" extra, a
 * "Content" HTML extra, or both. The activity closes itself at once when neither extra is present.
 * Companion.start passes only Title and Content, so screens opened through it render the given
 * HTML string. The inherited showAd places the ad in its container after the page load is
 * requested.
 */
package com.evveno.constructor.exam.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.ad.AdRecord;
import com.evveno.constructor.exam.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class WebActivity extends AdRecord {
    public static final Companion Companion = new Companion(null);
    /**
     * Id-to-view cache filled on demand.
     */
    private HashMap viewCache;

    
    @Override
    protected int getLayoutId() { 
        return R.layout.activity_web;
    }

    
    @Override
    protected void initViews() { 
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle(getIntent().getStringExtra("Title"));
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() { 
            @Override
            public final void onClick(View view) { 
                WebActivity.this.finish();
            }
        });
        String url = getIntent().getStringExtra("Url");
        String content = getIntent().getStringExtra("Content");
        // Example: url null and content "" both count as empty, so the screen finishes and showAd
        // is never reached.
        if ((url == null || url.length() == 0) && (content == null || content.length() == 0)) {
            finish();
            return;
        }
        boolean hasContent = true;
        // When both extras are present, the content load is issued after the URL load.
        if (url != null && url.length() > 0) {
            ((ProgressWebView) findCachedView(ViewIds.contentWebView)).loadUrl(url);
        }
        if (content == null || content.length() <= 0) {
            hasContent = false;
        }
        if (hasContent) {
            ((ProgressWebView) findCachedView(ViewIds.contentWebView)).loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        showAd((FrameLayout) findCachedView(ViewIds.adContainer));
    }

    // Looks up views by id, caching the results
    public View findCachedView(int i) { 
        // A stored null counts as a miss and triggers another findViewById.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {  
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Throws on a null title or content and returns silently on a null context; no Url extra
         * is set.
         */
        public final void start(Context context, String title, String content) { 
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(content, "content");
            if (context == null) {
                return;
            }
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, WebActivity.class, new Pair[]{TuplesKt.to("Title", title), TuplesKt.to("Content", content)});
        }
    }
}
