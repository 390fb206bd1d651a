/*
 * Runnable that hides the rewarded-video wait progress view inside the stars fragment's root view,
 * logging any exception through the fragment's main activity rather than throwing it.
 */
package app.ui.stars;

import android.view.View;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.stars.StarsFragment;

public class HideProgressTask implements Runnable {
    public final StarsFragment fragment;

    public HideProgressTask(final StarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // GONE also removes the view from layout, so nothing leaves an empty gap.
            fragment.rootView.findViewById(R.id.rewarded_video_wait_progress).setVisibility(View.GONE);
        } catch (Exception e) {
            fragment.mainActivity.logError(e.toString());
        }
    }
}
