/*
 * Refreshes the country_flag text inside the given view with the flag for the current home or
 * follow/like country code, chosen by isHome. Errors go to logError. SelectCountryTask posts it to
 * the UI thread after it saves a new country.
 */
package app.ads;

import android.view.View;
import android.widget.TextView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class SetCountryFlagTask implements Runnable {

    public final MainActivity activity;
    public final View view;
    public final boolean isHome;

    public SetCountryFlagTask(MainActivity activity, View view, boolean isHome) {
        this.activity = activity;
        this.view = view;
        this.isHome = isHome;
    }

    @Override
    public void run() {
        try {
            TextView flag = view.findViewById(R.id.country_flag);
            flag.setText(MainActivity.countryFlag(activity.mainInstance.getCountryCode(isHome)));
        } catch (Exception ex) {
            activity.mainInstance.logError(ex.toString());
        }
    }
}
