/*
 * Tests the stars tab: watching queued requests, earning Stars, refilling the queue, play and
 * pause, AutoPlay credits, player errors, rewarded videos, inviting a friend and the help dialog.
 * Each test adds requests to the backend server before it starts the activity, so the first load
 * finds them. The test then drives the player page through host.bridge(), which sends the app the
 * events the page would send. host.playerCalls records the calls the app makes to the page, in
 * order, and the assertions read it. Text checks use waitForText, because the views are updated
 * off the test thread.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.utbpromoter.ui.stars.StarsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.IncrementRequestTask;

@RunWith(RobolectricTestRunner.class)
public class StarsTest extends ServerTest {
    MainActivity activity;

    @Before
    public void returningUser() {
        // Each test here starts as a returning user; each test starts the activity itself, once
        // its requests are queued.
        host.use(server).returning();
    }

    void addRequest(String user, String videoId) {
        // Adds a request from the given user for the given video, with the same figures each time;
        // its last field, 30, is the watch time in seconds, which the queue lengthens by 0 to 4
        // seconds.
        server.handle("AddSocialRequestYT", "3.0.38 " + user + " 3 100 120 5 " + videoId + " ww 30");
    }

    String text(int id) {
        TextView view = activity.findViewById(id);
        // A hidden view reads as "", so a wait on its text only succeeds once the view is shown.
        return view.isShown() ? view.getText().toString() : "";
    }

    boolean waitForText(int id, String regex) {
        return host.waitFor(() -> text(id).matches(regex), 10000);
    }

    @Test
    public void watchingPastTheWatchTimeEarnsStarsAndPresentsTheNextRequest() {
        for (String video : new String[] {"videoAAAAAA", "videoBBBBBB", "videoCCCCCC", "videoDDDDDD", "videoEEEEEE", "videoFFFFFF"})
            addRequest("carol@gmail.com", video);
        activity = host.startAndWait();
        host.playerReady();
        // The app cues the first request at time 0.0 and then plays it; the cue is the first call
        // it makes.
        assertTrue(host.waitFor(() -> host.playerCalls.contains("playVideo()"), 10000));
        assertEquals("cueVideo('videoAAAAAA', 0.0)", host.playerCalls.get(0));
        // The watch time of the request being shown, in seconds, including the seconds the queue
        // added.
        int delay = activity.getCurrentRequest().getDelay();

        host.bridge().sendVideoDuration("300");
        // The counter shows minutes and seconds, so 12 seconds reads "0:12".
        host.bridge().sendVideoCurrentTime("12");
        assertTrue(waitForText(R.id.text_watch_current, "0:12"));

        // Two seconds past the watch time is enough to cross it.
        host.bridge().sendVideoCurrentTime("" + (delay + 2));
        // Stars earned are two thirds of the watch time, rounded down by integer division: a delay
        // of 33 gives 66 / 3 = 22.
        int earned = delay * 2 / 3;
        assertTrue(waitForText(R.id.just_added, "Just added " + earned + " Stars"));
        assertEquals(earned, activity.getIntSetting("MyStars"));
        // The server counts one view for the first request, and the app goes on to cue the second.
        assertTrue(host.waitFor(() -> server.requests.get(0).givenViews == 1, 10000));
        assertTrue(host.waitFor(() -> host.playerCalls.contains("cueVideo('videoBBBBBB', 0.0)"), 10000));

        // The same request is not counted twice within 20 seconds
        new IncrementRequestTask(activity, 1).run();
        assertEquals(1, server.requests.get(0).givenViews);

        // Past half of the queue the app asks the server for more
        int fetches = activity.label.split("FetchSocialRequestsYT - OK").length;
        // Watching the second request past its watch time counts a view for it and starts the
        // refill.
        host.bridge().sendVideoCurrentTime("" + (activity.getCurrentRequest().getDelay() + 2));
        assertTrue(host.waitFor(() -> server.requests.get(1).givenViews == 1, 10000));
        assertTrue(host.waitFor(() -> activity.label.split("FetchSocialRequestsYT - OK").length > fetches, 10000));

        // The refill brings only the two requests the user was not shown yet: D, E and F are left
        assertTrue(host.waitFor(() -> activity.label.contains("After Loading: Existing 3"), 10000));
    }

    @Test
    public void anEmptyQueueShowsItsLabelsAndTryAgainReloads() {
        activity = host.startAndWait();
        // With nothing queued, the tab shows the try-again and no-more-requests views.
        assertTrue(host.waitFor(() -> activity.findViewById(R.id.try_again).isShown(), 10000));
        assertTrue(activity.findViewById(R.id.no_more_requests).isShown());

        addRequest("carol@gmail.com", "videoAAAAAA");
        // The click loads again and finds the request added after the start.
        activity.findViewById(R.id.try_again).performClick();
        // 30 seconds plus 0 to 4 gives 30 to 34, and two thirds of that, rounded down, gives 20 to
        // 22 Stars.
        assertTrue(waitForText(R.id.earn_potential, "Watch 3[0-4] seconds to earn 2[0-2] Stars "));
        assertEquals(View.GONE, activity.findViewById(R.id.try_again).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_more_requests).getVisibility());
    }

    void clickPlayPause() {
        activity.findViewById(R.id.video_play_pause).performClick();
        // Runs the work the click posted, so the player call and the icon are updated before the
        // checks.
        host.idle();
    }

    int playPauseIcon() {
        // Robolectric records the resource the drawable was made from, which tells which icon is
        // shown.
        return shadowOf(((ImageView) activity.findViewById(R.id.video_play_pause)).getDrawable()).getCreatedFromResId();
    }

    String lastPlayerCall() {
        return host.playerCalls.get(host.playerCalls.size() - 1);
    }

    @Test
    public void playPauseTogglesThePlayerAndTheStoredStateComesBackOnResume() {
        addRequest("carol@gmail.com", "videoAAAAAA");
        activity = host.startAndWait();
        host.playerReady();
        assertTrue(host.waitFor(() -> host.playerCalls.contains("playVideo()"), 10000));
        // Playing the first video uses one of the 5 credits, leaving 4.
        assertEquals(4, activity.getAutoPlayCountDown());
        assertTrue(waitForText(R.id.auto_play_counter, "4"));

        clickPlayPause();
        assertEquals("pauseVideo()", lastPlayerCall());
        // While paused, the button shows the play icon; while playing, the pause icon.
        assertEquals(android.R.drawable.ic_media_play, playPauseIcon());
        clickPlayPause();
        assertEquals("playVideo()", lastPlayerCall());
        assertEquals(android.R.drawable.ic_media_pause, playPauseIcon());

        // The page pauses while the app is away; the stored "playing" comes back on resume
        host.bridge().sendStateChange("PAUSED");
        // Pausing and resuming the activity should bring back the stored "playing" state, although
        // the page last reported "PAUSED".
        host.controller.pause().resume();
        host.idle();
        assertEquals("playVideo()", lastPlayerCall());
    }

    @Test
    public void withNoAutoPlayCreditANewVideoWaitsPaused() {
        addRequest("carol@gmail.com", "videoAAAAAA");
        // With the stored credit count set to 0 before the start, the first video is cued but not
        // played.
        host.config().putValue("AutoPlayCountDown", "0");
        activity = host.startAndWait();
        host.playerReady();
        assertTrue(host.waitFor(() -> host.playerCalls.contains("pauseVideo()"), 10000));
        assertFalse(host.playerCalls.contains("playVideo()"));
        // At zero credits the counter shows "-" in place of a number.
        assertEquals("-", text(R.id.auto_play_counter));
    }

    @Test
    public void aPlayerErrorReportsTheVideoAndTakesTheNextOneAndARepeatedFailureIsRetried() {
        addRequest("carol@gmail.com", "videoAAAAAA");
        addRequest("carol@gmail.com", "videoBBBBBB");
        activity = host.startAndWait();
        host.playerReady();
        assertTrue(host.waitFor(() -> host.playerCalls.contains("playVideo()"), 10000));

        // The player page reports error code 100 for the video being played.
        host.bridge().sendError("100");
        assertTrue(host.waitFor(() -> server.requests.get(0).reported, 10000));
        assertTrue(host.waitFor(() -> host.playerCalls.contains("cueVideo('videoBBBBBB', 0.0)"), 10000));
        assertTrue(host.waitFor(() -> lastPlayerCall().equals("playVideo()"), 10000));

        // This request failed before: it is cued again, not reported
        StarsFragment.lastBadRequestId = activity.getCurrentRequest().id;
        host.playerCalls.clear();
        host.bridge().sendError("100");
        assertTrue(host.waitFor(() -> host.playerCalls.contains("cueVideo('videoBBBBBB', 0.0)"), 10000));
        // Gives a report, if one were sent, time to reach the server before the check that none
        // was.
        host.pause(500);
        assertFalse(server.requests.get(1).reported);

        // Retried once: its next failure is reported, and the queue is used up
        host.bridge().sendError("100");
        assertTrue(host.waitFor(() -> server.requests.get(1).reported, 10000));
        // Both requests are taken, so the empty-queue view appears.
        assertTrue(host.waitFor(() -> activity.findViewById(R.id.try_again).isShown(), 10000));
        // With every request taken, a server that has none in the queue gives its stored id
        assertEquals(-1, activity.getLastRequestId("yt2"));
    }

    @Test
    public void twoRequestsPresentedBeforeTheFirstIsCuedSpendOneAutoPlayCredit() throws Exception {
        for (String video : new String[] {"videoAAAAAA", "videoBBBBBB", "videoCCCCCC"})
            addRequest("carol@gmail.com", video);
        activity = host.startAndWait();
        host.playerReady();
        assertTrue(host.waitFor(() -> host.playerCalls.contains("playVideo()"), 10000));
        // Credits and cue count are read after the first video plays, so the checks below count
        // only the two requests presented next.
        int credits = activity.getAutoPlayCountDown();
        int cues = activity.starsFragment.cueCount.get();

        activity.starsFragment.presentRequest(activity.getPendingRequests(), false);
        activity.starsFragment.presentRequest(activity.getPendingRequests(), false);
        // Both are cued before the page answers
        while (activity.starsFragment.cueCount.get() < cues + 2)
            Thread.sleep(20);
        assertTrue(host.waitFor(() -> host.playerCalls.contains("cueVideo('videoCCCCCC', 0.0)"), 10000));
        // Gives the page time to answer both cues before the credit count is read.
        host.pause(1000);
        // Both cues come before any answer from the page, and together they spend one credit, not
        // two.
        assertEquals(credits - 1, activity.getAutoPlayCountDown());
    }

    @Test
    public void followRequestsOfTwoUsersAreBothQueued() {
        server.handle("AddSocialRequestYT", "3.0.38 carol@gmail.com 1 100 120 5 videoAAAAAA ww 30");
        server.handle("AddSocialRequestYT", "3.0.38 dave@gmail.com 1 100 120 5 videoBBBBBB ww 30");
        activity = host.startAndWait();
        // Requests from two different users both stay in the queue, so it holds 2.
        assertTrue(host.waitFor(() -> activity.label.contains("After Loading: Existing 2"), 10000));
    }

    @Test
    public void aRewardedVideoAddsAutoPlayCyclesAndIsRefusedAgainWithinTheGap() {
        activity = host.startAndWait();
        View layout = activity.findViewById(R.id.rewarded_video_ad_layout);
        assertTrue(layout.isShown());
        layout.performClick();
        Dialog question = host.expectDialog("Watch Rewarded Video?");
        ((CheckBox) question.findViewById(R.id.checkBox)).setChecked(true);
        host.answer("Watch Rewarded Video?", DialogInterface.BUTTON_POSITIVE);

        // 4 videos, three times over as there is a gap, are added to the 5 of a new user
        assertTrue(host.waitFor(() -> activity.getAutoPlayCountDown() == 17, 10000));
        assertTrue(waitForText(R.id.auto_play_counter, "17"));
        // The server's log records that the rewarded video was seen.
        assertTrue(logged("RewardedVideoAdSeen"));

        // The answer is remembered; within the gap the video is refused and the spinner hidden
        layout.performClick();
        // Within the gap, the click shows the refusal at once, with no question, as the stored
        // answer stands.
        host.answer("A Rewarded Video can be watched again in", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> !activity.findViewById(R.id.rewarded_video_wait_progress).isShown(), 5000));
    }

    @Test
    public void aRewardedVideoIsRefusedOverTheDailyLimitAndWhenDisabled() {
        // The stored answer, today's date and a count of 5 already watched today are set before
        // the start, so the first click reaches the daily limit.
        host.config().putValue("MsgBoxSaveOption.WatchRewardedVideo", "True");
        host.config().putValue("RewardedVideoAdDate", MainActivity.formatToday());
        host.config().putValue("RewardedVideoAdTimes", "5");
        activity = host.startAndWait();
        activity.findViewById(R.id.rewarded_video_ad_layout).performClick();
        host.answer("can be watched only 5 times a day", DialogInterface.BUTTON_POSITIVE);

        // With this definition stored, the next click is refused as not enabled.
        host.config().putValue("RewardedVideoAdDef", "0#1");
        activity.findViewById(R.id.rewarded_video_ad_layout).performClick();
        host.answer("Rewarded Video Ad is not enabled at the moment.", DialogInterface.BUTTON_POSITIVE);
        // Neither refused click added credits, so the 5 of the start remain.
        assertEquals(5, activity.getAutoPlayCountDown());
    }

    @Test
    public void inviteAFriendCopiesTheInviteSharesItAndTellsTheServer() {
        activity = host.startAndWait();
        // The click copies the invite to the clipboard before asking whether to share it.
        activity.findViewById(R.id.invite_a_friend_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String invite = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The invite carries the local part of the user's account as the code.
        assertTrue(invite.contains("type this code to earn 30 Stars!\n\nalice\n"));

        host.answer("Click OK to share the App", DialogInterface.BUTTON_POSITIVE);
        // The chooser is started only after the dialog is answered, and not at once, so the test
        // waits for it.
        assertTrue(host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the same invite that was copied.
        assertEquals(invite, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(logged("UserClickedInviteAFriend - alice@gmail.com"));
    }

    @Test
    public void theInstructionsIconShowsTheHelp() {
        activity = host.startAndWait();
        // The icon opens the help dialog; answering it fails the test if the dialog does not
        // appear.
        activity.findViewById(R.id.image_view_show_instructions).performClick();
        host.answer("How you get Views", DialogInterface.BUTTON_POSITIVE);
    }
}
