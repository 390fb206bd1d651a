/*
 * Loads the user's requested videos from the server, keeps them in a list, and fills in a
 * thumbnail and title for each one in the background. The list is filled by loadVideos, which also
 * posts a count update to the UI thread and then starts a background pass for the images. That
 * pass writes each thumbnail through the synchronized setBitmap, so readers calling getBitmap
 * share the fragment's lock. After each video it posts an adapter notification. onCreateView
 * inflates the layout, shows the star count and starts LoadVideosTask in the background.
 */
package com.beldetec.utbpromoter.ui.videos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ads.AppUtils;
import app.ads.RequestQueue;
import app.ads.ServerClient;
import app.ads.StorageUtils;

import app.ui.videos.LikesViewModel;
import app.ui.videos.LoadVideosTask;
import app.ui.videos.NotifyAdapterTask;
import app.ui.videos.VideosCountUpdater;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideosFragment extends Fragment {

    public MainActivity activity = null;
    public View rootView = null;

    public ArrayList<RequestQueue.QueuedRequest> videos = new ArrayList<>();
    /**
     * Holds one slot per entry of videos and is reallocated by each thumbnail pass; until that
     * pass reaches an index, the slot stays null.
     */
    public Bitmap[] bitmaps = null;
    public synchronized void setBitmap(int i, Bitmap bmp) {
        bitmaps[i] = bmp;
    }
    public synchronized Bitmap getBitmap(int i) {
        return bitmaps[i];
    }

    /**
     * A valid reply replaces what earlier calls loaded.
     */
    public synchronized void loadVideos() {
        try {
            activity.logError("");

            // An invalid reply returns before videos is cleared, so the previously loaded list is
            // kept.
            ServerClient.ServerResponse response = activity.sendSocialLog("FetchUserRequestsYT", "", true);
            if (!response.valid)
                return;

            videos.clear();

            // The reply's argument holds one video per line; empty pieces are skipped, so "a\n\nb"
            // yields two videos.
            String[] items = response.argument.split("\n");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].length() == 0)
                    continue;

                // QueuedRequest is an inner class, so each item needs an enclosing RequestQueue
                // instance to be created.
                RequestQueue q = new RequestQueue();
                RequestQueue.QueuedRequest item = q.new QueuedRequest(items[i], false);
                videos.add(item);
            }
            // View changes must run on the UI thread, so the count update is posted there rather
            // than run here.
            activity.runOnUiThread(new VideosCountUpdater(this));

            activity.checkFriendAdded();
            activity.adManager.maybeShowFullPageAd(1);

            // Download thumbnails
            activity.runInBackground("DownloadVideoImages", new Runnable() {
                @Override
                public void run() {
                    try {
                        // The array is sized from videos when the worker starts, and index i
                        // always matches videos.get(i).
                        bitmaps = new Bitmap[videos.size()];
                        for ( int i = 0; i < bitmaps.length; ++i ) {
                            RequestQueue.QueuedRequest video = videos.get(i);

                            // Check if we have a stored thumbnail
                            String videoPath = new File(activity.getApplicationContext().getExternalFilesDir(null), video.videoId).getAbsolutePath();
                            // A stored thumbnail file is tried first; a missing file or failed
                            // decode leaves bitmap null and falls through to downloading the
                            // YouTube thumbnail, which is then saved for later runs.
                            String thumbFile = StorageUtils.thumbsDir( activity );
                            (new File(thumbFile)).mkdir();
                            thumbFile += StorageUtils.thumbFileName(videoPath);
                            Bitmap bitmap = null;
                            if ( (new File(thumbFile)).exists() )
                                bitmap = BitmapFactory.decodeFile(thumbFile);
                            if ( bitmap == null ) {
                                try {
                                    bitmap = AppUtils.downloadBitmap("https://i.ytimg.com/vi/" + video.videoId + "/default.jpg");
                                    StorageUtils.saveThumbnail(videoPath, bitmap, activity);
                                } catch (IOException e) {
                                    activity.logError( e.toString() );
                                }
                                // If the download threw or returned nothing, the bundled default
                                // picture fills the slot instead.
                                if ( bitmap == null )
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_video_picture);
                            }
                            setBitmap(i, bitmap);

                            // Now set the title
                            if ( activity.videoCache.getTitle(video.videoId).equals(video.videoId) ) // YouTube
                            {
                                String html = AppUtils.fetchTextNoThrow("https://youtu.be/"+video.videoId);
                                // The first pattern matches the title inside an escaped JSON
                                // string embedded in the page, and the second matches the
                                // unescaped form.
                                String title = AppUtils.substringBetween(html, "\\\"title\\\":\\\"", "\\\",\\\"" );
                                if ( title.length() == 0 )
                                    title = AppUtils.substringBetween(html, "\"title\":\"", "\",\"" );
                                // A 55-character title becomes its first 40 characters plus "...",
                                // 43 in all.
                                if ( title.length() > 40 )
                                    title = title.substring(0, 40) + "...";
                                if ( title.length() == 0 )
                                    title = video.videoId;

                                activity.videoCache.saveTitle( video.videoId, title );
                            }
                            // Notifying after each video lets items show up one by one instead of
                            // all at the end.
                            activity.runOnUiThread(new NotifyAdapterTask(VideosFragment.this));
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception ends the whole pass, and the slots after the failing index
                        // keep null bitmaps.
                        activity.logError( e.toString() );
                    }
                }});

        } catch( Exception e ) {
            activity.logError( e.toString() );
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        activity = (MainActivity) getActivity();
        activity.videosFragment = this;

        LikesViewModel likesViewModel =
                new ViewModelProvider(this).get(LikesViewModel.class);

        rootView = inflater.inflate(R.layout.fragment_videos, container, false);

        TextView myStars = rootView.findViewById(R.id.your_stars);
        myStars.setText( "" + activity.getIntSetting("MyStars") );

        // Loading runs through runInBackground rather than inline, so creating the view does not
        // wait for the server.
        activity.runInBackground("fillUpRequestListGrid", new LoadVideosTask(this) );

        activity.adManager.loadBanner(rootView, R.id.adbanner_likes);

        return rootView;
    }
}
