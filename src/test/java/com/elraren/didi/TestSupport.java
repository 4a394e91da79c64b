package com.elraren.didi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.BackendServer;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared test helper: starts the backend stand-in and runs the main looper while replies come in. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in (once per process) with its seed data anew; the local database is opened
     * anew for this test's Application.
     */
    public static BackendServer server() {
        HomeDb.setManagerNull();
        return BackendServer.restart();
    }

    /** Records the URL of each request that the app queues from now on. */
    public static List<String> sentUrls() {
        List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
        });
        return urls;
    }

    /**
     * Ends a test: the requests its screens left in flight are cancelled while its Application still stands,
     * so that no reply lands in a later test (Robolectric runs the main looper while it sets the next one up),
     * and the local database is closed.
     */
    public static void finish() {
        BaseApplication.getInstance().getRequestQueue().cancelAll(request -> true);
        BaseApplication.getInstance().getRequestQueue().stop();
        HomeDb.setManagerNull();
    }

    /** Runs the main looper until the condition holds (Volley answers on it), failing after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Signs the stand-in's seed user (id 1) in as a finished login leaves the app: a session on the
     * stand-in, the token and the user in the preferences and in the Application.
     */
    public static String signIn() {
        BackendServer server = BackendServer.start();
        Map<String, Object> row = server.state.find("users", "id", 1);
        String token = server.state.login(row);
        String json = new Gson().toJson(row);
        SystemPreferences.save(HomeConfig.KEY_TOKEN, token);
        SystemPreferences.save(HomeConfig.KEY_USER, json);
        BaseApplication.getInstance().user = new Gson().fromJson(json, User.class);
        return token;
    }

    /** Opens the screen an intent names, as the system would (created, started, resumed, visible). */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last, or answers null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /**
     * Puts a tab host's tab views into its TabWidget, clickable, as the platform's TabHost.addTab does:
     * Robolectric's TabHost shadow adds them to the host itself, where they cover the screen.
     */
    public static void hostTabs(TabHost host) {
        TabWidget widget = host.getTabWidget();
        for (int i = host.getChildCount() - 1; i >= 1; i--) {
            View tab = host.getChildAt(i);
            host.removeViewAt(i);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            widget.addView(tab, 0);
        }
        for (int i = 0; i < widget.getChildCount(); i++) {
            final int index = i;
            widget.getChildAt(i).setOnClickListener(v -> host.setCurrentTab(index));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page that a web view loaded last, as the stand-in answers it. */
    public static String page(WebView web) {
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
