/*
 * Shows banner, full page and rewarded ads for a MainActivity and reports each event through its
 * logError. maybeShowFullPageAd decides from the source and stored counters whether to show an ad.
 * It then runs a background task that starts loadFullPageAd when no ad is held, polls fullPageAd
 * until the load callback fills it, and hands the ad over on the UI thread. loadRewardedAd keeps
 * rewardedAd filled, because each dismissal clears it and starts the next load. fullPageAd and
 * rewardPending are read and written from the UI thread, background tasks and the caller's thread.
 */
package app.ads;

import android.os.RemoteException;
import android.view.View;

import b.c.b.a.g.a.lo2;
import b.c.b.a.g.a.m8;
import b.c.b.a.g.a.mo2;
import b.c.b.a.g.a.vi;
import b.c.b.a.g.a.yi;
import b.c.b.a.g.a.yl2;
import b.c.b.a.g.a.zk2;

import com.google.android.gms.ads.AdView;
import com.beldetec.utbpromoter.MainActivity;

import java.util.Objects;

public class AdManager {
    /**
     * Set by the rewarded load callback and cleared on dismissal, so it is null while no rewarded
     * ad is loaded.
     */
    public b.c.b.a.a.i0.a rewardedAd;

    public MainActivity activity = null;
    public AdManager(MainActivity activity){
        this.activity = activity;
    }

    /**
     * When false, maybeShowFullPageAd returns at once. Banner and rewarded loads do not check it.
     */
    public boolean enabled =true;

    /**
     * Finds the AdView by id in view, makes it visible, attaches a listener and passes it a fresh
     * request. Any exception is caught and logged, including a NullPointerException when id
     * matches no view, and the banner then stays unloaded.
     */
    public void loadBanner(View view, final int id) {
        try {
            AdView adView = view.findViewById(id);

            adView.setVisibility(View.VISIBLE);
            b.c.b.a.a.f.a builder = new b.c.b.a.a.f.a();
            b.c.b.a.a.f adRequest = new b.c.b.a.a.f(builder);
            adView.setAdListener(new b.c.b.a.a.c_2() {
                // Holds the text of the most recent callback. Each callback also sends that text
                // to logError, so normal banner events appear in the error log.
                public String lastEvent="";

                @Override
                public void m() {
                    lastEvent = "Banner Ads Clicked";
                    activity.logError(lastEvent);
                }


                @Override
                public void k() {
                    lastEvent = "Banner Ads - User is coming back to the App from the Ad";
                    activity.logError(lastEvent);

                }


                @Override
                public void t() {
                    lastEvent = "Banner Ads finished Loading";
                    activity.logError(lastEvent);

                }


                @Override
                public void u() {
                    lastEvent = "Banner Ads opened";
                    activity.logError(lastEvent);

                }

            });
            adView.a(adRequest);
        }catch(Exception e){
            activity.logError(e.toString());
        }
    }

    /**
     * Static, so the count is shared by every AdManager. It advances only when adCycle is positive
     * and no test user is set, because of the short-circuit in the condition below.
     */
    public static int adCounter = 1;
    public boolean rewardPending = false;

    /// Returns true once every (limit + 1) calls; the running count is kept in the config store.
    public final boolean checkAndCountLimit(String settingName, int limit){
        int count = activity.getIntSetting(settingName);
        boolean isOK = false;
        // With limit 1, a stored 0 returns false and stores 1, and the next call returns true and
        // stores 0. Counts are written back to configStore as text.
        if(count<limit){
            isOK = false;
            count++;
        }else{
            isOK = true;
            count = 0;
        }
        activity.configStore.putValue(settingName, ""+count);
        return isOK;
    }

    /**
     * Source 0 shows an ad unless configStore reports a new file. Source 1 shows on every second
     * call and source 2 on every third call, through checkAndCountLimit. Any other source shows
     * nothing. The show runs in a background task, while the second-ad block below runs on the
     * caller's thread.
     */
    public void maybeShowFullPageAd(int source){
        if(!enabled) return;
        boolean allow = false;

        if(source==0) allow= !activity.configStore.isNewFile;
        if(source==1) allow = checkAndCountLimit("AdOnSendRequest",1);
        if(source==2) allow = checkAndCountLimit("AdOnEarnStars",2);
        if(!allow) return;

        // Starts a load when none is held, then polls about once a second, at most 60 times, for
        // the load callback to set fullPageAd.
        activity.runInBackground("ShowFullPageAdd", new Runnable() {
            public void run() {
                try {
                    if (fullPageAd == null) {
                        loadFullPageAd();
                    }
                    int i = 0;
                    while (fullPageAd == null && i++ < 60) {
                        activity.sleep(1000);
                    }
                    // The ad is handed over on the UI thread. If none arrived in time, another
                    // load is started so a later call can find one ready.
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                if (fullPageAd != null) {
                                    m8 impl = (m8) fullPageAd;
                                    // This check only logs; the activity is still wrapped and
                                    // passed on below.
                                    if (activity == null) {
                                        b.c.b.a.d.p.d_2.k("The activity for show is null, will proceed with show using the context provided when loading the ad.");
                                    }
                                    try {
                                        impl.b_4.d(new b.c.b.a.e.b_2<>(activity));
                                    } catch (RemoteException e) {
                                        b.c.b.a.d.p.d_2.d("#007 Could not call remote method.", e);
                                    }
                                } else {
                                    loadFullPageAd();
                                }
                            }catch(Exception e){
                                activity.logError(e.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    activity.logError(e.toString());
                }
            }
        });

        // Every adCycle-th call waits for the current full page ad to clear and then shows another one.
        if(activity.adCycle>0 && !activity.hasTestUser && ((adCounter++ %activity.adCycle) == 0)) {
            // With adCycle 3, the calls that see adCounter 1 and 2 skip this block and the call
            // that sees 3 fires, because the post-increment tests the old value. The block holds
            // the caller's thread for 5 s plus up to 30 polls.
            activity.sleep(5000);
            activity.logError("Second Ad is waiting till fullPageAd is null");
            int i = 0;
            while (fullPageAd != null && i++ < 30) {
                activity.sleep(1000);
            }
            if(fullPageAd!=null) {
                activity.logError("Second Ad gave up as fullPageAd is NOT null");
            }else{
                activity.logError("Second Ad is firing");
            }
            // The second ad goes through source 0, so it is still skipped for a new config file.
            // It runs even when the wait gave up.
            maybeShowFullPageAd(0);
        }
    }

    /**
     * Null until a load succeeds. The success callback sets it and a failed load resets it to
     * null.
     */
    public b.c.b.a.a.c0.a fullPageAd;
    /**
     * The load is started on the UI thread. fullPageAd stays null until the success callback, and
     * maybeShowFullPageAd polls for that.
     */
    public void loadFullPageAd(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullPageId="YOUR_FULL_PAGE_AD_UNIT_ID";
                    // debugMode swaps in a different ad unit id string.
                    if(MainActivity.debugMode) fullPageId="ca-app-pub-3940256099942544/1033173712";

                    b.c.b.a.a.f.a builder = new b.c.b.a.a.f.a();
                    b.c.b.a.a.c0.a.a(activity, fullPageId,
                            new b.c.b.a.a.f(builder), new b.c.b.a.a.c0.b_2() {
                                @Override
                                public void a(Object ad) {
                                    b.c.b.a.a.c0.a rad=(b.c.b.a.a.c0.a)ad;
                                    fullPageAd = rad;
                                    // A FullPageAdCallback built from this manager is registered
                                    // on the loaded ad through m8's b_4, and any RemoteException
                                    // is only logged.
                                    FullPageAdCallback callback = new FullPageAdCallback(AdManager.this);
                                    m8 impl = (m8) rad;
                                    try {
                                        impl.b_4.a(new yl2(callback));
                                    } catch (RemoteException e) {
                                        b.c.b.a.d.p.d_2.d("#007 Could not call remote method.", e);
                                    }
                                }

                                @Override
                                public void a(b.c.b.a.a.n loadAdError) {
                                    // On failure, callers polling fullPageAd keep waiting until
                                    // they time out.
                                    fullPageAd = null;
                                }
                            });
                }catch(Exception e){
                    activity.logError(e.toString());
                }
            }
        });

    }

    /**
     * The loaded ad is stored in rewardedAd, where RewardedAdTask finds it.
     */
    public void loadRewardedAd(){
        String adUnitId="YOUR_REWARDED_AD_UNIT_ID";
        if(MainActivity.debugMode) adUnitId="ca-app-pub-3940256099942544/5224354917";

        // Method a runs on dismissal. It clears rewardedAd and starts the next load before
        // anything else, so a fresh ad is requested even if starting the countdown task fails.
        final b.c.b.a.a.l fullScreenCallback = new b.c.b.a.a.l() {
            @Override
            public void a() {
                rewardedAd = null;
                loadRewardedAd();
                try {
                    // Because b clears rewardPending, AutoPlayCountdownTask runs only when the
                    // flag was set to true after b and before a.
                    if (rewardPending) {
                        activity.runInBackground("userEarnedReward", new AutoPlayCountdownTask(activity));
                    }
                    rewardPending = false;
                } catch (Exception e) {
                    activity.logError(e.toString());
                }
                activity.logError("RewardedAd - DismissedFullScreenContent");
            }

            @Override
            public void b() {
                rewardPending = false;
                activity.logError("RewardedAd - ShowedFullScreenContent");
            }
        };
        lo2 requestBuilder = new lo2();
        requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
        mo2 request = new mo2(requestBuilder);
        b.c.b.a.a.i0.b_2 loadCallback = new b.c.b.a.a.i0.b_2() {
            @Override
            public void a(Object ad) {
                b.c.b.a.a.i0.a loadedAd = (b.c.b.a.a.i0.a) ad;
                activity.logError("RewardedAd - Loaded");
                rewardedAd = loadedAd;
                // Attaches fullScreenCallback, so dismissing this ad clears rewardedAd and starts
                // the next load.
                loadedAd.a(fullScreenCallback);
            }
        };
        // Each check throws NullPointerException with its message before any load starts. adUnitId
        // and loadCallback are always set here, so only a null activity can trip a check.
        Objects.requireNonNull(activity, "Context cannot be null.");
        Objects.requireNonNull(adUnitId, "AdUnitId cannot be null.");
        Objects.requireNonNull(loadCallback, "LoadCallback cannot be null.");
        vi loader = new vi(activity, adUnitId);
        try {
            // A RemoteException is only logged, and rewardedAd keeps its previous value.
            loader.b_4.a(zk2.a(loader.c, request), new yi(loadCallback, loader));
        } catch (RemoteException e) {
            b.c.b.a.d.p.d_2.d("#007 Could not call remote method.", e);
        }
    }
}
