/*
 * Tests how the app acts on each kind of server reply, and how the client moves to the next server
 * when one does not answer. Before each test the activity starts as a returning user against the
 * backend server that the superclass starts. Most tests go through handle(), which wraps a raw
 * reply in a response and runs handleResponse on a background thread. While that thread runs,
 * handle() answers the dialog the reply should show, then waits for the thread to end. A reply is
 * a command line, then blank lines, then an argument.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import app.ads.ServerClient;

@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest extends ServerTest {
    /**
     * Started anew before each test; handle() and the assertions read and change its settings.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Wires the activity to this test's server and waits for its start to finish, so the
        // replies below act on a settled state.
        activity = host.use(server).returning().startAndWait();
    }

    /** Handles a reply on a thread of its own, as the app does, answering the message it shows. */
    ServerClient.ServerResponse handle(String raw, boolean showErrors, String message) {
        // ServerResponse is an inner class, so it needs an enclosing ServerClient, here one made
        // for the activity.
        ServerClient.ServerResponse response = new ServerClient(activity).new ServerResponse();
        response.raw = raw;
        response.activity = activity;
        // The handler runs off the test thread, so the test thread can answer the dialog the
        // handler shows while it waits.
        Thread thread = host.background(() -> ServerClient.ServerResponse.handleResponse(response, showErrors));
        // A null message means the reply should show nothing, so no answer is given.
        if (message != null)
            host.answer(message, DialogInterface.BUTTON_POSITIVE);
        // Fails if the handler has not finished within 5000 ms, as happens when the expected
        // dialog never appears and the thread stays blocked.
        assertTrue(host.waitFor(() -> !thread.isAlive(), 5000));
        return response;
    }

    @Test
    public void eachKnownReplyDoesWhatItSays() {
        // The argument is the text after the blank lines, here "TPPA=3,".
        ServerClient.ServerResponse ok = handle("OK\n\n\n\nTPPA=3,", false, null);
        assertTrue(ok.valid);
        assertEquals("TPPA=3,", ok.argument);

        // The count is read first, so the check below holds whatever the user had: for example 0
        // before gives 10 after.
        int stars = activity.getIntSetting("MyStars");
        assertTrue(handle("AddStars\n\n\n10", false, "give you 10 additional Stars").valid);
        assertEquals(stars + 10, activity.getIntSetting("MyStars"));

        assertTrue(handle("AddAutoPlay\n\n\n3", false, "give you 3 additional AutoPlay cycles").valid);
        // The 5 credits held at this point plus the 3 added give 8.
        assertEquals(8, activity.getAutoPlayCountDown());
        // The counter view is updated after the handler returns, so the test waits for its text
        // instead of reading it at once.
        assertTrue(host.waitFor(() -> ((TextView) activity.findViewById(R.id.auto_play_counter)).getText().toString().equals("8"), 5000));
        // From 8, adding -20 would give -12, but the count stops at 0.
        handle("AddAutoPlay\n\n\n-20", false, null);
        assertEquals(0, activity.getAutoPlayCountDown());

        handle("UpdateLoadRequestCount\n\n\n8", false, null);
        assertEquals(8, activity.getLoadRequestCount());
        // A lower count does not replace a higher one, so 8 stays after 2 is sent.
        handle("UpdateLoadRequestCount\n\n\n2", false, null);
        assertEquals(8, activity.getLoadRequestCount());

        assertTrue(handle("NotifyAndContinue\n\n\nServer says hello", false, "Server says hello").valid);
        // The HTML variant shows its argument with the markup removed, so the dialog reads "Bold
        // news".
        assertTrue(handle("NotifyAndContinueHtml\n\n\n<b>Bold news</b>", false, "Bold news").valid);
        // Without an argument the reply is invalid and shows the generic failure text.
        assertFalse(handle("NotifyAndContinue", false, activity.getString(R.string.operation_failed)).valid);
    }

    @Test
    public void badInputAndUnknownRepliesAreInvalid() {
        // With showErrors set, a rejected input shows its own message; the same kind of reply with
        // showErrors false, as on the next line, shows nothing.
        assertFalse(handle("InvalidInput", true, activity.getString(R.string.cannot_accept_request)).valid);
        assertFalse(handle("InputTooLong", false, null).valid);
        assertFalse(handle("SomethingElse", true, activity.getString(R.string.operation_failed)).valid);
        // An exception text in place of a reply is invalid and, with errors not shown, opens no
        // dialog.
        assertFalse(handle("java.net.ConnectException: Connection refused", false, null).valid);
        // No dialog may be left open once the replies above are handled.
        assertNull(host.dialog());
    }

    @Test
    public void exitRepliesShowTheirMessageThenExit() {
        // exits.status records the status of an attempted exit; the finally clears the security
        // manager again so it does not outlive this test.
        AppHost.NoExit exits = AppHost.NoExit.install();
        try {
            handle("NotifyAndExit\n\n\nGoodbye", false, "Goodbye");
            assertEquals(Integer.valueOf(0), exits.status);

            // Reset between replies so each check sees only the exit its own reply caused.
            exits.status = null;
            handle("BlockUser", false, activity.getString(R.string.incompatible_configuration));
            assertEquals(Integer.valueOf(0), exits.status);

            exits.status = null;
            handle("NeedToUpgrade", false, "improved version");
            assertEquals(Integer.valueOf(0), exits.status);
            // Besides exiting, the upgrade reply opens the app's store page through a market URI.
            assertEquals("market://details?id=com.beldetec.utbpromoter",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aServerThatDoesNotAnswerMakesTheClientUseTheNextOne() throws Exception {
        int deadPort;
        // Binding to port 0 gets a free port from the system; the socket closes at the end of the
        // block, so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        host.config().putValue("LastServerList", "127.0.0.1:" + (deadPort - 1) + ":yt0:ww," + server.serverList);
        // A new ServerList is made so the client reads the changed LastServerList setting.
        ServerClient.serverList = new app.ads.StorageUtils().new ServerList();

        // The first send goes to the extra entry and fails; the second goes on to the next entry
        // and reaches the live server.
        assertFalse(activity.sendSocialLog("LogSocialDataYT", "first try", false).valid);
        assertTrue(activity.sendSocialLog("LogSocialDataYT", "second try", false).valid);
        assertTrue(server.log.contains("second try"));
        // After the switch, the stored list holds only the live server's list, without the entry
        // that failed.
        assertEquals(server.serverList, host.config().getString("LastServerList"));
    }
}
