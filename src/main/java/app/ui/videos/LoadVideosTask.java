/*
 * Loads the fragment's video list, builds a grid adapter that renders each queued request as a
 * cell, and wires that adapter into the grid. Loading and adapter creation run on whichever thread
 * calls run; only the grid wiring is handed to runOnUiThread. The adapter reads the fragment's
 * videos list directly rather than a copy, so later changes appear once the adapter is notified.
 * Each stage catches its own exceptions and logs them through the fragment's activity.
 */
package app.ui.videos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.RequestQueue;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.videos.VideosFragment;

public class LoadVideosTask implements Runnable {
    public final VideosFragment fragment;

    public LoadVideosTask(final VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {

            // Must fill fragment.videos before the grid is wired, since getCount and getView index
            // that list.
            fragment.loadVideos();
            BaseAdapter adapter = new BaseAdapter() {
                public int getCount() {
                    // Read on every call, so the row count follows the list's current size.
                    return fragment.videos.size();
                }

                public Object getItem(int i) {
                    return null;
                }

                public long getItemId(int i) {
                    return 0;
                }

                public View getView(int i, View view, ViewGroup viewGroup) {
                    try {
                        // A new cell is inflated on each call; the passed-in view is not reused.
                        View cell = LayoutInflater.from(fragment.activity).inflate(R.layout.video_list_cell, null);
                        // Final so the click handler below can capture this row's request.
                        final RequestQueue.QueuedRequest video = fragment.videos.get(i);
                        // The thumbnail is fetched by the same position i as the request.
                        Bitmap bitmap = fragment.getBitmap(i);
                        // Without a bitmap the picture keeps its layout default and gets no click
                        // handler, so that cell cannot open the video.
                        if (bitmap != null) {
                            ImageView img = cell.findViewById(R.id.video_picture);
                            img.setImageBitmap(bitmap);
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // open the video on YouTube
                                    try {
                                        Uri uri = Uri.parse("https://youtu.be/" + video.videoId);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // NO_HISTORY keeps the opened viewer out of the back
                                        // stack, and REORDER_TO_FRONT brings an existing instance
                                        // forward instead of stacking a new one.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                        fragment.startActivity(intent);
                                    } catch (Exception e) {
                                        // A failure to launch is logged and the tap does nothing
                                        // further.
                                        fragment.activity.logError(e.toString());
                                    }
                                }
                            });
                        }

                        ((TextView) cell.findViewById(R.id.video_title)).setText(fragment.activity.videoCache.getTitle(video.videoId));

                        // 7 views given of 10 needed shows "7/10 Views" and a 70% bar.
                        int needed = video.neededViews;
                        int given = video.givenViews;

                        TextView neededAndGiven = cell.findViewById(R.id.needed_and_given);
                        // Also shows the request's delay in seconds, e.g. "7/10 Views (30 seconds
                        // each)".
                        neededAndGiven.setText(given + "/" + needed + " Views (" + video.delay + " seconds each)");

                        ProgressBar progress = cell.findViewById(R.id.progress_needed_and_given);
                        progress.setMax(needed);
                        // Clamped so over-delivered requests show a full bar: 12 given of 10
                        // needed sets progress 10 while the text still reads 12/10.
                        progress.setProgress((given <= needed ? given : needed));

                        return cell;
                    } catch (Exception e) {
                        fragment.activity.logError(e.toString());
                    }
                    return null;
                }
            };

            // Touches views, so it is handed to runOnUiThread below rather than run here.
            Runnable setupGridRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        GridView grid = fragment.rootView.findViewById(R.id.video_list_grid);
                        // A single column makes the grid lay out as a vertical list.
                        grid.setNumColumns(1);
                        grid.setAdapter(adapter);
                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView,
                                                    int position, long id) {
                            }
                        });
                    } catch (Exception e) {
                        fragment.activity.logError(e.toString());
                    }
                }
            };

            // The grid is wired only after the list is loaded and the adapter built above.
            fragment.activity.runOnUiThread(setupGridRunnable);
        } catch (Exception e) {
            fragment.activity.logError(e.toString());
        }
    }
}
