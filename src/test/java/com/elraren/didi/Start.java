package com.elraren.didi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elraren.didi.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): starts the backend stand-in, then the app from the manifest's launcher under
 * Robolectric, follows it to the tab screen, prints the texts that screen shows and saves a PNG of it
 * as target/start.png. Run with `mvn -B test -Dtest=Start`; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("started: " + current.getClass().getSimpleName());
        // 启动页停留后进入引导页（首次）或主页；引导页的“开始”进入主页
        for (int step = 0; step < 4 && !current.getClass().getSimpleName().equals("TabHostActivity"); step++) {
            TestSupport.idleFor(6000);
            Activity next = TestSupport.next(current);
            if (next == null && current.findViewById(R.id.tv_start) != null) {
                current.findViewById(R.id.tv_start).performClick();
                next = TestSupport.next(current);
            }
            if (next == null) break;
            current = next;
            System.out.println("then: " + current.getClass().getSimpleName());
        }
        Activity tabs = current;
        TestSupport.hostTabs((android.widget.TabHost) tabs.findViewById(R.id.tabhost));
        TestSupport.waitFor(() -> TestSupport.texts(tabs.getWindow().getDecorView()).size() > 8);
        TestSupport.idleFor(1000);
        View root = tabs.getWindow().getDecorView();
        System.out.println("The tab screen shows:");
        for (String text : TestSupport.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
