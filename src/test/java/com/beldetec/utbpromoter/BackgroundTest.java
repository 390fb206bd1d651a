/*
 * Robolectric tests of the app's work away from the screen: the daily invite alarm and its
 * notification, the one-minute server check, periodic work, full-page and banner ads, and trimming
 * of the on-screen and file logs. Each test starts MainActivity through host against the test
 * server, then drives the receivers, alarms and ad manager directly. It polls with waitFor, since
 * most effects land on other threads. Alarms and notifications are read back from Robolectric's
 * shadows of the system services, and settings are read and written through host.config().
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Lists the alarms the app has set so far, as the shadow alarm manager records them; none fire
     * on their own, so tests take the saved intent and deliver it by hand.
     */
    List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Every notification posted through the notification manager, as kept by its shadow.
     */
    List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theDailyAlarmAndTheInviteNotificationWhenTheAppIsNotInFront() {
        MainActivity activity = host.use(server).returning().startAndWait();
        // Midnight today plus 8 h: the alarm repeats every 86,400,000 ms from 08:00 today or
        // tomorrow, so the assertion accepts either start.
        long eight = MainActivity.getTodayDate().getTime() + 8 * 3600 * 1000;
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(24 * 3600 * 1000, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() == eight || alarm.getTriggerAtMs() == eight + 24 * 3600 * 1000);

        // The saved intent is the one the alarm would broadcast; passing it to a new Notifier acts
        // as the alarm going off.
        Intent invite = shadowOf(alarm.operation).getSavedIntent();
        new Notifier().onReceive(context, invite);
        host.pause(500);
        // While the activity is resumed no notification is posted; after controller.pause() the
        // same intent posts exactly one, whose big text greets the account by its address.
        assertTrue(notifications().isEmpty());

        host.controller.pause();
        new Notifier().onReceive(context, invite);
        assertTrue(host.waitFor(() -> notifications().size() == 1, 5000));
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .contains("Hello alice@gmail.com, you are invited"));
    }

    @Test
    public void theIsAliveCheckSavesTheListOrAfterThreeFailuresClearsItAndNotifies() throws Exception {
        host.use(server).returning().config().putValue("ServerIsAlive", "0");
        host.startAndWait();
        // The one-minute check is scheduled beside the notification alarm, not in its place
        assertEquals(2, alarms().size());
        // Picks the check by its 60,000 ms interval, since the order of the two alarms in the list
        // is not relied on.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().stream().filter(a -> a.getIntervalMs() == 60 * 1000).findFirst().get();
        Intent isAlive = shadowOf(alarm.operation).getSavedIntent();

        // An extra entry on the server's list makes a saved copy differ from the old one, so
        // saving can be told apart from no change.
        String list = server.serverList + ",127.0.0.1:9:yt2:ww";
        server.serverList = list;
        host.config().putValue("IsAliveInAction", "True");
        // With IsAliveInAction "True" the check counts as already running and does nothing, so a
        // second later LastServerList still holds the old value.
        new Notifier().onReceive(context, isAlive);
        host.pause(1000);
        assertFalse(host.config().getString("LastServerList").equals(list));
        // The skipped check leaves the flag to the check that holds it
        assertEquals("True", host.config().getString("IsAliveInAction"));

        host.config().putValue("IsAliveInAction", "False");
        // Once the flag is "False" the check runs and stores the full list, which happens on
        // another thread, hence the wait.
        new Notifier().onReceive(context, isAlive);
        assertTrue(host.waitFor(() -> host.config().getString("LastServerList").equals(list), 5000));

        // Seeds the saved list with just the first entry, then stops the server so the next
        // check's request fails with a connection error.
        host.config().putValue("LastServerList", server.serverList.split(",")[0]);
        server.stop();
        new Notifier().onReceive(context, isAlive);
        // The failed check empties LastServerList and posts one notification whose text starts
        // with the failure title and the ConnectException; ten seconds leave room for the failing
        // request.
        assertTrue(host.waitFor(() -> notifications().size() == 1, 10000));
        assertEquals("", host.config().getString("LastServerList"));
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .startsWith("TubePromoter - ServerIsAlive Failed\n\nError: java.net.ConnectException"));
    }

    @Test
    public void withServerIsAliveTheStartEnqueuesThePeriodicWork() throws Exception {
        // ServerIsAlive "1" makes the start enqueue the PeriodicWorker work under its class-name
        // tag: one entry, ENQUEUED or RUNNING depending on whether WorkManager has begun it yet.
        host.use(server).returning().config().putValue("ServerIsAlive", "1");
        host.startAndWait();
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(PeriodicWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertTrue(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING).contains(work.get(0).getState()));
    }

    int shownAds(MainActivity activity) {
        // Counts the marker in the label; split with limit -1 keeps trailing empty pieces, so a
        // label ending in the marker still counts. Two markers give three pieces: 3 - 1 = 2.
        return activity.label.split("FullPageAd - ShowedFullScreenContent", -1).length - 1;
    }

    @Test
    public void fullPageAdsAtStartEverySecondRequestAndEveryThirdEarn() {
        MainActivity activity = host.use(server).returning().startAndWait();
        // A start with the server shows one full-page ad on its own.
        assertTrue(host.waitFor(() -> shownAds(activity) == 1, 5000));
        AdManager ads = activity.adManager;

        boolean[] everySecond = new boolean[4];
        boolean[] everyThird = new boolean[6];
        // Per the asserted pattern, a limit of 1 lets every second call through and a limit of 2
        // every third; the second loop opening with false shows the count began anew after the
        // fourth call returned true.
        for (int i = 0; i < everySecond.length; i++)
            everySecond[i] = ads.checkAndCountLimit("Counter", 1);
        for (int i = 0; i < everyThird.length; i++)
            everyThird[i] = ads.checkAndCountLimit("Counter", 2);
        assertTrue(Arrays.equals(new boolean[] {false, true, false, true}, everySecond));
        assertTrue(Arrays.equals(new boolean[] {false, false, true, false, false, true}, everyThird));

        // maybeShowFullPageAd counts the same way: with 1 the first call shows nothing within 300
        // ms and the second shows an ad; with 2 three calls show one ad, and the last pause checks
        // no extra ad follows.
        ads.maybeShowFullPageAd(1);
        host.pause(300);
        assertEquals(1, shownAds(activity));
        ads.maybeShowFullPageAd(1);
        assertTrue(host.waitFor(() -> shownAds(activity) == 2, 5000));
        for (int i = 0; i < 3; i++)
            ads.maybeShowFullPageAd(2);
        assertTrue(host.waitFor(() -> shownAds(activity) == 3, 5000));
        host.pause(300);
        assertEquals(3, shownAds(activity));
    }

    @Test
    public void theAdCycleShowsASecondAdOnceTheFirstIsGone() throws Exception {
        // With AdCycle set to 2 by the server, a call with limit 0 shows an ad at once, taking the
        // count from 1 to 2.
        server.settings.put("AdCycle", "2");
        MainActivity activity = host.use(server).returning().startAndWait();
        assertTrue(host.waitFor(() -> shownAds(activity) == 1, 5000));
        AdManager ads = activity.adManager;
        ads.maybeShowFullPageAd(0);
        assertTrue(host.waitFor(() -> shownAds(activity) == 2, 5000));

        // The second call of the cycle waits for the first ad to go, then shows a second one;
        // the stand-in loads the next ad at once, so the wait runs out first
        Thread caller = host.background(() -> ads.maybeShowFullPageAd(0));
        // The background call blocks while it waits, so the test only checks that the thread ends
        // within 45 s, leaving two more ads, four in all, and the waiting message in the label.
        assertTrue(host.waitFor(() -> !caller.isAlive(), 45000));
        assertTrue(host.waitFor(() -> shownAds(activity) == 4, 5000));
        assertTrue(activity.label.contains("Second Ad is waiting till fullPageAd is null"));
    }

    @Test
    public void noFullPageAdOnTheFirstStartAndBannersInTheTabs() {
        // host.start without the server is a first start: the welcome, invite and how-it-works
        // dialogs must be answered before startup ends, and btn_code_missing leaves the invite
        // dialog without a code.
        MainActivity activity = host.start();
        host.answer("Welcome aboard", DialogInterface.BUTTON_POSITIVE);
        host.click(host.expectDialog("Invite a Frield"), R.id.btn_code_missing);
        host.answer("How you get Views", DialogInterface.BUTTON_POSITIVE);
        // startupPending drops once the start sequence is over; by then no full-page ad has been
        // shown.
        assertTrue(host.waitFor(() -> !activity.startupPending, 10000));
        assertEquals(0, shownAds(activity));

        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        // Each pair is a bottom-navigation item and the banner that must be visible once that tab
        // is selected.
        int[][] banners = {{R.id.navigation_get_views, R.id.adbanner_followers}, {R.id.navigation_videos, R.id.adbanner_likes},
                {R.id.navigation_options, R.id.adbanner_me}};
        for (int[] banner : banners) {
            tabs.setSelectedItemId(banner[0]);
            host.idle();
            assertTrue(activity.findViewById(banner[1]).isShown());
        }
        // Four pieces mean three "Banner Ads finished Loading" entries, one per tab.
        assertEquals(4, activity.label.split("Banner Ads finished Loading", -1).length);
    }

    @Test
    public void theLogsAreTrimmed() throws Exception {
        MainActivity activity = host.use(server).returning().startAndWait();
        // Clears the view so the length below counts only the two new lines.
        activity.logView.setText("");
        char[] a = new char[6000];
        Arrays.fill(a, 'a');
        char[] b = new char[6000];
        Arrays.fill(b, 'b');
        activity.logError(new String(a));
        activity.logError(new String(b));
        host.idle();
        // Two 6,000-char lines plus their newlines make 12,002 chars; the view drops 5,120 from
        // the front, leaving 6,882 that still end with the whole b line.
        assertEquals(12002 - 5120, activity.logView.length());
        assertTrue(activity.logView.getText().toString().endsWith(new String(b) + "\n"));

        File log = new File(activity.getExternalFilesDir(null), "log.txt");
        try (FileOutputStream output = new FileOutputStream(log)) {
            // A 2,000,000-byte file, above the size at which the file log is cut down.
            output.write(new byte[2000 * 1000]);
        }
        // File logging stays off until Log is "True", so this line never reaches the file.
        activity.logError("not written");
        host.config().putValue("Log", "True");
        activity.logError("written last");
        // The rewrite empties the file before it writes the kept part: wait for the whole of it
        long trimmed = 1000 * 1000 + "[yyyy.MM.dd HH:mm:ss]\nwritten last\n".length();
        host.waitFor(() -> log.length() == trimmed, 5000);
        assertEquals(trimmed, log.length());
    }
}
