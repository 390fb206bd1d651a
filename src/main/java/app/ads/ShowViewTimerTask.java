/*
 * A timer task that makes a view fully opaque by setting its alpha to 1. Timer threads must not
 * touch views, so the change is posted to the UI thread.
 */
package app.ads;

import android.view.View;

import com.beldetec.utbpromoter.MainActivity;

import java.util.TimerTask;

public class ShowViewTimerTask extends TimerTask {
    public final MainActivity activity;
    public final View view;

    public ShowViewTimerTask(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    view.setAlpha(1f);
                } catch (Exception ex) {
                    activity.logError(ex.toString());
                }
            }
        });
    }
}
