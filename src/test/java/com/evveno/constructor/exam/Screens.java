package com.evveno.constructor.exam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Drives the app's screens under Robolectric as a user would: waits for background work, follows
 * started activities, reads what is on screen.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper, its clock a little ahead of real time, until the value is there. */
    public static <T> T waitFor(String what, Supplier<T> value) {
        // Limited by wall-clock time, because the looper's clock only moves when idleFor moves it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms but sleeps only 20 ms of real time, so
            // delayed main-thread posts run a little ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Boolean.FALSE counts as not ready, so a boolean supplier works as a condition; any
            // other non-null value is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
        // Never reached, since fail throws; needed only to satisfy the compiler.
        return null;
    }

    /** Lets pending main-thread work and short background work finish. */
    public static void settle() {
        // Ten rounds: 500 ms of looper time and at least 200 ms of real time for background
        // threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what is due now without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started last, or null. Robolectric records them app-wide, not per activity. */
    public static Intent startedBy(Activity activity) {
        // peek leaves the intent in place; follow and getNextStartedActivity still see it.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Waits for the activity started last (app-wide) to be of the class, takes it and brings it up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = waitFor(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
        // Consumes the intent so a later follow or getNextStartedActivity does not find the same
        // one again.
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog showing now, if any. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; returning null then lets callers wait for a
        // tip to close.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        // Fails with the id's resource name instead of a NullPointerException on a missing view.
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), view);
        view.performClick();
        settle();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The texts a user sees below the view (on screen, not hidden). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden group hides all its children, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // false when the view is wholly clipped off the window, so off-screen list rows are not
        // reported.
        boolean shown = view.getGlobalVisibleRect(new Rect());
        if (shown && (view instanceof TextView || view instanceof QMUIQQFaceView)) { // the latter: top-bar titles
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : ((QMUIQQFaceView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
