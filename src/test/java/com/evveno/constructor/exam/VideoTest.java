/*
 * Checks the main screen's video tab, whose list the app builds from two folders served by the
 * local OSS server. Helpers select the tab, wait for the list to fill and tap a row, returning the
 * activity that the tap started. The tests check the order and titles of the lessons, and that a
 * lesson's URL serves the stored bytes. They also cover the VIP prompt for later lessons, the
 * player's back and release behaviour, and prefix listing in OssManager.
 */
package com.evveno.constructor.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.activity.SimplePlayer;
import com.evveno.constructor.exam.config.AppConfig;
import com.evveno.constructor.exam.loginAndVip.ui.VipPromptDialog;
import com.evveno.constructor.exam.manager.UserManager;
import com.evveno.constructor.exam.storage.oss.FileItem;
import com.evveno.constructor.exam.storage.oss.OssManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The video tab: lessons listed from object storage, played, and the free-video limit. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        TestServers.use();
        AppConfig.adDisabled = true;
        // Each test starts logged out; only laterLessonsPlayForVipOrAfterTheAd becomes VIP, and
        // only partway through.
        UserManager.getInstance().logout();
    }

    @After
    public void storageBack() {
        // The OSS server is shared by every test in the run, so a failing switch left on would
        // break later listings.
        TestServers.oss().setFailing(false);
    }

    /**
     * Tab index 2 holds the video list; settle lets the tab switch run before the RecyclerView is
     * looked up.
     */
    private static RecyclerView videoTab(MainActivity main) {
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(2);
        Screens.settle();
        return main.findViewById(R.id.recycler_video);
    }

    private static RecyclerView listed(MainActivity main) {
        RecyclerView videos = videoTab(main);
        // The lambda returns true or null, not false; waitFor keeps polling on null and on
        // Boolean.FALSE alike.
        Screens.waitFor("the lessons", () -> videos.getAdapter().getItemCount() > 0 ? true : null);
        return videos;
    }

    private static Intent tap(MainActivity main, RecyclerView videos, int position) {
        // Scrolling comes first because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        videos.scrollToPosition(position);
        Screens.settle();
        videos.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.settle();
        // getNextStartedActivity also removes the intent, so a later tap sees only what it started
        // itself; null means the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bothFoldersAreListedAndTheFirstFourPlay() throws Exception {
        MainActivity main = QuestionBankTest.home();
        RecyclerView videos = listed(main);
        // Three lessons come from each of the two folders, 法规 first, then 管理.
        assertEquals(6, videos.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            videos.scrollToPosition(i);
            Screens.settle();
            // The rows show names without the .flv extension, which the title extra below keeps.
            names.add(((TextView) videos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_item)).getText().toString());
        }
        assertEquals("[01 法规概述, 02 建设工程基本法律知识, 03 施工许可法律制度, 01 施工管理概述, 02 施工组织设计, 03 施工进度控制]", names.toString());

        // Position 3 is the first lesson of the second folder and still one of the first four,
        // which play freely.
        Intent play = tap(main, videos, 3);
        assertEquals("01 施工管理概述.flv", play.getStringExtra("title"));
        String url = play.getStringExtra("url");
        // The url is fetched from the OSS server and must return exactly the stored object's
        // bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(TestServers.oss().object("xiumao1314", "video/二建/管理/01 施工管理概述.flv"), in.readAllBytes());
        }
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, play).setup().get();
        assertEquals("01 施工管理概述.flv", ((QMUITopBarLayout) player.findViewById(R.id.topBar)).getTopBar().getTitleView().getText().toString());
        // Built from the same intent, the player uses the file name as its title and is already
        // playing.
        assertTrue(((NiceVideoPlayer) player.findViewById(R.id.video_player)).isPlaying());
    }

    @Test
    public void laterLessonsPlayForVipOrAfterTheAd() {
        MainActivity main = QuestionBankTest.home();
        RecyclerView videos = listed(main);
        // Position 4 starts nothing; the VIP prompt dialog is showing instead.
        assertNull(tap(main, videos, 4));
        VipPromptDialog prompt = (VipPromptDialog) Screens.dialog();
        Screens.click(prompt.getWindow().getDecorView(), R.id.showAd);
        // After the ad button the lesson starts later, so the intent is polled for rather than
        // read once.
        Intent play = Screens.waitFor("the lesson after the ad", () -> shadowOf(main).getNextStartedActivity());
        assertEquals("02 施工组织设计.flv", play.getStringExtra("title"));

        ExamTest.becomeVip();
        // Once the user is VIP, position 5 plays directly and no prompt opens.
        assertEquals("03 施工进度控制.flv", tap(main, videos, 5).getStringExtra("title"));
        assertNull(Screens.dialog());
    }

    @Test
    public void backLeavesFullScreenFirstAndClosingReleasesThePlayer() {
        Intent intent = new Intent().putExtra("title", "01 法规概述").putExtra("url", "http://127.0.0.1/v.flv");
        ActivityController<SimplePlayer> screen = Robolectric.buildActivity(SimplePlayer.class, intent).setup();
        NiceVideoPlayer player = screen.get().findViewById(R.id.video_player);
        // The first back only leaves full screen and keeps the activity; the second back finishes
        // it.
        player.enterFullScreen();
        screen.get().onBackPressed();
        assertFalse(player.isFullScreen());
        assertFalse(screen.get().isFinishing());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Running the rest of the lifecycle must leave the player idle and clear the manager's
        // current player.
        screen.pause().stop().destroy();
        assertTrue(player.isIdle());
        assertNull(NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer());
    }

    @Test
    public void onlyObjectsDirectlyUnderThePrefixAreListed() {
        AtomicReference<List<FileItem>> result = new AtomicReference<>();
        OssManager.getInstance().listFiles("video/二建/法规/", result::set);
        List<FileItem> items = Screens.waitFor("the listing", result::get);
        // Only the three files directly under 法规/ come back; each item keeps the full key, and
        // getName is the part after the prefix.
        assertEquals(3, items.size());
        assertEquals("video/二建/法规/01 法规概述.flv", items.get(0).getKey());
        assertEquals("01 法规概述.flv", items.get(0).getName());

        AtomicReference<List<FileItem>> root = new AtomicReference<>();
        // With an empty prefix a single top-level object comes back, so keys under video/ are not
        // included.
        OssManager.getInstance().listFiles("", root::set);
        List<FileItem> top = Screens.waitFor("the bucket's top level", root::get);
        assertEquals(1, top.size());
        assertEquals("课程说明.txt", top.get(0).getKey());
    }

    @Test
    public void aFailedListingLeavesTheTabEmpty() {
        // The switch is on before the home screen is built, so the tab's own listings fail too.
        TestServers.oss().setFailing(true);
        MainActivity main = QuestionBankTest.home();
        RecyclerView videos = videoTab(main);
        // the tab lists its two folders one after the other; so does this probe, a little behind it
        for (String folder : new String[]{"video/二建/法规/", "video/二建/管理/"}) {
            AtomicReference<Boolean> failed = new AtomicReference<>();
            // A failed listing reaches the callback as null, which sets failed to true. A non-null
            // list sets it to false, and waitFor, which treats FALSE as not ready, would then time
            // out.
            OssManager.getInstance().listFiles(folder, items -> failed.set(items == null));
            assertTrue(Screens.waitFor("the failed listing", failed::get));
        }
        Screens.settle();
        // Once both failures have come back, the list stays empty.
        assertEquals(0, videos.getAdapter().getItemCount());
    }
}
