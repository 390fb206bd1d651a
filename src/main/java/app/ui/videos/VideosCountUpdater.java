/*
 * Runnable that writes the current number of videos in the fragment's list into the
 * submitted-videos label, logging any exception through the fragment's activity.
 */
package app.ui.videos;

import android.widget.TextView;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.videos.VideosFragment;

public class VideosCountUpdater implements Runnable {
    public final VideosFragment fragment;

    public VideosCountUpdater(final VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The size is read when the task runs, so 2 videos shows "You have 2 active Video(s)".
        try {
            ((TextView) fragment.rootView.findViewById(R.id.submitted_videos)).setText("You have " + fragment.videos.size() + " active Video(s)");
        } catch (Exception e) {
            fragment.activity.logError(e.toString());
        }
    }
}
