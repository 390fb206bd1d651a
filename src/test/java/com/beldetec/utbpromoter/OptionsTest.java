/*
 * Robolectric tests of the options tab: the greeting by hour, logout and account choice, the
 * contact and about dialogs, the home and follow/like country pickers, sharing and rating, and the
 * test-mode log and config editor. Each test starts from a returning user with 42 stars and opens
 * the tab through openOptions, which starts MainActivity only once. The clock is moved by changing
 * the default time zone. Both the zone and the static testMode flag are put back after each test.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import app.ads.CountryAdapter;
import app.ads.SelectCountryTask;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends ServerTest {
    MainActivity activity;
    /**
     * The default zone when the test object is made, for restore to put back.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void returningUser() {
        host.use(server).returning().config().putValue("MyStars", "42");
    }

    @After
    public void restore() {
        // Both are static and would otherwise leak into later tests in the same process.
        TimeZone.setDefault(zone);
        MainActivity.testMode = false;
    }

    /**
     * Starts the app on first use only; switching to the stars tab first makes the options tab
     * freshly selected each time, so its views are set again for the current hour and settings.
     */
    void openOptions() {
        if (activity == null)
            activity = host.startAndWait();
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_stars);
        host.idle();
        tabs.setSelectedItemId(R.id.navigation_options);
        host.idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves the local time to the given hour through the time zone. */
    void setHour(int hour) {
        // offset = floorMod(hour - utcHour + 12, 24) - 12 lies in -12..11. For utcHour 20 and hour
        // 0: floorMod(-8, 24) = 16, minus 12 gives +4, and 20 + 4 wraps to 0. "%+03d" writes a
        // sign and two digits, as in GMT+04:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void theGreetingFollowsTheHourAndTheStarsAreShown() {
        // Each hour is an edge of its range: 0-11 morning, 12-16 afternoon, 17-22 evening, 23
        // night.
        int[] hours = {0, 11, 12, 16, 17, 22, 23};
        String[] greetings = {"Good Morning", "Good Morning", "Good Afternoon", "Good Afternoon", "Good Evening", "Good Evening", "Good Night"};
        for (int i = 0; i < hours.length; i++) {
            setHour(hours[i]);
            openOptions();
            assertEquals(greetings[i] + "\nalice", text(R.id.greeting));
        }
        assertEquals("42", text(R.id.your_stars));
    }

    @Test
    public void logoutAsksTheAccountChooserAgain() {
        openOptions();
        // The account chooser is now answered with another account; logout brings it back, and the
        // new name reaches the title, the settings and cachedUserName.
        host.account = "bob@gmail.com";
        activity.findViewById(R.id.user_logout).performClick();
        assertTrue(host.waitFor(() -> "Hi bob".contentEquals(activity.getSupportActionBar().getTitle()), 10000));
        assertEquals("bob@gmail.com", host.config().getString("UserName"));
        assertEquals("bob@gmail.com", activity.cachedUserName);
    }

    @Test
    public void contactUsGivesAMailLinkAndAboutShowsTheVersion() {
        openOptions();
        activity.findViewById(R.id.contact_us).performClick();
        host.idle();
        Dialog contact = host.expectDialog("Contacting us");
        Spanned message = (Spanned) ((TextView) contact.findViewById(android.R.id.message)).getText();
        String link = message.getSpans(0, message.length(), URLSpan.class)[0].getURL();
        // The subject carries the account and, after %23 (an escaped '#'), an eight-digit number
        // not starting with zero.
        assertTrue(link, link.matches("mailto:support@mail\\.example\\?subject=TubePromoter - Support Ticket @alice@gmail\\.com%23[1-9][0-9]{7}"));
        contact.dismiss();

        activity.findViewById(R.id.about_us).performClick();
        // The about dialog shows the app version and the credits string; its positive button
        // closes it.
        Dialog about = host.expectDialog("App Version: 3.0.38");
        assertTrue(AppHost.texts(about.getWindow().getDecorView()).toString().contains(activity.getString(R.string.about_us_credits)));
        host.answer("App Version", DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Waits for the country dialog, recognised by the first country in its list, and returns its
     * grid.
     */
    GridView picker() {
        return host.expectDialog("Andorra").findViewById(R.id.country_picker_grid);
    }

    @Test
    public void theHomeCountryIsPickedFromTheListAndBackKeepsIt() {
        openOptions();
        assertFalse(activity.getCountryCode(true).equals("NO"));
        activity.findViewById(R.id.home_country).performClick();
        GridView grid = picker();
        // positionOf gives the adapter position of the code; performItemClick with that row's view
        // acts as tapping it, after which the setting and the flag text update.
        int norway = CountryAdapter.positionOf("NO");
        grid.performItemClick(grid.getAdapter().getView(norway, null, grid), norway, norway);
        assertTrue(host.waitFor(() -> host.config().getString("HomeCountryCode").equals("NO"), 5000));
        assertTrue(host.waitFor(() -> text(R.id.country_flag).equals("\uD83C\uDDF3\uD83C\uDDF4"), 5000));

        activity.findViewById(R.id.home_country).performClick();
        picker();
        // Cancelling the picker keeps the earlier choice.
        host.dialog().cancel();
        host.pause(500);
        assertEquals("NO", host.config().getString("HomeCountryCode"));

        // The follow/like country also offers World Wide
        host.background(new SelectCountryTask(activity, false, "Follow", activity.findViewById(R.id.home_country)));
        host.click(host.expectDialog("World Wide"), R.id.world_wide);
        assertTrue(host.waitFor(() -> host.config().getString("FollowLikeCountryCode").equals("ww"), 5000));
    }

    @Test
    public void shareAndRateUs() {
        openOptions();
        activity.findViewById(R.id.share_layout).performClick();
        // The share click starts a chooser wrapping the send intent that carries the app text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("TubePromoter App\nGet more real Fans\nhttps://play.google.com/store/apps/details?id=com.beldetec.utbpromoter",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.rate_us).performClick();
        // Three stars count as low: a thank-you dialog and a log line follow, and RateUsDone
        // becomes "True", after which rate_us shows nothing.
        host.click(host.waitForDialog("", 5000), R.id.star_3);
        host.answer("Thank you very much for your rating.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("RateUs - Rating Low RequestCount 0 User @alice@gmail.com"));
        assertEquals("True", host.config().getString("RateUsDone"));
        activity.findViewById(R.id.rate_us).performClick();
        host.pause(500);
        assertNull(host.dialog());

        // Clearing the flag allows rating again; five stars open the store's details page from the
        // application context and log a high rating.
        host.config().putValue("RateUsDone", "");
        activity.findViewById(R.id.rate_us).performClick();
        host.click(host.waitForDialog("", 5000), R.id.star_5);
        assertEquals("market://details?id=com.beldetec.utbpromoter",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(logged("RateUs - Rating High"));
    }

    @Test
    public void testModeShowsTheLogAndEditsTheConfig() {
        openOptions();
        // Outside test mode the toggle is hidden, and neither click shows the log or an editor.
        assertFalse(activity.findViewById(R.id.toggle_log).isShown());
        activity.findViewById(R.id.toggle_log).performClick();
        activity.findViewById(R.id.edit_config).performClick();
        host.pause(500);
        assertFalse(activity.logView.isShown());
        assertNull(host.dialog());

        // With testMode on, reopening the tab shows the controls; the toggle flips the log view
        // and stores LogIsOn.
        MainActivity.testMode = true;
        openOptions();
        activity.findViewById(R.id.toggle_log).performClick();
        assertTrue(activity.logView.isShown());
        assertEquals("True", host.config().getString("LogIsOn"));
        activity.findViewById(R.id.toggle_log).performClick();
        assertFalse(activity.logView.isShown());

        activity.findViewById(R.id.edit_config).performClick();
        // The editor shows the settings as key=value text; OK saves the edit, so MyStars becomes
        // 77.
        AlertDialog editor = (AlertDialog) host.expectDialog("MyStars=42");
        EditText text = editor.findViewById(R.id.edit_text);
        text.setText(text.getText().toString().replace("MyStars=42", "MyStars=77"));
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> activity.getIntSetting("MyStars") == 77, 5000));

        activity.findViewById(R.id.edit_config).performClick();
        editor = (AlertDialog) host.expectDialog("MyStars=77");
        ((EditText) editor.findViewById(R.id.edit_text)).setText("MyStars=1");
        // Cancel discards the edited text, and MyStars stays 77.
        editor.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pause(500);
        assertEquals(77, activity.getIntSetting("MyStars"));
    }
}
