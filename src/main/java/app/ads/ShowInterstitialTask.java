package app.ads;

public class ShowInterstitialTask implements Runnable {
    public final AdManager manager;

    public ShowInterstitialTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Does nothing until loadRewardedAd has stored an ad.
            if (manager.interstitialAd != null) {
                manager.interstitialAd.a(this.manager.activity, new b.c.b.a.a.q(){});
            }
        }catch(Exception e){
            manager.activity.logError(e.toString());
        }
    }
}
