/*
 * Tests the app's start: the first start with its welcome bonus and invite dialog, a returning
 * start that takes its settings and first request from the server, the checks on invite codes, and
 * a stored configuration from another install that stops the start. Every test uses the backend
 * server, and each test picks between a first and a returning start. host.start() returns before
 * the start-up dialogs, so the test answers them in the order the app shows them, and waits on
 * startupPending for the start to end.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Before
    public void useServer() {
        // Every test here talks to this test's server; each test chooses a first or a returning
        // start.
        host.use(server);
    }

    @Test
    public void firstStartGreetsTheUserShowsFourTabsAndGivesTheWelcomeBonus() {
        MainActivity activity = host.start();
        // The action bar greets the user by the local part of the account name.
        assertTrue(host.waitFor(() -> "Hi alice".contentEquals(activity.getSupportActionBar().getTitle()), 10000));
        assertEquals(4, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());

        host.answer("Welcome aboard", DialogInterface.BUTTON_POSITIVE);
        // Answering the welcome gives the 25 Stars of the welcome bonus.
        assertTrue(host.waitFor(() -> host.config().getString("MyStars").equals("25"), 5000));
        assertEquals("alice@gmail.com", host.config().getString("UserName"));

        // The title text is matched exactly as the app shows it; the code-missing button closes
        // the invite dialog without a code.
        host.click(host.expectDialog("Invite a Frield"), R.id.btn_code_missing);
        host.answer("How you get Views", DialogInterface.BUTTON_POSITIVE);
        // startupPending clears only when the start-up dialogs are done.
        assertTrue(host.waitFor(() -> !activity.startupPending, 10000));
    }

    @Test
    public void startLogsToTheServerStoresItsSettingsAndShowsTheFirstRequest() {
        // Server settings are read by the app at start, so this one must be set before it.
        server.settings.put("AdCycle", "2");
        server.handle("AddSocialRequestYT", "3.0.38 carol@gmail.com 3 100 120 5 vid00000001 ww 30");
        MainActivity activity = host.returning().startAndWait();

        // The first line the server logs is the restart report, with the user, the restart count,
        // the Stars and the app version.
        assertTrue(server.log.get(0).startsWith("RestartApp - alice@gmail.com Count 2 Stars 0 Ver 3.0.38"));
        // These settings come from the server's reply at start and are stored in the
        // configuration.
        assertEquals("10", host.config().getString("TopPointsPerAction"));
        assertEquals("5#1", host.config().getString("RewardedVideoAdDef"));
        assertEquals("4", host.config().getString("RewardedVideoForAutoPlay"));
        assertEquals("600", host.config().getString("RewardedVideoGapSeconds"));
        assertEquals(2, activity.adCycle);
        // The request added above is the first the server holds, so its id is 1.
        assertEquals(1, activity.getCurrentRequest().id);
        // The queue adds 0 to 4 seconds to the watch time
        assertTrue(host.waitFor(() -> ((TextView) activity.findViewById(R.id.earn_potential)).getText().toString()
                .matches("Watch 3[0-4] seconds to earn 2[0-2] Stars "), 5000));
    }

    /**
     * Types the code, confirms, and waits up to 10 seconds for the result to show; the wait's
     * outcome is ignored, and the text is returned as it stands.
     */
    String tryCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.video_id_editbox)).setText(code);
        host.click(dialog, R.id.btn_code_ok);
        TextView result = dialog.findViewById(R.id.validation_result);
        host.waitFor(result::isShown, 10000);
        return result.getText().toString();
    }

    @Test
    public void inviteCodeOfAKnownUserGivesTheBonusAndTheFriendGetsHers() {
        server.handle("AddSocialRequestYT", "3.0.38 carol@gmail.com 3 100 120 5 vid00000001 ww 30");
        // The package's first install time is set ten minutes in the past before the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.beldetec.utbpromoter")
                .firstInstallTime = System.currentTimeMillis() - 10 * 60 * 1000;
        MainActivity activity = host.start();
        host.answer("Welcome aboard", DialogInterface.BUTTON_POSITIVE);
        Dialog dialog = host.expectDialog("Invite a Frield");
        // Carol's second video comes after the first load, so that the next load brings it
        assertTrue(host.waitFor(() -> activity.label.contains("After Loading: Existing 1"), 10000));
        server.handle("AddSocialRequestYT", "3.0.38 carol@gmail.com 3 100 120 5 vid00000002 ww 30");

        // An empty code and a code with a space both ask for the code again.
        assertEquals("Please type in your invite code.", tryCode(dialog, ""));
        assertEquals("Please type in your invite code.", tryCode(dialog, "car ol"));
        // The user's own name is refused, and a name the server does not know cannot be verified.
        assertEquals("This code cannot be used at this time.", tryCode(dialog, "alice"));
        assertTrue(tryCode(dialog, "nobody").startsWith("This code can't be used or can't be verified"));
        ((EditText) dialog.findViewById(R.id.video_id_editbox)).setText("carol");
        host.click(dialog, R.id.btn_code_ok);
        // A known user's code shows the 30 Stars bonus and closes the dialog.
        host.answer("give you 30 additional Stars", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 5000));
        host.answer("How you get Views", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> !activity.startupPending, 10000));
        // 25 for the welcome plus 30 for the code give 55.
        assertEquals("55", host.config().getString("MyStars"));

        // The claim goes with the next load of requests, which taking the first request starts;
        // the friend gets the bonus as AddStars
        assertTrue(host.waitFor(() -> host.config().getString("AddingFriendName").isEmpty(), 10000));
        // The friend's next restart report gets an AddStars reply for 30 Stars, with the Stars the
        // app claimed.
        assertTrue(server.handle("LogSocialDataYT", "RestartApp - carol@gmail.com Count 2").startsWith("AddStars\n\n\n30\n\n\n\n"));
    }

    @Test
    public void aConfigFromAnotherInstallStopsTheStart() {
        // A stored first install time that differs from the package's marks the configuration as
        // another install's.
        host.returning().config().putValue("FirstInstallTime", "12345");
        AppHost.NoExit exits = AppHost.NoExit.install();
        try {
            host.start();
            // Answering the incompatible-configuration message ends the app, and NoExit records
            // the exit status.
            host.answer(host.activity.getString(R.string.incompatible_configuration), DialogInterface.BUTTON_POSITIVE);
            assertTrue(host.waitFor(() -> exits.status != null, 5000));
        } finally {
            System.setSecurityManager(null);
        }
        // The start is counted once, although the start stopped.
        assertEquals("1", host.config().getString("RestartCount"));
        assertTrue(server.log.get(0).startsWith("ValidateConfigFile Failed, User alice@gmail.com"));
        // The activity is still created before the start stops.
        assertNotNull(host.activity);
    }
}
