/*
 * Hosts the app's one screen and the state the rest of the app reaches through it: a key-value
 * config store holding stars, counters and server-supplied settings, a queue of requests fetched
 * from the server, and ad, notification and log helpers. onCreate wires the bottom navigation and
 * then runs startApp on a background thread. startApp validates the install, gets an account name
 * through the Google account chooser, grants a first-run bonus, and blocks until a background load
 * of requests ends. Server replies are comma-separated key=value text; the save and apply methods
 * copy chosen values into the config store, and the getters read them back with defaults. Waiting
 * steps poll with sleep, and view changes are posted with runOnUiThread.
 */
package com.beldetec.utbpromoter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.ads.AdManager;
import app.ads.AdsInitializer;
import app.ads.AppUtils;
import app.ads.AppendLogTask;
import app.ads.ConfigStore;
import app.ads.WriteLogTask;
import app.ads.InviteCodeDialog;
import app.ads.InviteState;
import app.ads.MessageBox;
import app.ads.NavigationListener;
import app.ads.ProgressMessageDialog;
import app.ads.RequestQueue;
import app.ads.RewardedAdTask;
import app.ads.ServerClient;
import app.ads.ShowViewTimerTask;
import app.ads.StorageUtils;
import app.ads.VideoCache;
import app.ui.stars.InviteTextUpdater;
import app.ui.stars.HideProgressTask;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.beldetec.utbpromoter.ui.getviews.GetViewsFragment;
import com.beldetec.utbpromoter.ui.stars.StarsFragment;
import com.beldetec.utbpromoter.ui.videos.VideosFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Held for the whole of startApp; being static, it keeps two activity instances from running
     * startup at the same time.
     */
    public static final Object syncLock = new Object();
    /**
     * Gates writeLog: while false, writeLog returns before touching the file.
     */
    public static boolean logEnabled;
    public static boolean debugMode = false;
    public static boolean adLoaded = false;
    public static long lastRequestId = -1;
    public static long startTime = 0;
    public static boolean testMode = false;
    public static boolean premiumMode = false;
    /**
     * Day-only pattern shared by formatToday, getTodayDate and the stored rewarded-ad date, so
     * days are compared as plain strings.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Set to this at the very start of onCreate; many methods reach the config store and server
     * client through it, so they depend on onCreate having run.
     */
    public MainActivity mainInstance = null;
    public String label;
    public TextView logView;

    /**
     * Key-value settings kept under config.txt; the getters below treat an empty string as unset
     * and return their own default.
     */
    public ConfigStore configStore = new ConfigStore(this, "config.txt");
    public VideoCache videoCache = new VideoCache(this);
    /**
     * Filled from config or from the account chooser; getUserName waits for it to become
     * non-empty, and onActivityResult writes it.
     */
    public String cachedUserName = "";
    /**
     * Created in startApp; getCurrentRequest is the one reader here that checks for null before
     * then.
     */
    public RequestQueue requestQueue = null;
    public Notifier notifier = new Notifier(this);
    public AdManager adManager = new AdManager(this);

    public StarsFragment starsFragment = null;
    public GetViewsFragment getViewsFragment = null;
    public VideosFragment videosFragment = null;
    /**
     * Menu id of the shown tab; refreshCurrentTab switches on it, and -1 matches no case.
     */
    public int selectedNavItem = -1;
    /**
     * Cleared by the StartAll thread only when startApp returns without throwing.
     */
    public boolean startupPending = true;
    /**
     * Starts true so startApp's wait loop blocks until the first loadRequests call ends;
     * loadRequests clears it in its finally block on every path.
     */
    public boolean loadingRequests = true;
    /**
     * Ad cycle from the latest server reply, reset to 0 before each parse.
     */
    public int adCycle = 0;
    public boolean hasTestUser = false;
    /**
     * Guards requestQueue while it is loaded and advanced.
     */
    public final Object requestLock = new Object();
    public final Object configLock = new Object();
    /**
     * Serializes reads and writes of LoadRequestCount.
     */
    public final Object loadLock = new Object();
    /**
     * True while addSocialRequest is sending, cleared in its finally block.
     */
    public boolean processingRequest = false;

    /**
     * Runs the whole startup sequence. It waits by sleeping in loops for the account chooser, the
     * invite dialog and the first request load, which is why onCreate starts it on a background
     * thread.
     */
    public void startApp() {
        synchronized (syncLock) {

            // Set the default context for all the static methods
            StorageUtils.activity = this;
            MessageBox.activity = this;
            AppUtils.currentActivity = this;
            
            // A config file whose stored install time differs from the package's install time ends
            // the process once the message box is shown.
            if (!validateInstall()) {
                MessageBox.showOk(getString(R.string.incompatible_configuration));
                System.exit(0);
            }
            notifier.scheduleAlarms();

            // If the chooser is cancelled the process exits inside getUserName, so nothing below
            // runs without a name.
            getUserName();         // To trigger, if it's not already set
            updateHeader();

            adManager.maybeShowFullPageAd(0);

            // RestartCount reads 0 only when the key is empty or stored as 0, so the welcome
            // message and the bonus are given on the first start.
            int count = getIntSetting("RestartCount");
            if (count == 0) {
                try {
                    String msg =
                        "<p style=\"text-align: center;\">&nbsp;</p>\n" +
                            "<p style=\"text-align: center;\"><em><strong>Hi \"" + getUserShortName() + "\"</strong></em></p>\n" +
                            "<p style=\"text-align: center;\">Welcome aboard <big><big>\uD83D\uDCE3</big></big></p>\n" +
                            "<p style=\"text-align: center;\">We are pleased to give you <strong>25 Stars</strong> as an initial bonus</p>\n" +
                            "<p style=\"text-align: center;\"><big><big><big><big><big><big>✔</big></big></big></big></big></big></big></big></p>\n" +
                            "<p style=\"text-align: center;\">Go ahead and enjoy the App</p>";
                    MessageBox.showWithSaveOption(msg, true);
                } catch (Exception e) {
                    logError(e.toString());
                }
                // Sets rather than adds, so any stars already stored are replaced by 25.
                int stars = 25;
                configStore.putValue("MyStars", "" + stars);
            }
            // After this increment the count is 1 on a first start, which the invite-code and help
            // block below tests for.
            count++;
            configStore.putValue("RestartCount", "" + count);

            // A fresh queue on each start; it receives this activity before any load runs.
            requestQueue = new RequestQueue();
            requestQueue.activity = this;
            // Reports the restart to the server, copies settings from the reply, then loads
            // requests; loadRequests clears loadingRequests, which releases the wait further down.
            runInBackground("Loading", new Runnable() {
                public void run() {
                    try {
                        // Read again after the increment was stored, so the server sees the
                        // current start number.
                        int count = getIntSetting("RestartCount");
                        String param = "RestartApp - " + getUserName() + " Count " + count
                                + " Stars " + getIntSetting("MyStars") + " Ver " + "3.0.38" + " Country " + getCountryCode(false)
                                + " API " + Build.VERSION.SDK_INT + " ConfigId " + getUniqueConfigId() + " AutoPlay " + getAutoPlayCountDown();
                        // The reply argument is the comma-separated key=value text; each save and
                        // apply method below looks for its own key in it.
                        ServerClient.ServerResponse resp = sendSocialLog("LogSocialDataYT", param, false);
                        if (resp.valid) {
                            saveTopPoints(resp.argument);
                            saveRewardedAdDef(resp.argument);
                            saveRewardedAutoPlay(resp.argument);
                            saveRewardedGap(resp.argument);
                            applyFriendBonus(resp.argument);
                            applyAdCycle(resp.argument);
                        }
                        // The reply text goes to the log whether it was valid or not.
                        logError(resp.argument);
                        // Called even when the reply was not valid, so startup still gets its
                        // first request load.
                        loadRequests();
                    } catch (Exception e) {
                        logError(e.toString());
                    }
                }
            });

            // Visibility comes from LogIsOn, which toggleLogView writes; any value other than True
            // hides the log view.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        String logIsOn = configStore.getString("LogIsOn");
                        boolean isOn = logIsOn.equals("True");
                        logView.setVisibility(isOn ? View.VISIBLE : View.GONE);
                    }
                    catch (Exception e) { logError(e.toString()); }
                }
            });
            
            // Show help on first start
            if (count == 1) {
                // The dialog runs on the UI thread while this thread polls every 200 ms until
                // state.verified becomes true; until then startup stays here.
                InviteState state = new InviteState();
                try {
                    state.activity = this;
                    state.verified = false;
                    InviteCodeDialog dlg = new InviteCodeDialog(state, this);
                    runOnUiThread(dlg);
                    while (!state.verified)
                        sleep(200);
                } catch (Exception e) {
                    logError(e.toString());
                }

                // Shown once the invite step ends, on the first start only.
                showHelpDialog();
            }

            // Since loadRequests clears the flag in finally, this wait also ends when the load
            // fails or finds the queue already filled.
            while (loadingRequests)                                       // Wait for first data load (fetch requests)
                sleep(300);

            // Null when the Stars tab has not been created yet, in which case nothing is shown
            // here.
            if (starsFragment != null) {
                starsFragment.showCurrentRequest();
            }

            // Periodic work is enqueued only when ServerIsAlive is exactly 1; 15 minutes is the
            // smallest interval WorkManager accepts for periodic work, and a new request is
            // enqueued on each start that passes the check.
            if (mainInstance.configStore.getString("ServerIsAlive").equals("1")) {
                WorkRequest request = new PeriodicWorkRequest.Builder(PeriodicWorker.class, 15L, TimeUnit.MINUTES).build();
                WorkManager.getInstance(this).enqueue(request);
            }
        }
    }

    /**
     * Returns LoadRequestCount, writing 4 when it is unset, zero or negative; a stored value that
     * does not parse as an int returns 6 and leaves the store unchanged.
     */
    public int getLoadRequestCount() {
        synchronized (loadLock) {
            try {
                int count = getIntSetting("LoadRequestCount");
                if (count <= 0) {
                    count = 4;
                    configStore.putValue("LoadRequestCount", "" + count);
                }
                return count;
            }
            catch (Exception e) {
                logError(e.toString());
                return 6;
            }
        }
    }

    /**
     * Stores a server-supplied count only when it parses and is at least 4; for example 3 and abc
     * both return false and keep the old value.
     */
    public boolean setLoadRequestCount(String argument) {
        synchronized (loadLock) {
            try {
                int count = Integer.parseInt(argument);
                if (count < 4)
                    return false;
                configStore.putValue("LoadRequestCount", "" + count);
                return true;
            }
            catch (Exception e) {
                logError(e.toString());
                return false;
            }
        }
    }

    /**
     * Reports a pending friend-code bonus held under AddingFriendName. It waits until 300000 ms
     * (five minutes) after the stored first-install time, and since it runs after each request
     * load it retries until a valid reply clears the name.
     */
    public void checkFriendAdded() {
        try {
            String friendName = configStore.getString("AddingFriendName");
            if (friendName.equals(""))
                return;
            long firstInstall = getLongSetting("FirstInstallTime", 0);
            long cur = System.currentTimeMillis();
            // FirstInstallTime is PackageInfo's install time in milliseconds, so it compares
            // directly with currentTimeMillis; an unset value reads as 0, which makes the gap
            // large.
            if (cur - firstInstall < 5*60*1000) {
                return;
            }
            int numStars = getIntSetting("MyStars");
            // Fields are space-separated, and the 255-character cap below applies to the whole
            // line.
            String param = "3.0.38" + " " + getUserName() + " " + friendName + " " + numStars + " " + getCountryCode(false);
            // A line that is too long is dropped without a message and the name stays pending.
            if (param.length() > 255)
                return;

            ServerClient client = new ServerClient(mainInstance);
            ServerClient.ServerResponse response = client.fetchAsync("GiveSocialBonusForAddingFriendYT", param, false);
            if (response.valid)
                configStore.putValue("AddingFriendName", "");
        }
        catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * Copies BonusForAddedFriendYouTube from a reply only when it changed; on a change the Stars
     * tab, if it exists, updates its invite text on the UI thread. A reply without the key still
     * stores whatever substringBetween returns.
     */
    public void applyFriendBonus(String msg) {
        String bonus = AppUtils.substringBetween(msg, "BonusForAddedFriendYouTube=", ",");

        String current = configStore.getString("BonusForAddedFriendYouTube");
        if (current.equals(bonus))
            return;
        configStore.putValue("BonusForAddedFriendYouTube", bonus);

        StarsFragment fragment = starsFragment;
        if (fragment != null)
            fragment.mainActivity.runOnUiThread(new InviteTextUpdater(fragment));
    }

    /**
     * Resets adCycle first, so a reply without AdCycle or with a non-number leaves it 0; for
     * example AdCycle=3, gives 3.
     */
    public void applyAdCycle(String msg) {
        adCycle = 0;
        String cycle = AppUtils.substringBetween(msg, "AdCycle=", ",");
        if (cycle.length() == 0)
            return;
        try {
            adCycle = Integer.parseInt(cycle);
        }
        catch (Exception e) {}
    }

    /**
     * Ties the config file to this installation: the first start records
     * PackageInfo.firstInstallTime and later starts compare it with the stored value. A mismatch
     * is reported to the server and returns false, which makes startApp exit; an exception is
     * reported but returns true, so startup goes on.
     */
    public boolean validateInstall() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            long firstInstallTime = info.firstInstallTime;
            String firstConfig = configStore.getString("FirstInstallTime");

            if (firstConfig.length() == 0) {                    // Enter first install
                configStore.putValue("FirstInstallTime", "" + firstInstallTime);
                return true;
            }

            // A stored value that is not a number throws here and lands in the catch, which allows
            // startup.
            long firstConfigTime = getLongSetting("FirstInstallTime", 0);

            boolean isEqual = firstInstallTime == firstConfigTime;
            if (!isEqual) {
                String param = "ValidateConfigFile Failed, User " + configStore.getString("UserName") + ", Count " + getIntSetting("RestartCount") +
                    ", FirstInstallTime (" + firstInstallTime + "), " + new Date(firstInstallTime).toString() +
                    ", FirstConfigTime (" + firstConfigTime + "), " + new Date(firstConfigTime).toString();
                sendSocialLog("LogSocialDataYT", param, false);
                return false;
            }
            return true;
        }
        catch (Exception e) {
            logError(e.toString());
            String param = "ValidateConfigFile Exception: " + e.toString() + ", User " + configStore.getString("UserName") + ", Count " + getIntSetting("RestartCount");
            sendSocialLog("LogSocialDataYT", param, false);
            return true;
        }
    }

    /**
     * Messages containing Exception get their calling frame appended; each message is echoed to
     * the on-screen log on the UI thread and also written to the log file when the Log setting is
     * True.
     */
    public void logError(String msg) {
        if (msg.contains("Exception")) {
            // Scans the stack from the outermost frame inward for a frame whose text contains
            // myLog and appends the frame one step outward from it; with no such frame the loop
            // ends at -1 and frame 0 is appended.
            StackTraceElement[] list = Thread.currentThread().getStackTrace();
            int i = list.length - 1;
            while (i >= 0) {
                StackTraceElement elem = list[i];
                boolean found = elem.toString().contains("myLog");
                if (found)
                    break;
                i--;
            } 
            msg += " [" + list[i + 1] + "]";
            // Drops the app's package prefix to keep the entry short.
            msg = msg.replace("com.beldetec.utbpromoter.", "");
        }
        runOnUiThread(new AppendLogTask(this, msg, true));

        if (configStore.getString("Log").equals("True"))    // Save to log file
            runInBackground("WriteToInternalLog", new WriteLogTask(this, msg));
    }

    /**
     * A request still in the queue for this config id wins; otherwise the id stored under
     * LastRequestId plus the config id, or -1 when none is stored.
     */
    public long getLastRequestId(String configId) {
        RequestQueue.QueuedRequest req = requestQueue.findRequest(configId);          // Check cached requests first
        if (req != null)
            return req.id;
        return getLongSetting("LastRequestId" + configId, -1);                                                   // If none, return stored id
    }
    
    /**
     * Runs under requestLock so advancing the queue cannot interleave with loadRequests filling
     * it.
     */
    public RequestQueue.QueuedRequest getPendingRequests() {
        synchronized (requestLock) {
            return requestQueue.advance();
        }
    }

    /**
     * Returns null for calls made before startApp creates the queue.
     */
    public RequestQueue.QueuedRequest getCurrentRequest() {
        synchronized (requestLock) {
            if (requestQueue == null)
                return null;
            return requestQueue.current();
        }
    }

    /**
     * Updates the star count of the visible tab on the UI thread. A tab whose fragment field is
     * still null throws inside the runnable, which is caught and logged; an id matching no case,
     * such as -1 or the options tab, does nothing.
     */
    public void refreshCurrentTab() {
        runOnUiThread(new Runnable() {
            public void run() {
            try {
                switch (selectedNavItem) {

                    case R.id.navigation_stars:
                        starsFragment.updateStarsCount();
                        break;

                    case R.id.navigation_get_views: {
                        getViewsFragment.updateYourStars();
                        break;
                    }
                    case R.id.navigation_videos: {
                        // The videos tab gets its your_stars view set directly from MyStars.
                        VideosFragment fragment = videosFragment;
                        ((TextView) fragment.rootView.findViewById(R.id.your_stars))
                                .setText("" + fragment.activity.getIntSetting("MyStars"));
                        break;
                    }
                }
            }
            catch (Exception e) {
                logError(e.toString());
            }
            }
        });
    }

    /**
     * Adds a signed delta, given as text, to MyStars. Zero or a non-number returns false; a total
     * of zero or below is reset to 25, so 10 stars with -15 gives -5 and is stored as 25. Only a
     * positive delta shows the gift message; the new total is saved and the visible tab refreshed
     * either way.
     */
    public boolean addStars(String inStars) {
        try {
            int count = Integer.parseInt(inStars);
            if (count == 0)
                return false;

            int currentStars = getIntSetting("MyStars");
            int numStars = currentStars + count;
            if (numStars <= 0)
                numStars = 25;
            if (count > 0) {
                // currentStars is the balance before the change and numStars the balance after it.
                String msg = "<p style=\"text-align: center;\">Hi <strong>" + getUserShortName() + "</strong>,</p>\n" +
                        "<p style=\"text-align: center;\">We are pleased to give you <strong>" + count + "</strong> additional Stars!<br />" +
                        "<br />You currently have <strong>" + currentStars + "</strong> Stars, and you will now have <strong>" + numStars + "</strong> Stars." +
                        "<br /><br /></p>\n" +
                        "<p style=\"text-align: center;\"><big><big><big>\uD83C\uDF81 \uD83C\uDF81 \uD83C\uDF81</big></big></big></p>";
                MessageBox.showWithSaveOption(msg, true);
            }
            configStore.putValue("MyStars", "" + numStars);
            refreshCurrentTab();
            return true;
        }
        catch (Exception e) {
            logError(e.toString());
            return false;
        }
    }
        
    /**
     * Empty means unset and returns defValue; a value that is not a number throws
     * NumberFormatException to the caller.
     */
    public long getLongSetting(String key, long defValue) {
        String value = configStore.getString(key);
        if (value.length() == 0)
            return defValue;
        return Long.parseLong(value);
    }

    /**
     * Like getLongSetting with 0 for unset; for example an unset MyStars reads as 0.
     */
    public int getIntSetting(String key) {
        String value = configStore.getString(key);
        if (value.length() == 0)
            return 0;
        return Integer.parseInt(value);
    }

    /**
     * Sends msg as plain text through the system share chooser; a failure to start it is logged.
     */
    public void shareApp(String msg) {
        try {
            mainInstance.getApplicationContext().getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "TubePromoter App");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            mainInstance.logError(e.toString());
        }
    }

    /**
     * Each call starts a new thread; the label serves only as the thread's name.
     */
    public void runInBackground(String label, Runnable task) {
        Thread thread = new Thread(task);
        thread.setName(label);
        thread.start();
    }

    /**
     * Puts the invite text, with the user's short name as the code, on the clipboard at once, then
     * on a worker thread shows an explanation, dims the given layout, opens the share chooser and
     * logs the click to the server.
     */
    public void inviteFriend(View v, ConstraintLayout layout) {
        try {
            String packageName = mainInstance.getApplicationContext().getPackageName();
            // The bonus figure is read as the text is built, so it is the server-supplied value at
            // that moment, or 30 when none is stored.
            String text = "TubePromoter App - Get real Views for your Videos.\n" +
                "After install, type this code to earn " + getFriendBonus() + " Stars!\n" +
                "\n" +
                "" + mainInstance.getUserShortName() + "\n" +
                "\n" +
                "https://play.google.com/store/apps/details?id=" + packageName + "\n" +
                "\n" +
                "Enjoy our App!";

            ClipboardManager clipboard = (ClipboardManager) mainInstance.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("TubePromoter", text);
            clipboard.setPrimaryClip(clip);

            // The message box and the network log run off the UI thread; the view change is posted
            // back with runOnUiThread.
            mainInstance.runInBackground("InviteAFriend", new Runnable() {
                public void run() {
                    try {
                        String msg = "<p>Click OK to share the App with your friends.</p>" +
                                "<p>When a friend enters your code:</p>" +
                                "<p style=\"text-align: center;\"><big><strong>\"" + getUserShortName() + "\"</strong></big></p>" +
                                "<p>both of you get <big><strong>" + getFriendBonus() + "</strong></big> Stars!</p>";
                        MessageBox box = new MessageBox();
                        box.show(msg, MessageBox.ButtonType.MBT_OK, false, "", true);
                        mainInstance.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    mainInstance.fadeView(layout);
                                }
                                catch (Exception e) {
                                    mainInstance.logError(e.toString());
                                }
                            }
                        });

                        shareApp(text);
                        String param = "UserClickedInviteAFriend - " + mainInstance.getUserName() +
                                " Stars " + mainInstance.getIntSetting("MyStars") +
                                " Ver " + "3.0.38" +
                                " Country " + mainInstance.getCountryCode(false) + " API " + Build.VERSION.SDK_INT;
                        mainInstance.sendSocialLog("LogSocialDataYT", param, false);
                    } catch (final Exception e) {
                        mainInstance.logError(e.toString());
                    }
                }
            });
        }
        catch (Exception e) {
            mainInstance.logError(e.toString());
        }
    }

    /**
     * Sets the view to half opacity and hands it to ShowViewTimerTask on a timer one second later;
     * each call creates its own Timer.
     */
    public void fadeView(View msg) {
        try {
            msg.setAlpha(0.5f);
            new Timer().schedule(new ShowViewTimerTask(this, msg), 1000);
        }
        catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * Interruption is logged and swallowed, so the polling loops that call this keep going; the
     * thread's interrupt flag stays cleared after the exception.
     */
    public void sleep(long msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            logError(e.toString());
        }
    }
    
    /**
     * A new ServerClient per call, with waitForRequest passed straight to fetchAsync.
     */
    public ServerClient.ServerResponse sendSocialLog(String trigger, String param, boolean waitForRequest) {
        ServerClient client = new ServerClient(mainInstance);
        return client.fetchAsync(trigger, param, waitForRequest);
    }

    /**
     * logical selects HomeCountryCode, taken from the first locale's country; otherwise
     * FollowLikeCountryCode, which is set to ww. Whatever is found first is stored and returned
     * from then on.
     */
    public String getCountryCode(boolean logical) {
        String key = logical ? "HomeCountryCode" : "FollowLikeCountryCode";
        
        String value = configStore.getString(key);
        if (value.length() > 0)
            return value;                    // Cannot change using this mechanism. Needs delete from config file!

        String code = logical ?
            getResources().getConfiguration().getLocales().get(0).getCountry() :
                "ww";

        // A locale whose country is not two letters, including an empty one, falls back to ww.
        if ((code.length() == 0) || (code.length() != 2))
            code = "ww";

        configStore.putValue(key, code);
        return code;
    }

    public String getUserShortName() {
        String value = getUserName();
        int index = value.indexOf("@");
        if (index < 0)
            return value;
        return value.substring(0, index);
    }
    
    /**
     * Returns the cached name, then the stored UserName, and only then opens the Google Play
     * services account chooser, waiting until onActivityResult fills cachedUserName. A cancelled
     * chooser sets the none$$$ marker and the process exits; a picked account is stored and the
     * header updated.
     */
    public String getUserName() {
        if (cachedUserName.length() > 0)
            return cachedUserName;
        
        String value = configStore.getString("UserName");
        if (value.length() > 0) {
            cachedUserName = value;
            return value;
        }

        String[] accounts = {"com.google"};
        ArrayList<String> accountTypes = new ArrayList<>(Arrays.asList(accounts));

        // Account chooser of Google Play services
        Intent intent = new Intent();
        intent.setAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
        intent.setPackage("com.google.android.gms");
        // Only Google account types are offered, and alwaysPromptForAccount asks for the picker to
        // be shown even when one account exists.
        intent.putExtra("allowableAccounts", (Serializable) null);
        intent.putExtra("allowableAccountTypes", accountTypes.toArray(new String[0]));
        intent.putExtra("addAccountOptions", (Bundle) null);
        intent.putExtra("selectedAccount", (Parcelable) null);
        intent.putExtra("alwaysPromptForAccount", true);
        intent.putExtra("descriptionTextOverride", (String) null);
        intent.putExtra("setGmsCoreAccount", false);
        intent.putExtra("realClientPackage", (String) null);
        intent.putExtra("overrideTheme", 0);
        intent.putExtra("overrideCustomTheme", 0);
        intent.putExtra("hostedDomainFilter", (String) null);
        // The bundle is created empty, so it is not attached.
        Bundle options = new Bundle();
        if (!options.isEmpty())
            intent.putExtra("first_party_options_bundle", options);
        // Request code 587 is matched in onActivityResult.
        startActivityForResult(intent, 587);

        while (cachedUserName.length() == 0)                // Wait for value
            sleep(300);

        // Since the loop above ends only on a non-empty name, the cancel marker is the case that
        // leads to exit here.
        if ((cachedUserName.length() == 0) || (cachedUserName.equals("none$$$")))     // If none, close app
            System.exit(0);
        else {
            configStore.putValue("UserName", cachedUserName);
            updateHeader();
        }
        return cachedUserName;
    }

    /**
     * Fetches requests from the server into the queue unless the queue reports it needs no more.
     * The fetch runs while requestLock is held, so getPendingRequests and getCurrentRequest wait
     * for it; loadingRequests is cleared in finally on every path, including the early returns.
     */
    public void loadRequests() {
        try {
            synchronized (requestLock) {
                if (!requestQueue.shouldFetchMore()) {
                    logError("loadRequests - found it loaded already.");
                    return;
                }
                loadingRequests = true;
                // Adds an empty entry to the log before the fetch.
                logError("");

                ServerClient client = new ServerClient(mainInstance);
                ServerClient.ServerResponse resp = client.fetchAsync("FetchSocialRequestsYT", "", false);

                if (!resp.valid)
                    return;
                requestQueue.loadRequests(resp.argument);
                // hasTestUser is true when the reply text contains the fixed marker user name.
                hasTestUser = resp.argument.indexOf("user123456789012345678901234567890") >= 0;
            }
            // Reached only after a valid reply, since the invalid case returns inside the lock,
            // and runs after the lock is released.
            checkFriendAdded();                                // Keep pinging until it sets it
        }
        catch(Exception e) {
            logError(e.toString());
        }
        finally {
            loadingRequests = false;
        }
    }

    /**
     * Submits the user's own video for views. It refuses a negative balance, a video id containing
     * a newline, or a parameter line over 255 characters; it may then show a full-page ad, posts a
     * progress dialog and sends with waitForRequest set. A valid reply refreshes the same server
     * settings as startup.
     */
    public boolean addSocialRequest(int kind, int numOfViews, int watchDuration, int viewCount, String videoId) {
        try {
            String name = getUserName();
            int numStars = getIntSetting("MyStars");
            if (numStars < 0)
                return false;

            // The request is sent as space-separated fields, so a newline in the video id is
            // refused before building it.
            if (videoId.contains("\n")) {
                MessageBox.showAsync(mainInstance.getString(R.string.cannot_accept_request));
                return false;
            }

            // Field order: version, user, kind, stars, viewCount, numOfViews, videoId, country,
            // watchDuration.
            String param = "3.0.38" + " " + name + " " + kind + " " + numStars + " " + viewCount + " " + numOfViews + " " + 
                            videoId + " " + getCountryCode(false) + " " + watchDuration;
            if (param.length() > 255) {
                MessageBox.showOk(mainInstance.getString(R.string.cannot_accept_request));
                return false;
            }
            
            adManager.maybeShowFullPageAd(1);

            try {
                // Set before the dialog is posted and cleared in finally, so it is false again on
                // every return path.
                processingRequest = true;
                runOnUiThread(new ProgressMessageDialog(this, "Processing your request"));
            } catch (Exception e) { logError(e.toString()); }

            ServerClient client = new ServerClient(mainInstance);
            ServerClient.ServerResponse response = client.fetchAsync("AddSocialRequestYT", param, true);

            if (!response.valid)
                return false;

            saveTopPoints(response.argument);
            saveRewardedAdDef(response.argument);
            saveRewardedGap(response.argument);
            saveRewardedAutoPlay(response.argument);
            applyFriendBonus(response.argument);
            applyAdCycle(response.argument);
            return true;
        }
        catch (Exception e) {
            logError(e.toString());
            return false;
        }
        finally {
            processingRequest = false;
        }
    }

    /**
     * Checks a friend's invite code by turning it into a gmail address and asking the server
     * whether that user exists. An empty return means accepted; any other return is the text to
     * show. The user's own code is refused before any network call.
     */
    public String checkFriendCode(String code) {
        code += "@gmail.com";

        try {
            String name = getUserName();
            if (name.equals(code))
                return "This code cannot be used at this time.";
            int numStars = getIntSetting("MyStars");
            String param = "3.0.38" + " " + getUserName() + " " + code + " " + numStars + " " + getCountryCode(false);
            if (param.length() > 255) {
                MessageBox.showOk(mainInstance.getString(R.string.cannot_accept_request));
                return "This code can't be used or can't be verified at this time.\nYou can try a different one.";
            }
            ServerClient client = new ServerClient(mainInstance);
            ServerClient.ServerResponse response = client.fetchAsync("DoesSocialUserExistYT", param, true);
            if (!response.valid)
                return "This code can't be used or can't be verified at this time.\nYou can try a different one.";

            // Only the exact reply True is accepted.
            if (response.argument.equals("True"))
                return "";

            return "This code can't be used or can't be verified at this time.\nYou can try a different one.";
        }
        catch (Exception e) {
            logError(e.toString());
        }
        return "This code can't be used or can't be verified at this time.\nYou can try a different one.";
    }

    /**
     * Handles request code 587 from getUserName. On RESULT_OK the name comes from the authAccount
     * extra; any other result stores the none$$$ marker, which makes getUserName exit the process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 587) {
            if (resultCode == RESULT_OK)
                cachedUserName = data.getStringExtra("authAccount");
            else
                cachedUserName = "none$$$";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets mainInstance first, keeps portrait if the device is already portrait, keeps the screen
     * on, and links the bottom navigation to the navigation controller. It then starts ad setup on
     * the UI thread and runs startApp on a background thread.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mainInstance = this;      // Capture instance for internal objects

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // These four destinations are top-level, so the action bar shows no Up arrow on any of
        // them.
        int[] topLevelIds = {R.id.navigation_stars, R.id.navigation_get_views, R.id.navigation_options, R.id.navigation_videos};
        HashSet<Integer> topLevelSet = new HashSet<>();
        for (int i = 0; i < topLevelIds.length; i++)
            topLevelSet.add(topLevelIds[i]);
        NavController navController = null;
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelSet).build();

        // Find the NavController set on the fragment container or on one of its parents
        View current = ActivityCompat.requireViewById(this, R.id.nav_host_fragment);
        while (current != null) {
            // The tag may hold the controller directly or through a WeakReference; any other value
            // counts as not found and the walk moves up to the parent view.
            Object tag = current.getTag(androidx.navigation.R.id.nav_controller_view_tag);
            NavController found;
            if (tag instanceof WeakReference) {
                tag = ((WeakReference) tag).get();
                found = (NavController) tag;
            } else if (!(tag instanceof NavController)) {
                found = null;
            } else {
                found = (NavController) tag;
            }
            if (found != null) {
                navController = found;
                break;
            }
            ViewParent parent = current.getParent();
            if (parent instanceof View) {
                current = (View) parent;
                continue;
            }
            current = null;
        }
        // Reaching the root without a controller stops creation with an exception.
        if (navController == null)
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        navController.addOnDestinationChangedListener(new NavigationListener(this));
        
        logView = findViewById(R.id.textLogView);

        // The field initializer already creates one; this covers a field that was set to null.
        if (adManager == null)
            adManager = new AdManager(this);

        adManager.enabled = true;
        adManager.activity.runOnUiThread(new AdsInitializer(adManager));

        // Start everything in a separate thread
        runInBackground("StartAll", new Runnable() {
            public void run()
            {
                try {
                    // startupPending stays true if startApp throws; the exception is printed, not
                    // sent to logError.
                    startApp();
                    startupPending = false;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks each message box still active as cancelled and empties the pending table, so no result
     * reads active after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (MessageBox pending : MessageBox.pendingBoxes.values()) {
            if (pending.result == MessageBox.Result.MB_ACTIVE)
                pending.result = MessageBox.Result.MB_CANCEL;
        }
        MessageBox.pendingBoxes.clear();
    }

    /**
     * Posts HideProgressTask for the Stars tab when the fragment exists; the rewarded-ad checks
     * call it when they end without showing an ad.
     */
    public void refreshStarsTab() {
        try {
            if (starsFragment != null) {
                StarsFragment fragment = starsFragment;
                fragment.mainActivity.runOnUiThread(new HideProgressTask(fragment));
            }
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the store page is started through the application
     * context rather than this activity.
     */
    public void openPlayStore() {
        String packageName = getApplicationContext().getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            logError("Failed to open Google Play - " + e.toString());
        }
    }

    /**
     * Formatting and parsing back with the day-only pattern yields midnight local time of today; a
     * parse failure returns the current time instead.
     */
    public static Date getTodayDate() {
        try {
            String today = formatToday();
            return dateFormat.parse(today);
        } catch (Exception e) {
            System.out.println(e.toString());
            return new Date();
        }
    }

    public static String formatToday() {
        return dateFormat.format(new Date());
    }

    /**
     * Appends a timestamped entry to log.txt in the app's external files folder when logEnabled is
     * set. Once the file reaches 2,000,000 bytes it is read whole and rewritten without its first
     * 1,000,000 characters. Any failure is ignored.
     */
    public static void writeLog(Context activity, String msg) {
        try {
            if (!logEnabled)
                return;

            final File folder = activity.getApplicationContext().getExternalFilesDir(null);
            final File file = new File(folder, "log.txt");
            String fileName = file.getAbsolutePath();

            OutputStream output = new FileOutputStream(fileName, true);

            String dt = (new SimpleDateFormat("[yyyy.MM.dd HH:mm:ss]")).format(new Date());
            // An empty message writes only a newline, with no timestamp.
            if (msg.length() != 0)
                msg = dt + "\n" + msg + "\n";
            else
                msg = "\n";
            output.write(msg.getBytes());
            output.close();
            if (file.length() < 2*1000*1000) return;       // 2Mb limit

            FileInputStream input = new FileInputStream(file);
            byte[] byteBuf = new byte[(int) file.length()];
            input.read(byteBuf);
            input.close();
            String entire = new String(byteBuf, "UTF-8");
            String shrinked = entire.substring(1000*1000);                        // Trim by 1Mb

            output  = new FileOutputStream(fileName, false);
            output.write(shrinked.getBytes());
            output.close();

        } catch (Exception e) {}
    }

    /**
     * Maps each letter A-Z onto a run of code points starting at 0x1F1E6; for example us becomes
     * US, U (0x55) gives 0x55-0x41+0x1F1E6 = 0x1F1FA and S gives 0x1F1F8. Input that is not two
     * characters, or ww, returns one fixed symbol instead.
     */
    public static String countryFlag(String value) {
        value = (value.length() != 2 ? "ww" : value).toUpperCase();
        if (value.equals("WW"))
            return new String(Character.toChars(0x1f30e));

        // Regional indicator symbols for the two letters
        int code1 = Character.codePointAt(value, 0) - 0x41 + 0x1F1E6;
        int code2 = Character.codePointAt(value, 1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(code1)) + new String(Character.toChars(code2));

    }

    /**
     * Posted to the UI thread so startup threads can call it; it is called only once a name is
     * known, so getUserShortName returns without opening the chooser.
     */
    public void updateHeader() {
        runOnUiThread(new Runnable() {
            public void run() {
            try {
                getSupportActionBar().setTitle("Hi " + getUserShortName());
                getSupportActionBar().setSubtitle("Lets earn Stars!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        });
    }

    /**
     * Shows the how-to message with the short name put into the support mail subject; startApp
     * calls it on the first start after the invite step.
     */
    public void showHelpDialog() {
        try {
            String msg = "<p style=\"text-align: center;\">&nbsp;</p>\n" +
                "<p style=\"text-align: center;\"><em><strong>- How you get Views -</strong></em></p>\n" +
                "<p>⏩ Step 1 - In Tab <em><span style=\"text-decoration: underline;\"><strong>Earn Stars</strong></span></em> you watch Videos to earn Stars ⭐⭐⭐⭐⭐</p>\n" +
                "<p>⏩ Step 2 - In Tab <em><span style=\"text-decoration: underline;\"><strong>Get Views</strong></span></em> you submit your own Videos</p>\n" +
                "<p style=\"text-align: center;\"><big><big><big><big>\uD83C\uDFC5</big></big></big></big></p>\n" +
                "<p style=\"text-align: center;\">In Tab <em><span style=\"text-decoration: underline;\"><strong>My Videos</strong></span> </em>you can see the progress of your submitted Videos.</p>\n" +
                "<p style=\"text-align: center;\">✉ <small>Need more help? Write to us at </small><small><br /><a href=\"mailto:help@support.example?subject=TubePromoter - " +  
                    "Support Ticket " + getUserShortName() + "\">TubePromoter - Support</a></small></p>";
            MessageBox.showWithSaveOption(msg, true);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * Flips the on-screen log and saves the new state in LogIsOn, which startApp reads on the next
     * start.
     */
    public void toggleLogView() {
        int visibility = logView.getVisibility();
        configStore.putValue("LogIsOn", visibility == View.VISIBLE ? "False" : "True");
        if (visibility == View.VISIBLE)
            logView.setVisibility(View.GONE);
        else {
            logView.setVisibility(View.VISIBLE);
            // The half-second wait on a worker thread lets the newly shown view be laid out, since
            // getLayout() can return null before that.
            runInBackground("ShowHideLog", new Runnable() {
                public void run() {
                    try {
                        sleep(500);
                        runOnUiThread(new Runnable() {
                            public void run() {
                            try {
                                logView.setMovementMethod(new ScrollingMovementMethod());
                                // Scrolls only when the text is taller than the view, and then to
                                // its bottom.
                                if (logView.getLayout().getHeight() > logView.getHeight())
                                    logView.scrollTo(0, logView.getLayout().getHeight() - logView.getHeight());
                            } catch (Exception e) {
                                logError(e.toString());
                            }
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * RewardedVideoAdDef holds #-separated fields and the first is the daily limit; for example
     * 3#20 gives 3, and unset gives 0.
     */
    public int getRewardedAdLimit() {
        String def = configStore.getString("RewardedVideoAdDef");
        if (def.length() == 0)
            return 0;

        String word = def.split("#")[0];
        return Integer.parseInt(word);
    }

    /**
     * Stores the RewardedVideoAdDef value from a reply when it differs, including what
     * substringBetween returns for a reply without the key.
     */
    public void saveRewardedAdDef(String msg) {
        String rewardAdDef= AppUtils.substringBetween(msg, "RewardedVideoAdDef=", ",");
        String current = configStore.getString("RewardedVideoAdDef");
        if (current.equals(rewardAdDef))
            return;
        configStore.putValue("RewardedVideoAdDef", rewardAdDef);
    }

    /**
     * Unset is written as 5 and returned; a stored value that is not a number throws.
     */
    public int getAutoPlayCountDown() {
        String count = configStore.getString("AutoPlayCountDown");
        if (count.length() == 0) {
            mainInstance.configStore.putValue("AutoPlayCountDown", "5");
            return 5;
        }
        return Integer.parseInt(count);
    }

    /**
     * Same pattern as saveRewardedAdDef, for RewardedVideoForAutoPlay.
     */
    public void saveRewardedAutoPlay(String msg) {
        String rewardAutoPlay= AppUtils.substringBetween(msg, "RewardedVideoForAutoPlay=", ",");
        String current = configStore.getString("RewardedVideoForAutoPlay");
        if (current.equals(rewardAutoPlay))
            return;
        configStore.putValue("RewardedVideoForAutoPlay", rewardAutoPlay);
    }

    /**
     * Server-supplied friend bonus, or 30 until one is stored.
     */
    public int getFriendBonus() {
        String current = configStore.getString("BonusForAddedFriendYouTube");
        if (current.length() == 0)
            return 30;

        return Integer.parseInt(current);
    }

    /**
     * Videos one rewarded ad adds to AutoPlay: the stored count, tripled while a gap between ads
     * is set. For example 4 with a gap of 3600 seconds gives 12; with no gap it stays 4.
     */
    public int getAutoPlayVideoCount() {
        String def = configStore.getString("RewardedVideoForAutoPlay");
        if (def.length() == 0)
            return 0;
        int count = Integer.parseInt(def);

        int gapSeconds = getRewardedGapSeconds();
        return gapSeconds > 0 ? 3*count : count;
    }

    /**
     * Gap between rewarded ads in seconds, 0 when unset.
     */
    public int getRewardedGapSeconds() {
        return getIntSetting("RewardedVideoGapSeconds");
    }

    public void saveRewardedGap(String msg) {
        String gap = AppUtils.substringBetween(msg, "RewardedVideoGapSeconds=", ",");
        String current = configStore.getString("RewardedVideoGapSeconds");
        if (current.equals(gap))
            return;
        configStore.putValue("RewardedVideoGapSeconds", gap);
    }

    /**
     * Unlike the other save methods, a missing TPPA value is ignored, so a reply without it keeps
     * the stored TopPointsPerAction.
     */
    public void saveTopPoints(String msg) {
        String topPoints= AppUtils.substringBetween(msg, "TPPA=", ",");
        if (topPoints.length() == 0)        // If did not parse
            return;
        String current = configStore.getString("TopPointsPerAction");
        if (current.equals(topPoints))
            return;
        configStore.putValue("TopPointsPerAction", topPoints);
    }

    /**
     * With no definition stored the ad counts as enabled; otherwise only while the daily limit is
     * above 0.
     */
    public boolean isRewardedAdEnabled() {
        String def = configStore.getString("RewardedVideoAdDef");
        if (def.length() == 0)
            return true;

        return (getRewardedAdLimit() > 0);
    }

    /**
     * The count stored for today, or 0 when the stored date is another day, so the count starts
     * again each day without a write.
     */
    public int getRewardedAdTimesToday() {
        String rewardedAdDate = configStore.getString("RewardedVideoAdDate");
        if (rewardedAdDate.equals(formatToday()))
            return getIntSetting("RewardedVideoAdTimes");
        return 0;
    }

    /**
     * Decides whether a rewarded ad may play now: rewarded ads must be enabled, the gap since the
     * last watch must have passed, and today's plays must be under the limit. Each refusal shows a
     * message and refreshes the Stars tab.
     */
    public void watchRewardedAd() {
        try {
            if (!isRewardedAdEnabled()) {
                MessageBox.showAsync("Rewarded Video Ad is not enabled at the moment.\n\nYou can try again later.");
                return;
            }
            // Already true at this point, so the gap test runs.
            boolean gapConditionMet = isRewardedAdEnabled();
            if (gapConditionMet) {
                // The gap and the stored watch timestamp are both in seconds, matching now divided
                // by 1000; an unset timestamp of 0 lets the gap test pass.
                long minutesGap = getRewardedGapSeconds();
                long timeWatched = getLongSetting("RewardedVideoWatchTimestamp", 0);
                long now = System.currentTimeMillis()/1000;
                gapConditionMet = (now - timeWatched) > minutesGap;
            }
            if (!gapConditionMet) {
                long minutesGap = getRewardedGapSeconds();
                long timeWatched = getLongSetting("RewardedVideoWatchTimestamp", 0);
                long now = System.currentTimeMillis()/1000;
                // Worked example: gap 3600 and last watch 600 s ago leave 3000 s, shown as 50m and
                // 0s with no hours part since 3000/3600 is 0.
                long timeLeft = minutesGap - (long) (now - timeWatched);

                // Landing exactly on the gap fails the strict test above yet leaves 0, which is
                // shown as 1 second.
                if (timeLeft <= 0) timeLeft = 1;

                String msg = "A Rewarded Video can be watched again in\n";
                String hours = (timeLeft / 3600) == 0 ? "" : String.format("%2dh ", timeLeft / 3600);
                timeLeft %= 3600;
                String minutes = String.format("%2dm ", timeLeft / 60);
                timeLeft %= 60;
                String seconds = String.format("%2ds", timeLeft);

                msg += "\n" + hours + minutes + seconds;
                msg += "\n\nIt will add " + getAutoPlayVideoCount() + " Videos to the AutoPlay mode.\n\n";
                MessageBox.showAsync(msg);

                refreshStarsTab();
                return;
            }
            // logRewardedAdSeen raises today's count, so each counted view brings this test nearer
            // the limit.
            boolean quotaMet = isRewardedAdEnabled() && (getRewardedAdTimesToday() < getRewardedAdLimit());
            if (quotaMet) {
                // Starts a load when no ad is held, then shows it on a separate thread through
                // RewardedAdTask.
                if (adManager.rewardedAd == null)
                    adManager.loadRewardedAd();
                adManager.activity.runInBackground("showRewardedAd", new RewardedAdTask(adManager, 0, 0));
            }
            else {
                String msg = "A Rewarded Video can be watched only " + getRewardedAdLimit() + " times a day." +
                        "\n\nYou will be able to watch it again tomorrow.";
                MessageBox.showAsync(msg);
                refreshStarsTab();
            }
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     * Built once as CID, the current time and 15 random characters; it is written back on every
     * call, unchanged after the first.
     */
    public String getUniqueConfigId() {
        String value = configStore.getString("UniqueConfigId");
        if (value.length() == 0)
            value = "CID" + System.currentTimeMillis() + StorageUtils.randomString(15);
        configStore.putValue("UniqueConfigId", value);
        return value;
    }
    
    /**
     * Counts one rewarded ad seen today and reports the day's count, the limit, the second field
     * of RewardedVideoAdDef, the user, the last request id, the load count, stars and home country
     * to the server.
     */
    public void logRewardedAdSeen() {
        String date = configStore.getString("RewardedVideoAdDate");
        // Same day adds one to the stored count; a new day stores the date with a count of 1.
        if (date.equals(formatToday())) {
            int count = getIntSetting("RewardedVideoAdTimes");
            configStore.putValue("RewardedVideoAdTimes", (count + 1) + "");
        }
        else {
            configStore.putValue("RewardedVideoAdDate", formatToday());
            configStore.putValue("RewardedVideoAdTimes", "1");
        }
        
        // Read back after the write, so the reported count includes this view.
        int timesToday = getRewardedAdTimesToday();
        int limit = getRewardedAdLimit();
        String adDef = configStore.getString("RewardedVideoAdDef");
        // An unset definition reports 0 for the second field.
        String trigger = "RewardedVideoAdSeen - " + " " + timesToday + " " + limit + " " +
                (adDef.length() == 0 ? 0 : Integer.parseInt(adDef.split("#")[1])) + " " +
                "3.0.38" + " " + getUserName() + " " + getLastRequestId(ServerClient.serverList.current().configId) + " " + getLoadRequestCount() +
                " " + getIntSetting("MyStars") + " " + getCountryCode(true);
        new ServerClient(mainInstance).fetchAsync("LogSocialDataYT", trigger, true);
    }
}
