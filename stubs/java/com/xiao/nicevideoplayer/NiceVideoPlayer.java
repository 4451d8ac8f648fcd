/*
 * Stand-in for the NiceVideoPlayer view (com.xiao.nicevideoplayer.NiceVideoPlayer), written for this app.
 * A FrameLayout that keeps the url/headers from setUp, hosts a controller view and tracks a play state
 * (idle / playing) and a screen mode (normal / full screen, which also sets the window's fullscreen flag).
 * It does not decode or show video: no MediaPlayer/IjkPlayer, no surface, no progress or tiny window.
 */
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FULL_SCREEN = 1;

    private int playerType = TYPE_IJK;
    private String url;
    private Map<String, String> headers;
    private NiceVideoPlayerController controller;
    private int state = STATE_IDLE;
    private int mode = MODE_NORMAL;

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerType(int playerType) {
        if (playerType != TYPE_IJK && playerType != TYPE_NATIVE) {
            throw new IllegalArgumentException("Unknown player type " + playerType);
        }
        this.playerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
            this.controller.player = null;
        }
        this.controller = controller;
        if (controller != null) {
            controller.player = this;
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Moves to playing when a url was set, and becomes the manager's current player. */
    public void start() {
        if (state != STATE_IDLE || TextUtils.isEmpty(url)) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        state = STATE_PLAYING;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isFullScreen() {
        return mode == MODE_FULL_SCREEN;
    }

    @SuppressWarnings("deprecation") // FLAG_FULLSCREEN still works on the app's SDK levels
    public void enterFullScreen() {
        if (mode == MODE_FULL_SCREEN) {
            return;
        }
        mode = MODE_FULL_SCREEN;
        Activity activity = findActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Returns true if the player was in full screen and has left it. */
    @SuppressWarnings("deprecation")
    public boolean exitFullScreen() {
        if (mode != MODE_FULL_SCREEN) {
            return false;
        }
        mode = MODE_NORMAL;
        Activity activity = findActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return true;
    }

    /** Back to idle and normal mode; stops being the manager's current player. */
    public void release() {
        exitFullScreen();
        state = STATE_IDLE;
        NiceVideoPlayerManager manager = NiceVideoPlayerManager.instance();
        if (manager.getCurrentNiceVideoPlayer() == this) {
            manager.setCurrentNiceVideoPlayer(null);
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
