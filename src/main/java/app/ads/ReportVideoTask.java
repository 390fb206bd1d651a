/*
 * Reports a video as bad to the server as ReportBadVideoYT. The message carries a fixed version
 * string, the user name, star count and country code, followed by the video, request and user ids
 * and the error text. The response command is then logged with the request id.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class ReportVideoTask implements Runnable {
    public final MainActivity activity;
    public final String videoId;
    public final String requestId;
    public final String userId;
    public final String errorMessage;

    public ReportVideoTask(MainActivity activity, String videoId, String requestId, String userId, String errorMessage) {
        this.activity = activity;
        this.videoId = videoId;
        this.requestId = requestId;
        this.userId = userId;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        try {
            String userName = activity.getUserName();
            // The star count is read from the MyStars setting as an int.
            int myStars = activity.getIntSetting("MyStars");
            // Fields joined by single spaces in this order, with a trailing space after the error.
            String message = "3.0.38" + " " + userName + " " +
                    myStars + " " + activity.getCountryCode(false) + " " +
                    videoId + " " + requestId + " " + userId + " " + errorMessage + " ";
            // A message over 5000 characters, usually because of a long error text, shows a
            // message box and sends nothing.
            if (message.length() > 5000) {
                MessageBox.showOk(activity.mainInstance.getString(R.string.cannot_accept_request));
                return;
            }
            ServerClient client = new ServerClient(activity.mainInstance);
            ServerClient.ServerResponse response = client.fetchAsync("ReportBadVideoYT",
                    message, false);
            // The response command is logged together with the request id.
            activity.logError(response.command + " " + requestId);
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
