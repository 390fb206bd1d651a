/*
 * Runnable that refreshes the watch display from the stars fragment's static request state. It
 * sets the bar and the required and elapsed time labels, then the earnings prompt, logging any
 * failure.
 */
package app.ui.stars;

import android.widget.TextView;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.stars.StarsFragment;

public class UpdateStarsTask implements Runnable {

    public final StarsFragment fragment;

    public UpdateStarsTask(final StarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {

            // Stays 0 when no request is active, giving an empty bar, zero times and the generic
            // prompt.
            int currentRequestDelay = 0;
            if (StarsFragment.hasCurrentRequest()) currentRequestDelay = StarsFragment.currentRequest.getDelay();

            fragment.watchProgressBar.setMax(currentRequestDelay);
            // Clamped so the bar and elapsed label never pass the required time: 45 seconds
            // against a 30-second delay shows 30.
            int progress = StarsFragment.currentSeconds < currentRequestDelay ? StarsFragment.currentSeconds : currentRequestDelay;
            fragment.watchProgressBar.setProgress(progress);

            ((TextView) fragment.rootView.findViewById(R.id.text_watch_minimum)).setText(StarsFragment.formatTime(currentRequestDelay));
            ((TextView) fragment.rootView.findViewById(R.id.text_watch_current)).setText(StarsFragment.formatTime(progress));

            String earnText = "Watch Videos to earn Stars ";
            // Integer division rounds down, so a 31-second delay offers 62 / 3 = 20 Stars.
            if (currentRequestDelay > 0) {
                // a video earns two thirds of its watch time in stars
                earnText = "Watch " + currentRequestDelay + " seconds to earn " + (currentRequestDelay * 2 / 3) + " Stars ";
            }

            ((TextView) fragment.rootView.findViewById(R.id.earn_potential)).setText(earnText);
        } catch (Exception e) {
            fragment.mainActivity.logError(e.toString());
        }
    }

}
