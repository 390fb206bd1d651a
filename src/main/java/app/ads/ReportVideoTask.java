package app.ads;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class ReportVideoTask implements Runnable {
    public final MainActivity activity;
    public final String name;
    public final String videoId;
    public final String reason;
    public final String details;

    public ReportVideoTask(MainActivity activity, String name, String videoId, String reason, String details) {
        this.activity = activity;
        this.name = name;
        this.videoId = videoId;
        this.reason = reason;
        this.details = details;
    }

    @Override
    public void run() {
        try {
            String userName = activity.getUserName();
            int myStars = activity.getIntSetting("MyStars");
            // Fields joined by single spaces in this order, with a trailing space after details.
            String message = "3.0.38" + " " + userName + " " +
                    myStars + " " + activity.getCountryCode(false) + " " +
                    name + " " + videoId + " " + reason + " " + details + " ";
            // Past 5000 characters the user is shown a message and nothing is sent.
            if (message.length() > 5000) {
                MessageBox.showOk(activity.mainInstance.getString(R.string.cannot_accept_request));
                return;
            }
            ServerClient client = new ServerClient(activity.mainInstance);
            ServerClient.ServerResponse response = client.fetchAsync("ReportBadVideoYT",
                    message, false);
            // The response command is logged together with the video id.
            activity.logError(response.command + " " + videoId);
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
