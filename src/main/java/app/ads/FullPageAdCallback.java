package app.ads;

/**
 * Show and dismiss callback of the full page ad: once it is dismissed the ad is cleared, so a
 * waiting second ad can follow, and the next one is loaded.
 */
public class FullPageAdCallback extends b.c.b.a.a.l {
    public final AdManager manager;

    public FullPageAdCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void a() {
        manager.fullPageAd = null;
        manager.activity.logError("FullPageAd - DismissedFullScreenContent");
        manager.loadFullPageAd();
    }

    @Override
    public void b() {
        manager.activity.logError("FullPageAd - ShowedFullScreenContent");
    }
}
