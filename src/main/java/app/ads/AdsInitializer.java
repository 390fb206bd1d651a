/*
 * Registers a listener through po2.c().a with the owner's activity. When that listener is called,
 * it logs and then has the owner load a rewarded ad and a full-page ad. Exceptions thrown while
 * registering are logged, not rethrown.
 */
package app.ads;

import b.c.b.a.g.a.po2;

public class AdsInitializer implements Runnable {
    public final AdManager owner;

    @Override
    public void run() {
        try {
            b.c.b.a.a.a0.c_2 initListener = new b.c.b.a.a.a0.c_2() {
                @Override
                public void a(b.c.b.a.a.a0.b_2 initStatus) {
                    owner.activity.logError("MobileAds initialized");
                    owner.loadRewardedAd();
                    owner.loadFullPageAd();
                }
            };
            po2.c().a(owner.activity, null, initListener);
        } catch (Exception e) {
            owner.activity.logError(e.toString());
        }
    }

    public AdsInitializer(AdManager parent) {
        this.owner = parent;
    }
}
