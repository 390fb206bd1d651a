/*
 * Talks to a rotating list of servers over a socket and turns each text reply into a
 * ServerResponse. sendRequest picks the next server from the shared static list, reads a fresh
 * server list from it, then sendCommand writes the command and its arguments and reads one reply.
 * fetchResponse restores a saved server list when the in-memory one is empty, sends the request,
 * saves the list, and parses the reply into the single reused lastResponse. fetchAsync runs
 * fetchResponse on a worker thread while the caller polls a volatile flag. Errors become the reply
 * text, and that text then parses as an invalid response.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerClient {
    /**
     * A reply is split into command and argument by FIELD_SEPARATOR, and the command is split
     * again by PART_SEPARATOR into a name and one parameter.
     */
    public class ServerResponse {
        public MainActivity activity = null;
        public String raw = "";

        public boolean valid = false;
        public String command = "";
        public String argument = "";

        /**
         * valid starts true and is set false for input errors, a missing parameter on the notify
         * commands, and any unknown name. Example: "NotifyAndContinue\n\n\nHello" splits into the
         * name "NotifyAndContinue" and the parameter "Hello", shows Hello and stays valid. An
         * empty reply yields the name "", which falls to default and is invalid.
         */
        public static void handleResponse(final ServerResponse response, boolean shouldShowErrors) {
            String[] parts = response.raw.split(FIELD_SEPARATOR);
            response.command = parts[0];
            // With no field separator in the reply, the argument is empty.
            response.argument = parts.length > 1 ? parts[1] : "";

            String[] cmd = response.command.split(PART_SEPARATOR);

            response.valid = true;

            switch (cmd[0]) {
                case "InputTooLong":
                case "InvalidInput":
                    if (shouldShowErrors) {
                        String msg = response.activity.getString(
                                R.string.cannot_accept_request);
                        MessageBox.showOk(msg);
                        response.valid = false;
                    } else
                        response.valid = false;
                    break;
                // Shows the server's text and leaves the response valid.
                case "NotifyAndContinue":
                    if (cmd.length < 2) {
                        String msg = response.activity.getString(
                                R.string.operation_failed);
                        MessageBox.showOk(msg);
                        response.valid = false;
                    } else
                        MessageBox.showOk(cmd[1]);
                    break;
                // Ends the process after the message box returns.
                case "NotifyAndExit":
                    if (cmd.length < 2) {
                        String msg = response.activity.getString(
                                R.string.operation_failed);
                        MessageBox.showOk(msg);
                        response.valid = false;
                    } else {
                        MessageBox.showOk(cmd[1]);
                        System.exit(0);
                    }
                    break;
                case "NotifyAndContinueHtml": {
                    if (cmd.length < 2) {
                        String msg = response.activity.getString(
                                R.string.operation_failed);
                        MessageBox.showOk(msg);
                        response.valid = false;
                    } else
                        MessageBox.showWithSaveOption(cmd[1], true);
                }
                break;
                case "OK":
                    break;
                // A failed star update is only logged; the response stays valid.
                case "AddStars":
                    if (cmd.length < 2 || !response.activity.addStars(cmd[1])) {
                        response.activity.logError("Failed the add Stars by Server");
                    }
                    break;
                case "UpdateLoadRequestCount":
                    if (cmd.length < 2 || !response.activity.setLoadRequestCount(cmd[1])) {
                        response.activity.logError("Failed to update LoadRequestCount");
                    }
                    break;
                // The parameter is a signed change added to the stored count and clamped at zero.
                // Example: count 3 with change -5 stores 0. Only a positive change shows a
                // message. A zero change, a missing parameter or an unparsable number logs a
                // failure.
                case "AddAutoPlay": {
                    boolean fail = true;
                    if (cmd.length >= 2) {
                        MainActivity act = response.activity;
                        String autoplayChange = cmd[1];
                        try {
                            int change = Integer.parseInt(autoplayChange);
                            if (change != 0) {
                                int currentCount = act.getAutoPlayCountDown();
                                int newCount = currentCount + change;
                                if (newCount <= 0)
                                    newCount = 0;
                                if (change > 0)
                                    MessageBox.showOk("We are pleased to give you " + change
                                            + " additional AutoPlay cycles!\n\nYou currently have " + currentCount
                                            + " cycles, and you will now have " + newCount + " cycles.");
                                act.configStore.putValue("AutoPlayCountDown", "" + newCount);
                                // Refresh the stars screen if it is the one shown
                                if (act.selectedNavItem == R.id.navigation_stars && act.starsFragment != null)
                                    act.starsFragment.updateAutoPlayCounter(false);
                                fail = false;
                            }
                        } catch (Exception e) {
                            act.logError(e.toString());
                        }
                    }
                    if (fail)
                        response.activity.logError("Failed the add AutoPlay points by Server");
                    break;
                }
                // The process exits whether or not OK was chosen; OK only opens the store first.
                case "NeedToUpgrade":
                    String mbTitle = "The App has an improved version.\n\n" +
                            "Click OK to go to Google Play for an upgrade.";
                    if (MessageBox.show(mbTitle, MessageBox.ButtonType.MBT_OKCANCEL)
                            == MessageBox.Result.MB_OK)
                        response.activity.openPlayStore();
                    System.exit(0);
                    break;
                case "BlockUser":
                    String msg = response.activity.getString(
                            R.string.incompatible_configuration);
                    MessageBox.showOk(msg);
                    System.exit(0);
                    break;
                // Unknown names, including exception text from a failed request, are always
                // invalid; the message is shown only when errors are requested.
                default:
                    if (shouldShowErrors) {
                        msg = response.activity.getString(
                                R.string.operation_failed);
                        MessageBox.showOk(msg);
                    }
                    response.valid = false;
                    break;
            }
        }
    }

    /**
     * Written by the worker thread in fetchAsync and polled by the calling thread, hence volatile.
     */
    public volatile boolean fetchDone = false;
    public ServerResponse lastResponse = new ServerResponse();

    /**
     * The field separator contains the part separator, so replies are split by the four-newline
     * form first.
     */
    public static String FIELD_SEPARATOR = "\n\n\n\n";
    public static String PART_SEPARATOR = "\n\n\n";

    public MainActivity activity;

    public void log(String message) {
        if (this.activity == null) return;
        this.activity.logError(message);
    }

    /**
     * Static, so every ServerClient shares one server rotation and one error state.
     */
    public static StorageUtils.ServerList serverList = new StorageUtils().new ServerList();

    /**
     * Blocks the caller, polling every 200 ms, until the worker finishes with a 10-second read
     * timeout. It returns the shared lastResponse object, which the next fetch overwrites.
     */
    public ServerResponse fetchAsync(final String command,
                                     final String request,
                                     final boolean showErrors) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchDone = false;
                    fetchResponse(command, request, 10000, showErrors);
                } catch (Exception e) {
                    log(e.toString());
                }
                fetchDone = true;
            }
        });
        // Cleared before start so the wait loop cannot see a true value left by an earlier call.
        fetchDone = false;
        thread.start();

        while (!fetchDone)
            this.activity.sleep(200L);
        return lastResponse;
    }

    /**
     * sendRequest catches its own exceptions and returns their text, so out here becomes that text
     * rather than staying empty.
     */
    public synchronized ServerResponse fetchResponse(final String command,
                                        final String request,
                                        final int timeout,
                                        final boolean showErrors) {
        String out = "";
        try {
            if (serverList.rawList.length() == 0) {
                String serverListStr = activity.configStore.getString("LastServerList");
                if (serverListStr.length() > 0)
                    serverList.updateList(serverListStr);
            }

            out = sendRequest(command, request, timeout);
            activity.configStore.putValue("LastServerList", serverList.rawList);
        } catch (Exception e) {
            log(e.toString());
        }

        // Fills the one lastResponse instance in place instead of creating a new response.
        ServerResponse dst = this.lastResponse;
        dst.raw = out;
        dst.activity = this.activity;

        ServerResponse.handleResponse(dst, showErrors);

        log(command + " - " + dst.command);

        return dst;
    }

    /**
     * Writes the command name first, then either the caller's request or a built argument line,
     * and reads one reply string. A name not listed below is written alone and "" is returned
     * without reading.
     */
    public String sendCommand(StorageUtils.SocketClient client, final String command, final String request) {
        String response;

        synchronized (this) {
            response = "";
            try {
                client.writeString(command);
                switch (command) {
                    case "AddSocialRequestYT":
                    case "ServerIsAlive":
                    case "LogSocialDataYT":
                    case "DoesSocialUserExistYT":
                    case "ReportBadVideoYT":
                    case "GiveSocialBonusForAddingFriendYT":
                    case "SocialRequestIncrementGivenYT":
                        client.writeString(request);
                        response = client.readString();
                        break;
                    case "FetchUserRequestsYT": {
                        // The fields are a version, the user name, two -1 values, the star count
                        // and the country code.
                        String args = "3.0.38" + " "
                                + this.activity.getUserName() + " "
                                + "-1" + " "
                                + "-1" + " "
                                + this.activity.getIntSetting("MyStars") + " "
                                + this.activity.getCountryCode(true);
                        log("FetchUserRequests - " + args);
                        client.writeString(args);
                        response = client.readString();
                        break;
                    }
                    case "FetchSocialRequestsYT": {
                        // Unlike the user fetch, this sends the flag of the current server's
                        // country and the load request count.
                        String args = "3.0.38" + " "
                                + this.activity.getUserName() + " "
                                + this.activity.countryFlag(serverList.current().country) + " "
                                + this.activity.getLoadRequestCount() + " "
                                + this.activity.getIntSetting("MyStars") + " "
                                + this.activity.getCountryCode(true);
                        log("Loading - " + args);
                        client.writeString(args);
                        response = client.readString();
                        break;
                    }
                }
            } catch (Exception e) {
                log(e.toString());
                response = e.toString();
            }
        }
        return response;
    }

    /**
     * Returns four bytes only for a four-part numeric address, and the caller resolves anything
     * else by name. Values above 127 wrap through the byte cast; for example 200 becomes -56,
     * which getByAddress reads back as octet 200.
     */
    public byte[] parseIpAddress(String str) {
        byte[] ip = new byte[4];
        String[] octets = str.split("\\.");
        if (octets.length != 4)
            return null;
        for (int i = 0; i < 4; i++)
            try {
                ip[i] = (byte) Integer.parseInt(octets[i]);
            } catch (NumberFormatException e) {
                // A host name with four labels, resolved by name
                return null;
            }
        return ip;
    }

    /**
     * Returns a client on an unconnected socket; sendRequest connects it.
     */
    public StorageUtils.SocketClient createConnection() throws IOException {
        return new StorageUtils().new SocketClient(new Socket());
    }

    /**
     * Connects to the chosen server's port plus one (port 5000 means 5001), allowing 8 seconds to
     * connect and then timeout milliseconds per read. The first string read is a server list that
     * replaces the shared one before the command is sent. Any failure is passed to the server
     * list's error handling and returned as text.
     */
    public synchronized String sendRequest(final String command,
                                           final String request,
                                           final int timeout) {

        StorageUtils.SocketClient client = null;
        String result = "";
        try {
            client = createConnection();
            StorageUtils.ServerEntry srv = serverList.next(true);

            InetSocketAddress runtimeTarget;
            byte[] ip = parseIpAddress(srv.host);
            if (ip != null) {
                InetAddress addr = InetAddress.getByAddress(ip);
                runtimeTarget = new InetSocketAddress(addr, srv.port + 1);
            } else
                runtimeTarget = new InetSocketAddress(srv.host, srv.port + 1);

            client.socket.connect(runtimeTarget, 8000);
            client.openStreams();
            client.socket.setSoTimeout(timeout);
            client.socket.setReceiveBufferSize(StorageUtils.bufferSize);
            String str = client.readString();

            serverList.updateList(str);

            result = sendCommand(client, command, request);
        } catch (SocketTimeoutException timeoutEx) {
            log(timeoutEx.toString());
            result = timeoutEx.toString();
            serverList.handleError(timeoutEx.toString());
        } catch (Exception e) {
            log(e.toString());
            result = e.toString();
            serverList.handleError(e.toString());
        }
        // Runs after both success and failure, so the socket is closed whenever one was created.
        if (client != null)
        try {
            client.socket.close();
        } catch (Exception e) {
            log("Socket: " + e.toString());
        }

        return result;
    }

    public ServerClient(MainActivity a) {
        this.activity = a;
    }
}
