/*
 * Sends one increment request for a request id to the server, holding configLock so that runs take
 * place one at a time. A repeat of the last request id within 20 seconds is refused and logged.
 * Otherwise the id and the time are recorded in static MainActivity fields and a space-separated
 * message is built. Unless premium mode is on, the message is sent as
 * SocialRequestIncrementGivenYT and the response command is logged.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class IncrementRequestTask implements Runnable {
    public final MainActivity activity;
    public final long requestId;

    public IncrementRequestTask(MainActivity activity, long requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            synchronized (activity.configLock) {
                long now = System.currentTimeMillis();
                // Skip a repeat of the same request within 20 seconds
                if (now - MainActivity.startTime < 1000 * 20 &&
                        requestId == MainActivity.lastRequestId) {
                    activity.logError(
                            "Sending req " + requestId + " to increment twice - abort");
                    return;
                }
                // These are recorded before sending, so even a refused or failed send blocks the
                // same id for the next 20 seconds.
                MainActivity.startTime = now;
                MainActivity.lastRequestId = requestId;
                String userName = activity.getUserName();
                int myStars = activity.getIntSetting("MyStars");
                // Fields in order: a fixed version string, user name, star count, country code and
                // request id, joined by single spaces.
                String message = "3.0.38" + " " + userName + " " +
                        myStars + " " + activity.getCountryCode(false) + " " +
                        requestId;
                // A message over 255 characters, e.g. from a very long user name, shows a message
                // box and sends nothing.
                if (message.length() > 255) {
                    MessageBox.showOk(activity.mainInstance.getString(R.string.cannot_accept_request));
                    return;
                }
                if (!MainActivity.premiumMode) {
                    ServerClient client = new ServerClient(activity.mainInstance);
                    ServerClient.ServerResponse response = client.fetchAsync(
                            "SocialRequestIncrementGivenYT", message, false);
                    activity.logError(response.command);
                }
            }
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
