/*
 * Robolectric tests of the home tab's statistics and shortcuts, of ChapterActivity's lists, and of
 * two races in HomeFragment's background statistics load. Helpers shared with ExamTest open the
 * home, read text views, and capture the intent a click starts. The race tests hold the
 * QuestionDao class lock so the loader threads wait. They find those threads by a LoadStatsAction
 * frame on their stacks. They then leave the home or start a second load at a chosen moment, and
 * check that nothing crashes or is left showing.
 */
package com.evveno.constructor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveno.constructor.exam.activity.ChapterActivity;
import com.evveno.constructor.exam.activity.ExamActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.entity.ChapterModel;
import com.evveno.constructor.exam.entity.RefreshHomeEvent;
import com.evveno.constructor.exam.fragment.HomeFragment;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.storage.QuestionDao;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The home tab and the chapter lists, on the bundled question database. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    @Before
    public void setUp() {
        TestServers.use();
        AppConfig.adDisabled = true;
        UserManager.getInstance().logout();
    }

    static MainActivity home() {
        return homeLoaded(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits for the home data: the counts read "0" until they are loaded; the first chapter's title comes with them. */
    static MainActivity homeLoaded(MainActivity main) {
        // The lambda returns null, meaning keep waiting, while the title is still empty.
        Screens.waitFor("the home counts", () -> text(main, R.id.tv_chapter_title).isEmpty() ? null : true);
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Clicks the view and returns the ExamActivity/ChapterActivity intent it started. */
    static Intent open(MainActivity main, View view) {
        view.performClick();
        // Each call consumes one queued intent, so every click's intent is read before the next
        // click.
        return shadowOf(main).getNextStartedActivity();
    }

    static View item(RecyclerView list, int position) {
        // Scrolls and settles so the item at that position is bound before its view is taken.
        list.scrollToPosition(position);
        Screens.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsProgressAndOpensEachPractice() {
        MainActivity main = home();
        assertEquals("0", text(main, R.id.tv_done));
        // The total of 72 matches the number of exam questions the bundled database returns.
        assertEquals("72", text(main, R.id.tv_sum));
        assertEquals("0%", text(main, R.id.tv_accuracy));
        assertEquals("《法规》第1章 建设工程基本法律知识", text(main, R.id.tv_chapter_title));
        assertEquals("/10", text(main, R.id.tv_chapter_sum));
        assertEquals("进度：0/10", text(main, R.id.tv_chapter_progress));
        RecyclerView knowledge = main.findViewById(R.id.recycler_home);
        assertEquals(3, knowledge.getAdapter().getItemCount());

        Intent chapter = open(main, main.findViewById(R.id.qib_chapter_start));
        assertEquals("Chapter", chapter.getStringExtra("Type"));
        // Starting a chapter opens model id 4, and the first knowledge item opens id 11.
        assertEquals(4, chapter.<ChapterModel>getParcelableExtra("Model").getId());
        Intent point = open(main, item(knowledge, 0));
        assertEquals("Knowledge", point.getStringExtra("Type"));
        assertEquals(11, point.<ChapterModel>getParcelableExtra("Model").getId());
        assertEquals("Daily", open(main, main.findViewById(R.id.qib_daily)).getStringExtra("Type"));
        assertEquals("Note", open(main, main.findViewById(R.id.qib_note)).getStringExtra("Type"));
        assertEquals("Chapter", open(main, main.findViewById(R.id.qtv_chapter_more)).getStringExtra("Type"));
        assertEquals("Knowledge", open(main, main.findViewById(R.id.qtv_knowledge_more)).getStringExtra("Type"));

        RecyclerView shortcuts = main.findViewById(R.id.recycler_home_op);
        String[] types = {"Real", "Simulation", "Wrong", "Collection", "History"};
        for (int i = 0; i < types.length; i++) {
            Intent intent = open(main, item(shortcuts, i).findViewById(R.id.qib_item));
            // Only the first shortcut, Real, opens a chapter list; the other four open exams
            // directly.
            assertEquals(i == 0 ? ChapterActivity.class.getName() : ExamActivity.class.getName(),
                    intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("Type"));
        }
    }

    @Test
    public void chapterListsOpenTheirExams() {
        MainActivity main = home();
        // Each list type is paired with the number of rows it must show.
        String[][] lists = {{"Real", "2"}, {"Chapter", "7"}, {"Knowledge", "21"}};
        for (String[] list : lists) {
            ChapterActivity.Companion.start(main, list[0]);
            ChapterActivity chapters = Screens.follow(main, ChapterActivity.class);
            RecyclerView recycler = chapters.findViewById(R.id.recycler_chapter);
            Screens.waitFor(list[0] + " chapters", () -> recycler.getAdapter().getItemCount() > 0);
            assertEquals(list[0], Integer.parseInt(list[1]), recycler.getAdapter().getItemCount());

            View first = item(recycler, 0);
            assertTrue(text(first, R.id.tv_item2).startsWith("进度：0/"));
            first.performClick();
            Intent exam = shadowOf(chapters).getNextStartedActivity();
            assertEquals(list[0], exam.getStringExtra("Type"));
        }
    }

    /** The home tab's statistics loaders now running: with the database held, they wait for it. */
    private static List<Thread> homeLoaders() {
        List<Thread> loaders = new ArrayList<>();
        // Scans every live thread's stack; the break makes a thread count once however many of its
        // frames match.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("HomeFragment$LoadStatsAction")) {
                    loaders.add(thread.getKey());
                    break;
                }
            }
        }
        return loaders;
    }

    private static void leaveHome(MainActivity main) {
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof HomeFragment) {
                // commitNow removes the fragment at once, so the fragment is already gone when the
                // test carries on.
                fragments.beginTransaction().remove(fragment).commitNow();
            }
        }
    }

    @Test
    public void leavingTheHomeWhileItsStatisticsLoadIsNoCrash() throws InterruptedException {
        for (boolean whileReading : new boolean[]{true, false}) {
            AtomicReference<Throwable> crash = new AtomicReference<>();
            MainActivity main;
            Thread loader;
            // While this lock is held the loader cannot read the database, so in the first pass
            // home is removed while the load is still pending.
            synchronized (QuestionDao.class) {
                main = Robolectric.buildActivity(MainActivity.class).setup().get();
                loader = Screens.waitFor("the statistics loader", () -> homeLoaders().isEmpty() ? null : homeLoaders().get(0));
                // Loader-thread exceptions go into crash instead of being lost on that thread.
                loader.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
                if (whileReading) {
                    leaveHome(main);
                }
            }
            // Joining lets the loader finish, so in the second pass home is removed after the
            // figures are posted but before they reach the main thread.
            loader.join();
            if (!whileReading) {
                leaveHome(main); // the figures are on their way to the main thread
            }
            // Settling runs the posted delivery on the main looper, where a crash would fail the
            // test.
            Screens.settle();
            assertNull(crash.get());
        }
    }

    @Test
    public void aSecondLoadWhileTheFirstRunsLeavesNoLoadingTip() throws InterruptedException {
        List<Thread> loaders;
        synchronized (QuestionDao.class) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            EventBus.getDefault().post(new RefreshHomeEvent());
            main.pause().resume();
            // Both loads must be seen running before the lock is released, so that they overlap.
            loaders = Screens.waitFor("both loaders", () -> homeLoaders().size() == 2 ? homeLoaders() : null);
        }
        for (Thread loader : loaders) {
            loader.join();
        }
        Screens.settle();
        // Every dialog shown during the test must be closed, so neither load leaves its loading
        // tip behind.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
