/*
 * Runnable that tells the grid's existing adapter its data changed, so the grid re-queries the
 * count and redraws cells. It then reveals the note view once at least one video exists.
 */
package app.ui.videos;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.videos.VideosFragment;

public class NotifyAdapterTask implements Runnable {
    public final VideosFragment fragment;

    public NotifyAdapterTask(final VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Relies on an adapter already set on the grid; if there is none, the resulting
            // exception is logged.
            BaseAdapter adapter = (BaseAdapter)((GridView)fragment.rootView.findViewById(R.id.video_list_grid)).getAdapter();
            adapter.notifyDataSetChanged();
            // The note is only made visible here, never hidden.
            if (fragment.videos.size() > 0) {
                fragment.rootView.findViewById(R.id.YT3days_note).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            fragment.activity.logError(e.toString());
        }
    }
}
