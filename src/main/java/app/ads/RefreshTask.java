/*
 * Calls getUserName only for what that call does and ignores the returned name. Any exception goes
 * to logError.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;

public class RefreshTask implements Runnable {
    public final MainActivity activity;

    public RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.getUserName();
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
