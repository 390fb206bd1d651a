/*
 * Background task that reports a rating to the server as one line of text through sendSocialLog,
 * reading the user's details from the owning dialog's activity.
 */
package app.ads;

import android.os.Build;

public class RateUsLogger implements Runnable{
    public final RateUsDialog owner;
    public final boolean highRating;

    public RateUsLogger(RateUsDialog owner, boolean highRating){
        this.owner = owner;
        this.highRating = highRating;
    }

    @Override
    public void run() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Fields come in fixed order: rating High or Low, request count, user, stars, version,
            // country and API level.
            stringBuilder.append("RateUs - Rating " + (highRating ? "High" : "Low"))
                    .append(" RequestCount " + owner.activity.getIntSetting("RequestCount"))
                    .append(" User @" + owner.activity.getUserName())
                    .append(" Stars " + owner.activity.getIntSetting("MyStars"))
                    .append(" Ver " + "3.0.38")
                    .append(" Country " + owner.activity.getCountryCode(false))
                    .append(" API " + Build.VERSION.SDK_INT);
            ServerClient.ServerResponse response = owner.activity.sendSocialLog("LogSocialDataYT", stringBuilder.toString(), false);
            // A failed send is logged, and response.argument is logged in either case; exceptions
            // are only logged.
            if (!response.valid) {
                owner.activity.logError("Log rating to server failed");
            }
            owner.activity.logError(response.argument);
        } catch (Exception e) {
            owner.activity.logError(e.toString());
        }
    }
}
