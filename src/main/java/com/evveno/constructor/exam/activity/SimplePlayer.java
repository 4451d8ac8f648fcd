/*
 * Plays a single video from a URL passed in the launching intent. Companion.launch checks the
 * title and URL and packs them as extras. initViews reads them back, titles the top bar, and sets
 * up a NiceVideoPlayer with a titled controller that starts playback at once. Back first leaves
 * full screen if it is active. Destroying the activity releases the player held by the library's
 * shared manager. Views are fetched through a per-activity id cache.
 */
package com.evveno.constructor.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evveno.constructor.exam.R;
import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SimplePlayer extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Id-to-view map created on the first lookup.
     */
    private HashMap viewCache;

    
    @Override
    protected int getLayoutId() { 
        return R.layout.activity_simple_player;
    }

    
    @Override
    protected void initViews() { 
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle(title);
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() { 
            @Override
            public final void onClick(View view) { 
                SimplePlayer.this.finish();
            }
        });
        NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) findCachedView(ViewIds.video_player);
        // Native player type; the URL is set with a null second argument before the controller is
        // attached.
        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
        niceVideoPlayer.setUp(url, null);
        TxVideoPlayerController txVideoPlayerController = new TxVideoPlayerController(this);
        txVideoPlayerController.setTitle(title);
        niceVideoPlayer.setController(txVideoPlayerController);
        // Playback begins as soon as the screen is built, with no user action.
        niceVideoPlayer.start();
    }

    // Looks up views by id, caching the results
    public View findCachedView(int i) { 
        // A view cached as null counts as a miss and is looked up again.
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

    @Override
    protected void onDestroy() { 
        super.onDestroy();
        try {
            // The release goes through the library's shared manager; any exception is printed and
            // swallowed so it does not escape onDestroy.
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() { 
        // While the player is in full screen, Back only exits full screen; otherwise the activity
        // closes normally.
        if (((NiceVideoPlayer) findCachedView(ViewIds.video_player)) != null) {
            NiceVideoPlayer video_player = (NiceVideoPlayer) findCachedView(ViewIds.video_player);
            Intrinsics.checkNotNullExpressionValue(video_player, "video_player");
            if (video_player.isFullScreen()) {
                ((NiceVideoPlayer) findCachedView(ViewIds.video_player)).exitFullScreen();
                return;
            }
        }
        super.onBackPressed();
    }

    public static final class Companion {
        private Companion() {  
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Title and url must be non-null or the checks throw; a null context or an empty title or
         * url returns without starting anything, e.g. launch(ctx, "Lesson", "") does nothing.
         */
        public final void launch(Context context, String title, String url) { 
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(url, "url");
            if (context == null) {
                return;
            }
            if ((title.length() == 0) || url.length() == 0) {
                return;
            }
            Intent intent = new Intent(context, SimplePlayer.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
