/*
 * Runnable that writes the friend bonus into the invite-a-friend text view, prefixed by an equals
 * sign and padding spaces. The bonus is read from the main activity each time the task runs.
 */
package app.ui.stars;

import android.widget.TextView;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.stars.StarsFragment;

public class InviteTextUpdater implements Runnable {
    public final StarsFragment fragment;

    public InviteTextUpdater(final StarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            ((TextView) fragment.rootView.findViewById(R.id.invite_a_friend_equals_stars)).setText(" =      " + fragment.mainActivity.getFriendBonus());
        } catch (Exception e) {
            // A missing view or a failed bonus lookup is logged, not thrown.
            fragment.mainActivity.logError(e.toString());
        }
    }
}
