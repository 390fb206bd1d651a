/*
 * Updates the action bar whenever navigation moves to a new destination, and records the
 * destination id in activity.selectedNavItem. The videos, get-views and options destinations greet
 * the user by short name. Each of them has its own fixed subtitle, which is empty for options. The
 * stars destination instead calls updateHeader, and only once a cached user name exists.
 */
package app.ads;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class NavigationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public NavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestinationChanged(NavController controller,
                  NavDestination destination,
                  Bundle arguments) {
        final int itemId = destination.getId();
        // The assignment runs before the comparison, so selectedNavItem is updated for every
        // destination, including ids that no branch handles.
        if ((activity.selectedNavItem = itemId) == R.id.navigation_get_views) {
            activity.getSupportActionBar().setTitle("Hi " + activity.getUserShortName());
            activity.getSupportActionBar().setSubtitle("Get Views for your Videos!");
        } else if (itemId == R.id.navigation_videos) {
            activity.getSupportActionBar().setTitle("Hi " + activity.getUserShortName());
            activity.getSupportActionBar().setSubtitle("Your submitted Videos");
        } else if (itemId == R.id.navigation_stars) {
            // With no cached name yet, the header is left as it was.
            if (activity.cachedUserName.length() > 0)
                activity.updateHeader();
        } else if (itemId == R.id.navigation_options) {
            activity.getSupportActionBar().setTitle("Hi " + activity.getUserShortName());
            activity.getSupportActionBar().setSubtitle("");
        }
    }
}
