/*
 * Stand-in for NiceVideoPlayer's controller base (com.xiao.nicevideoplayer.NiceVideoPlayerController),
 * written for this app: an abstract FrameLayout that holds the player it is attached to (set by
 * NiceVideoPlayer.setController). No playback UI callbacks, gestures or progress updates.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    /** The player this controller is attached to, or null. */
    NiceVideoPlayer player;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }
}
