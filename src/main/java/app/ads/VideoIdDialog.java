/*
 * Asks for a video id or link in a dialog the user cannot cancel. The box is filled with
 * target.videoId and the soft keyboard is forced open. On OK the input is trimmed, and an empty
 * value or one containing a space is refused. Otherwise an id is taken from target.getVideoUrl()
 * through GetViewsFragment.getVideoId. It is accepted only if it has 1 to 19 characters and no
 * slash, which sets valid and done, hides the keyboard and closes the dialog. Cancel also stores
 * the trimmed text but sets valid to false. The keyboard calls go through target.activity, which
 * must be set before run.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.getviews.GetViewsFragment;

public class VideoIdDialog implements Runnable {
    public final VideoTarget target;
    public final MainActivity activity;

    public VideoIdDialog(VideoTarget target, MainActivity activity) {
        this.target = target;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.CustomAlertDialog);
            builder.setTitle("");
            final View dialogView = activity.getLayoutInflater().inflate(
                R.layout.dialog_video_id, null);
            ProgressBar progressBar = dialogView.findViewById(
                R.id.validation_progress_bar);
            progressBar.setVisibility(View.INVISIBLE);
            EditText editText = dialogView.findViewById(R.id.video_id_editbox);
            editText.setText(target.videoId);
            // Focus comes first, so the forced keyboard types into the video id box.
            editText.requestFocus();
            ((InputMethodManager) target.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
            builder.setView(dialogView);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            final TextView btnOk = dialogView.findViewById(R.id.btn_ok);
            TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText editText = dialogView.findViewById(R.id.video_id_editbox);
                    // The input is saved to target even when the checks below fail, so
                    // target.videoId always holds the last value typed.
                    target.videoId = editText.getText().toString();
                    target.videoId = target.videoId.trim();
                    final TextView validationResult = dialogView.findViewById(
                        R.id.validation_result);
                    validationResult.setVisibility(View.INVISIBLE);
                    // After trimming, only inner spaces are left to catch here, e.g. "abc def".
                    if (target.videoId.indexOf(" ") >= 0 || target.videoId.length() == 0) {
                        validationResult.setVisibility(View.VISIBLE);
                        validationResult.setText("Please type in your Video Id or Video Link.");
                    } else {
                        // getVideoUrl passes a link through and turns a bare id into a short link,
                        // so getVideoId gets a URL in both cases.
                        String videoId = GetViewsFragment.getVideoId(target.getVideoUrl());
                        // A slash, an empty result or 20 or more characters mean no plain id was
                        // found; an 11-character id passes.
                        if (videoId.indexOf("/") >= 0 ||
                                   videoId.length() <= 0 ||
                                   videoId.length() >=20) {
                            validationResult.setVisibility(View.VISIBLE);
                            validationResult.setText(
                                "Your Video Id or Video Link is in the wrong format please try aother one.");
                        } else {
                            target.valid = true;
                            target.done = true;
                            // The keyboard is hidden explicitly, because a forced keyboard stays
                            // open after the dialog closes.
                            IBinder ibinder = editText.getWindowToken();
                            InputMethodManager inputManager = (InputMethodManager) (target
                                .activity .getSystemService(Context.INPUT_METHOD_SERVICE));
                            inputManager.hideSoftInputFromWindow(ibinder, 0);
                            dialog.dismiss();
                        }
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        EditText editText = dialogView.findViewById(R.id.video_id_editbox);
                        target.videoId = editText.getText().toString();
                        target.videoId = target.videoId.trim();
                        // Cancel leaves valid false but still sets done, so the caller stops
                        // waiting.
                        target.valid = false;
                        target.done = true;
                        IBinder ibinder = editText.getWindowToken();
                        InputMethodManager inputManager = (InputMethodManager) (target
                            .activity .getSystemService(Context.INPUT_METHOD_SERVICE));
                        inputManager.hideSoftInputFromWindow(ibinder, 0);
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
