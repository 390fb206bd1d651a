/*
 * Shows the stored rewarded ad at once, without waiting for it to load, and passes an empty
 * anonymous q; any exception is only logged.
 */
package app.ads;

public class ShowRewardedAdTask implements Runnable {
    public final AdManager manager;

    public ShowRewardedAdTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Does nothing until loadRewardedAd has stored an ad.
            if (manager.rewardedAd != null) {
                manager.rewardedAd.a(this.manager.activity, new b.c.b.a.a.q(){});
            }
        }catch(Exception e){
            manager.activity.logError(e.toString());
        }
    }
}
