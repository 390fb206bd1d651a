/*
 * Runnable that toggles the no-more-requests message and the try-again control together. Both
 * become visible when the flag is true, and both are removed from layout when it is false. Only
 * the showing branch also updates the fragment's stars-added display. Exceptions are logged
 * through the main activity.
 */
package app.ui.stars;

import android.view.View;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.stars.StarsFragment;

public class NoMoreRequestsTask implements Runnable {
    public final StarsFragment fragment;
    /**
     * Fixed at construction, so every run of one instance takes the same branch.
     */
    public final boolean showNoMoreRequests;

    public NoMoreRequestsTask(final StarsFragment fragment, final boolean showNoMoreRequests) {
        this.fragment = fragment;
        this.showNoMoreRequests = showNoMoreRequests;
    }

    @Override
    public void run() {
        try {
            if (showNoMoreRequests) {
                fragment.rootView.findViewById(R.id.no_more_requests).setVisibility(View.VISIBLE);
                fragment.rootView.findViewById(R.id.try_again).setVisibility(View.VISIBLE);
                fragment.showStarsAdded(-1);
            } else {
                fragment.rootView.findViewById(R.id.no_more_requests).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.try_again).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            fragment.mainActivity.logError(e.toString());
        }
    }
}
