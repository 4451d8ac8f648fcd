/*
 * Runs the app's start-up inside Robolectric for a person to look at, not to check: nothing is
 * asserted beyond the waits in Screens. The test servers are pointed at first. Control then passes
 * from StartActivity through the privacy dialog to LauncherActivity and on to MainActivity, each
 * hop found with Screens.follow. The chosen tab's texts are printed, and its drawing is written to
 * a PNG.
 */
package com.evveno.constructor.exam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evveno.constructor.exam.activity.LauncherActivity;
import com.evveno.constructor.exam.activity.MainActivity;
import com.evveno.constructor.exam.activity.StartActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: starts the stand-ins of stubs/, launches the launcher activity as a phone
 * would, agrees to the privacy dialog, and shows the main screen (tab -Dtab=0..3): its texts on the console
 * and a PNG in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        TestServers.use();
        System.out.println("API server stand-in: " + TestServers.api().baseUrl());
        System.out.println("OSS stand-in:        " + TestServers.oss().endpoint());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // waitFor keeps polling until Screens.dialog returns a dialog that is showing, so the
        // dialog may appear after looper work.
        show("StartActivity, privacy dialog", Screens.waitFor("the privacy dialog", Screens::dialog).getWindow().getDecorView());
        // Screens.click settles the looper after the click, so whatever the click starts has run
        // before follow looks for it.
        Screens.click(Screens.dialog().getWindow().getDecorView(), R.id.positive);

        LauncherActivity launcher = Screens.follow(start, LauncherActivity.class);
        MainActivity main = Screens.follow(launcher, MainActivity.class);
        // The tab index comes from the system property tab, for example -Dtab=2; without it the
        // first tab, 0, is shown.
        int tab = Integer.getInteger("tab", 0);
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(tab);
        // settle lets the tab switch lay out and load before the texts and the drawing are read.
        Screens.settle();
        View screen = main.getWindow().getDecorView();
        show("MainActivity, tab " + tab, screen);
        save(screen, new File("target/screen.png"));
        System.out.println("screen saved: " + new File("target/screen.png").getAbsolutePath());
    }

    private static void show(String title, View view) {
        System.out.println("== " + title);
        for (String text : Screens.texts(view)) {
            System.out.println("   " + text);
        }
    }

    private static void save(View view, File file) throws IOException {
        // The qualifiers give a 360 by 760 dp screen at xhdpi, 2 px per dp, so a full-screen decor
        // view gives a bitmap of about 720 by 1520 px.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG, a lossless format, the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
