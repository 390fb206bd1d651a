/*
 * Writes one message through MainActivity.writeLog even while logging is off. It sets the static
 * logEnabled flag for that call and then restores the earlier value. Errors are only printed to
 * standard output, not sent to logError.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;

public class WriteLogTask implements Runnable {
    public final MainActivity activity;
    public final String message;

    public WriteLogTask(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Force logging on for this message, then restore the previous setting
            boolean oldValue = MainActivity.logEnabled;
            MainActivity.logEnabled = true;
            MainActivity.writeLog(activity.mainInstance, message);
            MainActivity.logEnabled = oldValue;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
