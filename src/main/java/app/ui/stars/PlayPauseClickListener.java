/*
 * Click listener that flips the stars fragment's shared static player state and hands the new
 * value to the fragment to apply.
 */
package app.ui.stars;

import android.view.View;

import com.beldetec.utbpromoter.ui.stars.StarsFragment;

public class PlayPauseClickListener implements View.OnClickListener {
    public final StarsFragment fragment;

    public PlayPauseClickListener(final StarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        try {
            // player state 0 is playing, 1 is paused
            final int newPlayerState = StarsFragment.playerState == 0 ? 1 : 0;
            fragment.updatePlayerState(newPlayerState, false);
        } catch (Exception e) {
            // A failure inside updatePlayerState is logged and the click is otherwise ignored.
            fragment.mainActivity.logError(e.toString());
        }
    }
}
