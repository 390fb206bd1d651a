/*
 * Tests the My Videos tab, which lists the user's own requests with their titles, thumbnails and
 * view counts. The server gets two requests from the user and one from another user, plus three
 * given views, before a returning start. The test caches a title and a 7 by 7 thumbnail for the
 * first video, then selects the tab. It checks how the list shows cached and loaded data, opens a
 * video and rebuilds the view.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetec.utbpromoter.ui.videos.VideosFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.ads.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends ServerTest {

    @Test
    public void myVideosListsTheUsersRequestsWithTheirProgress() throws Exception {
        // Two requests from the user and one from another user; only the user's two appear in the
        // list.
        server.handle("AddSocialRequestYT", "3.0.38 alice@gmail.com 3 100 120 5 videoAAAAAA ww 30");
        server.handle("AddSocialRequestYT", "3.0.38 alice@gmail.com 3 100 0 2 videoBBBBBB ww 45");
        server.handle("AddSocialRequestYT", "3.0.38 carol@gmail.com 3 100 0 2 videoCCCCCC ww 45");
        for (int i = 0; i < 3; i++)
            server.handle("SocialRequestIncrementGivenYT", "3.0.38 viewer" + i + "@gmail.com 0 ww 2");
        host.use(server).returning();
        MainActivity activity = host.startAndWait();
        // A pending friend name is stored, so the test can see it claimed when a video is opened.
        host.config().putValue("AddingFriendName", "carol");
        activity.videoCache.saveTitle("videoAAAAAA", "My first video");
        Bitmap cached = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        // The cached thumbnail is 7 pixels wide, which sets it apart from a loaded one.
        StorageUtils.saveThumbnail(new File(activity.getExternalFilesDir(null), "videoAAAAAA").getAbsolutePath(), cached, activity);

        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_videos);
        assertTrue(host.waitFor(() -> activity.findViewById(R.id.YT3days_note).isShown(), 10000));
        assertEquals("You have 2 active Video(s)", ((TextView) activity.findViewById(R.id.submitted_videos)).getText().toString());
        VideosFragment fragment = activity.videosFragment;
        // The second bitmap loads in the background, so the test waits for it.
        assertTrue(host.waitFor(() -> fragment.bitmaps[1] != null, 10000));
        assertEquals(7, fragment.getBitmap(0).getWidth());
        // The cached thumbnail keeps its 7 pixels; the one with none cached is loaded at 120
        // pixels wide.
        assertEquals(120, fragment.getBitmap(1).getWidth());
        // The title of the video with none cached is looked up and kept
        assertTrue(host.waitFor(() -> activity.videoCache.titles.getString("videoBBBBBB").equals("videoBBBBBB"), 10000));

        GridView grid = activity.findViewById(R.id.video_list_grid);
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("My first video", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        // Shows views given over views needed, and the watch time of each view.
        assertEquals("0/5 Views (30 seconds each)", ((TextView) first.findViewById(R.id.needed_and_given)).getText().toString());
        assertEquals("videoBBBBBB", ((TextView) second.findViewById(R.id.video_title)).getText().toString());
        // The given views can exceed those needed: 3 given against 2 needed.
        assertEquals("3/2 Views (45 seconds each)", ((TextView) second.findViewById(R.id.needed_and_given)).getText().toString());
        ProgressBar bar = second.findViewById(R.id.progress_needed_and_given);
        // The bar's maximum is the views needed, and its progress stops there, so 3 given shows as
        // 2 of 2.
        assertEquals(2, bar.getProgress());
        assertEquals(2, bar.getMax());

        second.findViewById(R.id.video_picture).performClick();
        // Clicking the picture opens the video's short link.
        assertEquals("https://youtu.be/videoBBBBBB", shadowOf(activity).getNextStartedActivity().getDataString());
        // The friend bonus is claimed and the full page ad counted
        assertEquals("", host.config().getString("AddingFriendName"));
        assertEquals("1", host.config().getString("AdOnSendRequest"));

        // The view made again loads the list in place of the one it had
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        TextView count = activity.findViewById(R.id.submitted_videos);
        // The list loads in the background again after the view is made again, so the test waits
        // for the count text.
        assertTrue(host.waitFor(() -> count.getText().length() > 0, 10000));
        assertEquals("You have 2 active Video(s)", count.getText().toString());
    }
}
