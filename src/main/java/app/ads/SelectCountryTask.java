/*
 * Lets the user pick a home or follow/like country and saves the choice. It resets the static
 * CountryAdapter state and posts CountryPickerDialog to the UI thread. It then polls every 200 ms
 * until the picker closes, stores the chosen code and posts SetCountryFlagTask to refresh the flag
 * on view. Because it sleeps while polling, it has to run on a background thread.
 */
package app.ads;

import android.view.View;

import com.beldetec.utbpromoter.MainActivity;

public class SelectCountryTask implements Runnable {
    public final MainActivity activity;
    public final boolean isHome;
    public final String title;
    public final View view;
    public SelectCountryTask(MainActivity activity, boolean isHome, String title, View view) {
        this.activity = activity;
        this.isHome = isHome;
        this.title = title;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            String oldCountry = activity.mainInstance.getCountryCode(isHome);
            // World Wide is offered only for the follow/like country, never for the home country.
            final boolean showWorldWide = !isHome;
            // The reset comes before posting the dialog, so a result left over from an earlier
            // picker is not read.
            CountryAdapter.selectedPosition = -1;
            CountryAdapter.pickerClosed = false;
            activity.runOnUiThread(new CountryPickerDialog(activity, title, oldCountry, showWorldWide));
            while (!CountryAdapter.pickerClosed)
                activity.sleep(200);
            // -2 means World Wide, -1 means the picker was cancelled
            int position = CountryAdapter.selectedPosition;
            String country;
            if (position == -2)
                country = "ww";
            else if (position == -1)
                country = oldCountry;
            else
                country = CountryAdapter.countries[position][0];
            // Saved under HomeCountryCode or FollowLikeCountryCode by isHome; an empty code is
            // stored as ww.
            activity.mainInstance.configStore.putValue(isHome ? "HomeCountryCode" : "FollowLikeCountryCode", country.length() == 0 ? "ww" : country);
            activity.mainInstance.runOnUiThread(new SetCountryFlagTask(activity, view, isHome));
        } catch (Exception ex) {
            activity.mainInstance.logError(ex.toString());
        }
    }
}
