/*
 * Runnable that sets the play/pause button image from the stars fragment's static player state,
 * using the platform's built-in media pause and play drawables, and logs any failure.
 */
package app.ui.stars;

import android.widget.ImageView;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.stars.StarsFragment;

public class PlayPauseIconUpdater implements Runnable {
    public final StarsFragment fragment;

    public PlayPauseIconUpdater(final StarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Any state other than 0, not just 1, shows the play icon.
        try {
            // player state 0 is playing, so the button offers to pause
            ((ImageView) fragment.rootView.findViewById(R.id.video_play_pause)).setImageResource(StarsFragment.playerState == 0 ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } catch (Exception e) {
            fragment.mainActivity.logError(e.toString());
        }
    }
}
