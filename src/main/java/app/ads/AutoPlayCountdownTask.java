/*
 * Adds the auto-play video count to the stored auto-play countdown and saves the sum and the
 * current time in whole seconds to the config store. It then refreshes the stars screen counter
 * and logs the rewarded ad as seen, and any exception goes to logError.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;

public class AutoPlayCountdownTask implements Runnable {
    public final MainActivity activity;

    public AutoPlayCountdownTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            int remaining = activity.getAutoPlayCountDown() + activity.getAutoPlayVideoCount();
            activity.configStore.putValue("AutoPlayCountDown", remaining + "");
            activity.starsFragment.updateAutoPlayCounter(true);
            long now = System.currentTimeMillis() / 1000;
            activity.configStore.putValue("RewardedVideoWatchTimestamp", now + "");
            activity.logRewardedAdSeen();
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
