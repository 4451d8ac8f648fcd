/*
 * Robolectric tests of the first-launch path: StartActivity shows a privacy dialog, then
 * LauncherActivity starts, then MainActivity shows its tab bar. Each test builds a fresh
 * StartActivity and follows the activities it starts in order, so the chain must be walked start,
 * then launcher, then main. Accepting the dialog leads on. Declining finishes the start screen
 * without starting anything. A later launch skips the dialog.
 */
package com.evveno.constructor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evveno.constructor.exam.activity.LauncherActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.activity.StartActivity;
import com.evveno.constructor.exam.view.PrivacyDialog;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void useServers() {
        // Runs before every test, because each one builds the whole start chain afresh.
        TestServers.use();
    }

    private static PrivacyDialog privacyDialog() {
        // The dialog appears after setup, so it is polled for. The cast fails if a different kind
        // of dialog is showing.
        return (PrivacyDialog) Screens.waitFor("the privacy dialog", Screens::dialog);
    }

    @Test
    public void firstStartAsksForPrivacyThenShowsTheFourTabs() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        PrivacyDialog dialog = privacyDialog();
        // The buttons are looked up in the dialog's own window, not in the activity's window.
        Screens.click(dialog.getWindow().getDecorView(), R.id.positive);

        assertTrue(start.isFinishing());
        LauncherActivity launcher = Screens.follow(start, LauncherActivity.class);
        MainActivity main = Screens.follow(launcher, MainActivity.class);
        QMUITabSegment tabs = main.findViewById(R.id.tabSegment);
        assertEquals(4, tabs.getTabCount());
        // The expected titles are in tab order, so index i of the segment must carry titles[i].
        String[] titles = {"首页", "发现", "视频", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTab(i).getText().toString());
        }
    }

    @Test
    public void decliningClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screens.click(privacyDialog().getWindow().getDecorView(), R.id.negtive);

        assertTrue(start.isFinishing());
        // Nothing was started, so declining leads to no other screen.
        assertNull(Screens.startedBy(start));
    }

    @Test
    public void laterStartsGoStraightOn() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screens.click(privacyDialog().getWindow().getDecorView(), R.id.positive);
        LauncherActivity before = Screens.follow(first, LauncherActivity.class);
        // started activities are recorded app-wide: the first launcher goes on before the second start
        Screens.waitFor("the first launcher to go on", before::isFinishing);
        // The second StartActivity's intents are read from the same app-wide record, so the first
        // run's queued MainActivity intent is cleared here. Otherwise follow(second, ...) could
        // pick up the wrong intent.
        shadowOf(before).clearNextStartedActivities();

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        LauncherActivity launcher = Screens.follow(second, LauncherActivity.class);
        // The consent given on the first run is kept, so no dialog appears this time.
        assertNull(Screens.dialog());
        Screens.follow(launcher, MainActivity.class);
    }
}
