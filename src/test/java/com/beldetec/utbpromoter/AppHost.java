package com.beldetec.utbpromoter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.ConfigStore;
import app.ads.ServerClient;
import app.ads.StorageUtils;
import backend.BackendServer;

/**
 * The host's part for the app under Robolectric, shared by the tests and the launcher: it starts
 * the app's providers and MainActivity, answers the account chooser (request 587) with an
 * account, and runs the main looper while the app's own threads work.
 */
public class AppHost {
    public String account;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppHost(String account) {
        this.account = account;
    }

    public ConfigStore config() {
        return new ConfigStore(org.robolectric.RuntimeEnvironment.getApplication(), "config.txt");
    }

    /** Points the app at a backend through its stored server list. */
    public AppHost use(BackendServer server) {
        config().putValue("LastServerList", server.serverList);
        ServerClient.serverList = new StorageUtils().new ServerList();
        return this;
    }

    /** A user who started the app before: no first-start dialogs. */
    public AppHost returning() {
        config().putValue("RestartCount", "1");
        config().putValue("UserName", account);
        return this;
    }

    /** Starts the app and waits for its start-up thread to finish. */
    public MainActivity startAndWait() {
        start();
        if (!waitFor(() -> !activity.startupPending, 20000))
            throw new AssertionError("The start did not finish: " + screen());
        return activity;
    }

    /** Stops System.exit, which the app calls on its exit paths, and records its status. */
    public static class NoExit extends SecurityManager {
        public volatile Integer status;

        public static NoExit install() {
            NoExit guard = new NoExit();
            System.setSecurityManager(guard);
            return guard;
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    public void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public Thread background(Runnable task) {
        Thread thread = new Thread(task);
        thread.start();
        return thread;
    }

    public MainActivity start() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.beldetec.utbpromoter.androidx-startup");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Runs what the app posted to the main thread, one task at a time so that every call the
     * app makes on the player's page is seen, and answers a pending account chooser.
     */
    public void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            readPlayerCall();
        }
        ShadowActivity.IntentForResult chooser = shadowOf(activity).peekNextStartedActivityForResult();
        if (chooser != null && chooser.requestCode == 587) {
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", account));
        }
    }

    /** The player's page: the WebView of the YouTube player, or null. */
    public WebView playerPage() {
        return activity == null ? null : find(activity.getWindow().getDecorView(), WebView.class);
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The bridge through which the page's script reports to the player. */
    public YouTubePlayerBridge bridge() {
        return (YouTubePlayerBridge) shadowOf(playerPage()).getJavascriptInterface("YouTubePlayerBridge");
    }

    /**
     * Plays the part of the IFrame page's script, which does not run here: the API and the
     * player become ready.
     */
    public void playerReady() {
        bridge().sendYouTubeIFrameAPIReady();
        bridge().sendReady();
        idle();
    }

    /** A call the app made on the page is answered as the IFrame player would answer it. */
    public void readPlayerCall() {
        WebView page = playerPage();
        String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
        if (url == null || !url.startsWith("javascript:"))
            return;
        ReflectionHelpers.setField(shadowOf(page), "lastUrl", null);
        String call = url.substring("javascript:".length());
        playerCalls.add(call);
        if (call.startsWith("cueVideo(")) {
            playing = false;
            second = (int) Float.parseFloat(call.replaceAll(".*, (.*)\\)", "$1"));
            bridge().sendStateChange("CUED");
        } else if (call.startsWith("playVideo(")) {
            playing = true;
            bridge().sendStateChange("PLAYING");
        } else if (call.startsWith("pauseVideo(")) {
            playing = false;
            bridge().sendStateChange("PAUSED");
        }
    }

    /** Whether the page plays, and at which second. */
    public boolean playing;
    public int second;

    /** The player calls the app made, as "cueVideo('id', 0.0)". */
    public final List<String> playerCalls = new ArrayList<>();

    /** Idles until the condition holds; false when it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void pause(long millis) {
        waitFor(() -> false, millis);
    }

    /** The dialog shown last that is still showing, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a showing dialog whose text holds part. */
    public Dialog waitForDialog(String part, long millis) {
        return waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).toString().contains(part), millis) ? dialog() : null;
    }

    /** Waits for a dialog holding part; fails when none comes. */
    public Dialog expectDialog(String part) {
        Dialog dialog = waitForDialog(part, 10000);
        if (dialog == null)
            throw new AssertionError("No dialog with \"" + part + "\"; shown: " + screen());
        return dialog;
    }

    /** Waits for a dialog holding part and presses one of its buttons. */
    public void answer(String part, int button) {
        ((AlertDialog) expectDialog(part)).getButton(button).performClick();
        idle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** What the screen shows: action bar, visible texts, the dialog on top. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        text.append("[").append(activity.getSupportActionBar().getTitle()).append(" / ")
                .append(activity.getSupportActionBar().getSubtitle()).append("]\n");
        for (String line : texts(activity.findViewById(R.id.nav_host_fragment)))
            text.append(line).append(" | ");
        text.append("\nTabs:");
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < tabs.size(); i++)
            text.append(tabs.getItem(i).isChecked() ? " [" : " ").append(tabs.getItem(i).getTitle()).append(tabs.getItem(i).isChecked() ? "]" : "");
        text.append("\n");
        if (activity.logView.isShown())
            text.append("Log: ").append(activity.logView.getText()).append("\n");
        Dialog dialog = dialog();
        if (dialog != null)
            text.append("Dialog: ").append(texts(dialog.getWindow().getDecorView())).append("\n");
        return text.toString();
    }
}
