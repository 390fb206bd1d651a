/*
 * Shows a five-star rating dialog and blocks the calling thread until the user picks a star or
 * cancels. show returns at once if configStore already holds RateUsDone as True; otherwise it
 * builds the dialog on the UI thread and polls rated every 200 ms. Stars one to four share one
 * listener and star five has its own. Both listeners set rated, dismiss the dialog, store
 * RateUsDone and start a RateUsLogger in the background with the matching high or low flag.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class RateUsDialog {
    /**
     * Set by either star listener or by cancelling; ends the wait at the end of show.
     */
    public boolean rated = false;
    public MainActivity activity = null;
    public AlertDialog dialog = null;

    public View.OnClickListener fiveStarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                rated = true;
                dialog.dismiss();
                // Only the five-star path calls openPlayStore, and its logger is told the rating
                // was high.
                activity.openPlayStore();
                activity.configStore.putValue("RateUsDone", "True");
                activity.runInBackground("Loading", new RateUsLogger(RateUsDialog.this,true));
            }catch(Exception e){
                activity.logError(e.toString());
            }
        }
    };

    public View.OnClickListener lowStarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                rated = true;
                dialog.dismiss();
                // showAsync rather than showOk: this listener runs on the UI thread, and showOk
                // does not return until its box is answered.
                MessageBox.showAsync("Thank you very much for your rating.");
                activity.configStore.putValue("RateUsDone", "True");

                activity.runInBackground("Loading", new RateUsLogger(RateUsDialog.this,false));
            }catch(Exception e){
                activity.logError(e.toString());
            }
        }
    };

    public void show(final MainActivity activity) {
        try {
            this.activity = activity;
            // Cleared before the RateUsDone check so a reused object waits again for a new answer.
            rated = false;

            if (activity.configStore.getString("RateUsDone").equals("True")) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                        dialogBuilder.setTitle("");

                        View rootView;
                        rootView = activity.getLayoutInflater().inflate(R.layout.rate_us_dialog, null);
                        ImageView imageView = rootView.findViewById(R.id.star_1);
                        imageView.setOnClickListener(lowStarListener);

                        imageView = rootView.findViewById(R.id.star_2);
                        imageView.setOnClickListener(lowStarListener);

                        imageView = rootView.findViewById(R.id.star_3);
                        imageView.setOnClickListener(lowStarListener);

                        imageView = rootView.findViewById(R.id.star_4);
                        imageView.setOnClickListener(lowStarListener);

                        imageView = rootView.findViewById(R.id.star_5);
                        imageView.setOnClickListener(fiveStarListener);

                        dialogBuilder.setView(rootView);
                        dialog = dialogBuilder.create();
                        dialog.show();
                        // The dialog stays cancelable, so a back press or outside tap lands here.
                        // That ends the wait but stores nothing, so a later show call displays the
                        // dialog again.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                rated = true;
                                RateUsDialog.this.dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        activity.logError(e.toString());
                    }
                }
            });

            while (!rated) {
                activity.sleep(200);
            }
        } catch (Exception e) {
            activity.logError(e.toString());
        }
    }
}
