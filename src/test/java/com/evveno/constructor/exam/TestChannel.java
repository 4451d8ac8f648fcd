package com.evveno.constructor.exam;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The channel is a build setting (string resource "channel"); a test that needs another channel uses this
 * shadow (@Config(shadows = TestChannel.class)) and {@link #set}. Everything else reads the real resources.
 */
@Implements(Resources.class)
public class TestChannel extends ShadowResources {
    /**
     * Static, so one value serves every Resources instance the app creates.
     */
    private static String channel;

    @RealObject
    private Resources real;

    /** The channel the app reads from now on; null for the build's own. */
    public static void set(String value) {
        channel = value;
    }

    @Implementation
    protected CharSequence getText(int id) {
        // Only the channel string is replaced; every other id falls through.
        if (channel != null && id == R.string.channel) {
            return channel;
        }
        // @Direct calls the real getText, bypassing this shadow, so the call does not come back
        // here.
        return reflector(ResourcesReflector.class, real).getText(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        CharSequence getText(int id);
    }
}
