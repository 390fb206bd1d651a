/*
 * Robolectric tests of the get-views tab: reading a video id from pasted or typed links, the
 * dialogs for links that are not videos, sending a view request that costs stars, refunding stars
 * when the server refuses, and the studio-app button. Each test starts MainActivity against the
 * test server, selects the tab, then acts through clicks, the clipboard and dialog answers given
 * through host. Results are checked in the views, the app settings and the test server's log and
 * stored requests.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldetec.utbpromoter.ui.getviews.GetViewsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class GetViewsTest extends ServerTest {
    MainActivity activity;

    /**
     * Runs before each test: starts the app, selects the get-views tab and lets the main looper
     * run so the fragment's views exist for findViewById.
     */
    @Before
    public void start() throws Exception {
        activity = host.use(server).returning().startAndWait();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_get_views);
        host.idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The fragment reads the link from the clipboard when the paste area is clicked, so the clip
     * must be set first.
     */
    void paste(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        activity.findViewById(R.id.video_paste_layout).performClick();
    }

    @Test
    public void theVideoIdIsTakenFromEveryFormOfLink() {
        // Short links, watch links with extra or reordered parameters, the mobile host, shorts,
        // embed and /v/ forms all yield the same 11-character id.
        String[] links = {"https://youtu.be/abcdefghijk", "https://www.youtube.com/watch?v=abcdefghijk&t=10",
                "http://m.youtube.com/watch?v=abcdefghijk", "https://youtube.com/shorts/abcdefghijk?feature=share",
                "https://www.youtube.com/embed/abcdefghijk", "https://www.youtube.com/v/abcdefghijk",
                "https://www.youtube.com/watch?feature=youtu.be&v=abcdefghijk"};
        for (String link : links)
            assertEquals(link, "abcdefghijk", GetViewsFragment.getVideoId(link));
        // A watch link on another host and a bare id both give an empty string: getVideoId only
        // accepts links on the known hosts.
        assertEquals("", GetViewsFragment.getVideoId("https://example.com/watch?v=abcdefghijk"));
        assertEquals("", GetViewsFragment.getVideoId("abcdefghijk"));
    }

    @Test
    public void aPastedVideoLinkShowsTheVideoPanelAndTheFailedPageFetchIsLogged() {
        // The pasted link is http, yet the server log below records it in https short form with
        // mode AutoPaste.
        paste("http://youtu.be/abcdefghijk");
        assertTrue(host.waitFor(() -> activity.findViewById(R.id.video_layout).isShown(), 10000));
        // The panel falls back to the bare id as its title; the failed page fetch is logged with
        // the account, stars, version and country.
        assertEquals("Video Id:\n[abcdefghijk]", text(R.id.video_title));
        assertEquals(View.GONE, activity.findViewById(R.id.video_paste_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_manually_layout).getVisibility());
        assertTrue(logged("InvalidVideoLinkReadFromClipboard - alice@gmail.com Stars 0 Ver 3.0.38 Country ww"));
        assertTrue(server.log.get(server.log.size() - 1).contains("Mode AutoPaste VideoLink https://youtu.be/abcdefghijk"));
    }

    @Test
    public void aLinkThatIsNoVideoOffersToOpenYouTube() {
        // A link with no video id brings up a dialog whose positive button opens the YouTube home
        // page, while the paste area stays in view.
        paste("https://example.com/page");
        host.answer("Unable to recognize the Video link.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        assertEquals("https://www.youtube.com", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("InvalidVideoLinkReadFromClipboard"));
        assertTrue(activity.findViewById(R.id.video_paste_layout).isShown());

        // A link whose page is not fetched over HTTP gets the same answer
        paste("mailto:friend@example.com");
        // The negative answer only closes the dialog.
        host.answer("Unable to recognize the Video link.", DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Enters the text, presses OK and returns the validation message if shown, or "" when the
     * dialog accepted the input.
     */
    String typeVideoId(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.video_id_editbox)).setText(text);
        host.click(dialog, R.id.btn_ok);
        TextView result = dialog.findViewById(R.id.validation_result);
        return result.isShown() ? result.getText().toString() : "";
    }

    @Test
    public void aVideoIdTypedByHandIsCheckedBeforeItIsTaken() {
        activity.findViewById(R.id.add_manually_layout).performClick();
        Dialog dialog = host.expectDialog("Cancel");
        // Empty text and text with a space are refused as missing, a foreign link as wrong format,
        // and a bare 11-character id is accepted.
        assertEquals("Please type in your Video Id or Video Link.", typeVideoId(dialog, ""));
        assertEquals("Please type in your Video Id or Video Link.", typeVideoId(dialog, "abc def"));
        assertEquals("Your Video Id or Video Link is in the wrong format please try aother one.", typeVideoId(dialog, "https://example.com/x"));
        assertEquals("", typeVideoId(dialog, "abcdefghijk"));
        assertTrue(host.waitFor(() -> activity.findViewById(R.id.video_layout).isShown(), 10000));
        assertEquals("Video Id:\n[abcdefghijk]", text(R.id.video_title));
        assertTrue(logged("InvalidVideoLinkReadFromClipboard"));
        // A typed id is logged as an http short link built from it, with mode Manual.
        assertTrue(server.log.get(server.log.size() - 1).contains("Mode Manual VideoLink http://youtu.be/abcdefghijk"));

        // Cancel closes the dialog and changes nothing
        activity.findViewById(R.id.add_manually_layout).performClick();
        Dialog again = host.expectDialog("Cancel");
        host.click(again, R.id.btn_cancel);
        assertTrue(host.waitFor(() -> !again.isShowing(), 5000));
    }

    @Test
    public void sendingARequestTakesTheStarsAndTheServerStoresIt() {
        Spinner views = activity.findViewById(R.id.num_of_views_spinner);
        // The first choice costs 300 stars and the next 600.
        assertEquals("Needed Stars: 300", text(R.id.needed_stars_text));
        views.setSelection(1);
        host.idle();
        assertEquals("Needed Stars: 600", text(R.id.needed_stars_text));

        activity.findViewById(R.id.send_to_server).performClick();
        // With 0 stars the send is refused with a dialog before anything reaches the server.
        host.answer("At the moment, you only have 0 Stars.", DialogInterface.BUTTON_POSITIVE);

        host.config().putValue("MyStars", "1000");
        host.config().putValue("RequestCount", "2");
        paste("https://youtu.be/abcdefghijk");
        assertTrue(host.waitFor(() -> activity.findViewById(R.id.video_layout).isShown(), 10000));
        activity.findViewById(R.id.send_to_server).performClick();
        // 20 views of 30 seconds for 600 stars: after the success dialog 1000 - 600 = 400 stars
        // remain, RequestCount goes from 2 to 3, and the server holds one request with those
        // values.
        host.answer("20 Views, 30 seconds each, for\n    -  600 Stars.", DialogInterface.BUTTON_POSITIVE);
        host.answer("Operation Succeeded!", DialogInterface.BUTTON_POSITIVE);
        assertEquals(400, activity.getIntSetting("MyStars"));
        assertTrue(host.waitFor(() -> activity.getIntSetting("RequestCount") == 3, 5000));
        assertEquals(1, server.requests.size());
        assertEquals("abcdefghijk", server.requests.get(0).videoId);
        assertEquals(20, server.requests.get(0).neededViews);
        assertEquals(30, server.requests.get(0).seconds);

        // From the third request on, the app asks for a rating
        Dialog rateUs = host.waitForDialog("", 5000);
        assertNotNull(rateUs.findViewById(R.id.star_5));
        // Cancel closes the rating dialog without choosing a rating.
        rateUs.cancel();
        host.idle();
    }

    @Test
    public void aRefusedRequestGivesTheStarsBack() throws Exception {
        host.config().putValue("MyStars", "1000");
        // With the server stopped the send fails: after the confirmation two failure dialogs
        // follow, and the 1000 stars stay.
        server.stop();
        activity.findViewById(R.id.send_to_server).performClick();
        host.answer("Click OK to confirm.", DialogInterface.BUTTON_POSITIVE);
        host.answer(activity.getString(R.string.operation_failed), DialogInterface.BUTTON_POSITIVE);
        host.answer("Operation failed, please try again later", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1000, activity.getIntSetting("MyStars"));
    }

    @Test
    public void theStudioButtonLaunchesItsAppOrItsStorePage() {
        // No studio app is installed at first, so the button opens its store page.
        activity.findViewById(R.id.launch_studio_app).performClick();
        assertTrue(host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.youtube.creator",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Registers an activity with a MAIN/LAUNCHER filter for the studio package, so the package
        // manager finds a launch intent and the button starts that component instead.
        ComponentName studio = new ComponentName("com.google.android.apps.youtube.creator", "com.google.android.apps.youtube.creator.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(studio);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(studio, launcher);
        activity.findViewById(R.id.launch_studio_app).performClick();
        assertTrue(host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        assertEquals(studio, shadowOf(activity).getNextStartedActivity().getComponent());

        // The how-to panel appears and its opener is hidden.
        activity.findViewById(R.id.show_how_layout).performClick();
        assertTrue(activity.findViewById(R.id.how_to_copy_video_link).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.show_how_layout).getVisibility());
    }
}
