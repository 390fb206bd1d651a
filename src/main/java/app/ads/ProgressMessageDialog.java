/*
 * Shows a progress dialog that the user cannot cancel, with an optional HTML message. A background
 * loop closes it once activity.processingRequest turns false or about 30 seconds have passed. The
 * loop gets the dialog by closure, so only this task ever dismisses it.
 */
package app.ads;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class ProgressMessageDialog implements Runnable {
    public final MainActivity activity;
    public final String message;

    public ProgressMessageDialog(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            final View dialogView = activity.getLayoutInflater().inflate(
                R.layout.msg_progress, null);
            TextView messageLabel = dialogView.findViewById(
                R.id.msgprogress_message);
            // An empty message keeps the layout's own text; otherwise the message is shown with
            // HTML tags applied, in legacy mode.
            if (message.length() > 0)
                messageLabel.setText(Html.fromHtml(
                    message, Html.FROM_HTML_MODE_LEGACY));
            builder.setView(dialogView);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The wait loop runs in the background so that it does not block the UI thread.
            activity.runInBackground("MsgProgressWaitLoop", new Runnable() {
                @Override
                public void run() {
                    try {
                        // Wait at most 60 half-second steps for the request to finish
                        int index = 0;
                        // index++ < 60 allows at most 60 sleeps of 500 ms, about 30 s. If
                        // processingRequest is already false, the dialog closes at once.
                        while (activity.processingRequest && index++ < 60) {
                            activity.sleep(500);
                        }
                        // Dismissed either way, whether the request finished or the time limit ran
                        // out.
                        dialog.dismiss();
                    } catch (Exception ex) {
                        activity.logError(ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
