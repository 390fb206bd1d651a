/*
 * Appends text to the activity's on-screen log and echoes it to standard output. When the log
 * grows past 10,240 characters it is trimmed. It then posts a step to the UI thread that scrolls
 * the log view to its last line. run writes activity.label and activity.logView directly, so a
 * missing log view ends it after the console echo.
 */
package app.ads;

import android.text.method.ScrollingMovementMethod;

import com.beldetec.utbpromoter.MainActivity;

public class AppendLogTask implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final boolean newline;

    public AppendLogTask(MainActivity activity, String text, boolean newline) {
        this.activity = activity;
        this.text = text;
        this.newline = newline;
    }

    @Override
    public void run() {
        try {
            // A false newline lets callers build one log line from several appends.
            String output = text + (newline ? "\n" : "");
            System.out.println(output);
            if (activity.logView == null)
                return;
            // getText returns a CharSequence, and the string concatenation turns it into a String.
            String logText = activity.logView.getText() + output;
            // Drop the older half once the log grows too long
            int maxLen = 1024 * 10;
            // With maxLen 10240, a 10,300-character log keeps characters from index 5120 on, so
            // 5,180 remain.
            if (logText.length() > maxLen)
                logText = logText.substring(maxLen / 2);
            // The trimmed text is also kept in activity.label, so it matches what the view shows.
            activity.label = logText;
            activity.logView.setText(logText);
            
            // A null layout means the view has not been laid out yet, so there is no text height
            // to scroll by.
            if (activity.logView.getLayout() == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Text shorter than the view already fits and needs no scrolling.
                        if (activity.logView.getLayout().getHeight() < activity.logView.getHeight())
                            return;
                        activity.logView.setMovementMethod(new ScrollingMovementMethod());
                        // Scrolling by text height minus view height puts the last line at the
                        // bottom edge, e.g. 900 px of text in a 600 px view scrolls by 300 px.
                        int scrollAmount = activity.logView.getLayout().getHeight() - activity.logView.getHeight();
                        activity.logView.scrollTo(0, scrollAmount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
