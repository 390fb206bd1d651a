package app.ads;

/**
 * Waits for the rewarded ad that loadRewardedAd stores in rewardedAd, then shows it on the UI
 * thread. Its reward listener sets rewardPending, so the dismissal callback grants the reward.
 */
public class RewardedAdTask implements Runnable {
    public final AdManager manager;
    public final int waited;
    public final int attempt;

    public RewardedAdTask(AdManager manager, int waited, int attempt) {
        this.manager = manager;
        this.waited = waited;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        try {
            // Polls about once a second, for at most 60 seconds in all.
            int i = waited;
            while (manager.rewardedAd == null && i++ < 60)
                manager.activity.sleep(1000);
            manager.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (manager.rewardedAd == null) {
                            manager.activity.logError("RewardedAd - not loaded (attempt " + attempt + ")");
                            manager.activity.refreshStarsTab();
                            return;
                        }
                        manager.rewardedAd.a(manager.activity, new b.c.b.a.a.q() {
                            @Override
                            public void a(Object rewardItem) {
                                manager.rewardPending = true;
                            }
                        });
                    } catch (Exception e) {
                        manager.activity.logError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            manager.activity.logError(e.toString());
        }
    }
}
