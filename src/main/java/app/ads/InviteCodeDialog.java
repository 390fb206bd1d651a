/*
 * Shows a dialog that the user cannot cancel, asking for an invite code, and checks the code on a
 * background thread. If accepted, it stores the code, grants the friend bonus in stars and marks
 * the shared InviteState as verified. The UI thread checks the input's form, turns OK off and
 * shows a progress bar. The background task calls checkFriendCode, where an empty result means
 * success and any other text is an error shown back in the dialog. The missing-code button also
 * sets verified and closes, so verified means the dialog is done, not that a bonus was granted.
 */
package app.ads;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

/**
 * Runnable so it can be posted to the UI thread; the caller watches state.verified to learn when
 * the dialog is finished.
 */
public class InviteCodeDialog implements Runnable {
    public final InviteState state;
    public final MainActivity activity;

    public InviteCodeDialog(InviteState state, MainActivity activity) {
        this.state = state;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.CustomAlertDialog);
            builder.setTitle("");
            final View dialogView = activity.getLayoutInflater().inflate(
                R.layout.dialog_inviting_friend_code, null);
            ProgressBar progressBar = dialogView.findViewById(
                R.id.validation_progress_bar);
            // The bar stays hidden until a check is running.
            progressBar.setVisibility(View.INVISIBLE);
            TextView textView = dialogView.findViewById(
                R.id.msg_description);
            textView.setText(
                "If you have an \"Invite a Frield\" code, type it in, and earn " +
                activity.getFriendBonus() + " Stars!");
            builder.setView(dialogView);
            // The dialog can't be cancelled, so it closes only through an accepted code or the
            // missing-code button.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            final TextView okButton = dialogView.findViewById(R.id.btn_code_ok);
            TextView missingButton = dialogView.findViewById(R.id.btn_code_missing);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText editText = dialogView.findViewById(R.id.video_id_editbox);
                    // The text is not trimmed, so a leading or trailing space also counts as a
                    // space below.
                    final String code = editText.getText().toString();
                    final TextView resultView = dialogView.findViewById(
                        R.id.validation_result);
                    resultView.setVisibility(View.INVISIBLE);
                    // A code with any space, or an empty code, is refused here without contacting
                    // the server.
                    if (code.indexOf(" ") >= 0 || code.length() == 0) {
                        resultView.setVisibility(View.VISIBLE);
                        resultView.setText("Please type in your invite code.");
                        activity.logError("Empty user name");
                    } else {
                        // OK stays disabled during the check so the same code is not sent twice at
                        // once; only a rejection or a failed check turns it back on.
                        okButton.setEnabled(false);
                        final ProgressBar bar = dialogView.findViewById(
                            R.id.validation_progress_bar);
                        bar.setVisibility(View.VISIBLE);
                        // The server check runs off the UI thread; the widgets it changes
                        // afterwards are reached through runOnUiThread.
                        activity.runInBackground("VerifyInvitingFriendCode", new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String result = activity.checkFriendCode(code);
                                    // An empty result means the code was accepted
                                    if (result.length() == 0) {
                                        // The accepted code is saved under AddingFriendName.
                                        activity.configStore.putValue("AddingFriendName", code);
                                        // The bonus is passed to addStars as its decimal string.
                                        activity.addStars("" + activity.getFriendBonus());
                                        // verified is set only after addStars returns, so a thread
                                        // watching it sees the stars already added.
                                        state.verified = true;
                                        dialog.dismiss();
                                    } else {
                                        final String errorResult = result;
                                        // The error text and widget changes are posted to the UI
                                        // thread, because this code runs in the background.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    resultView.setText(errorResult);
                                                    resultView.setVisibility(View.VISIBLE);
                                                    // After a rejection the user can edit the code and
                                                    // try again.
                                                    okButton.setEnabled(true);
                                                    bar.setVisibility(View.INVISIBLE);
                                                } catch (Exception ex2) {
                                                    activity.logError(ex2.toString());
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    activity.logError(ex.toString());
                                    // A failed check lets the user try the code again
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                okButton.setEnabled(true);
                                                bar.setVisibility(View.INVISIBLE);
                                            } catch (Exception ex2) {
                                                activity.logError(ex2.toString());
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
            missingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Skipping the code still ends the wait for whoever watches verified,
                        // though no stars are added.
                        state.verified = true;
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
