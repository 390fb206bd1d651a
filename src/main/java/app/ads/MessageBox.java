/*
 * Shows blocking alert dialogs. A caller builds a MessageBox, and show hands the dialog to the UI
 * thread through buildDialog. It then polls every 200 ms until a button listener replaces
 * MB_ACTIVE in result with MB_OK or MB_CANCEL. The static helpers each create a fresh instance,
 * and showAsync moves that wait onto a new thread so its caller returns at once. Each instance
 * registers itself in pendingBoxes when constructed and is removed when show returns. A two-button
 * box can carry a checkbox whose ticked state is saved in activity.configStore; once saved, later
 * boxes with the same setting name answer MB_OK without appearing.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import java.util.concurrent.ConcurrentHashMap;

public class MessageBox {
    /**
     * MB_IDLE means no box is in progress and MB_ACTIVE means one is shown and awaited. The
     * positive button (OK or Yes) yields MB_OK, and the negative one (Cancel or No) yields
     * MB_CANCEL.
     */
    public static enum Result { MB_OK, MB_CANCEL, MB_ACTIVE, MB_IDLE };
    public static enum ButtonType { MBT_OK, MBT_OKCANCEL, MBT_YESNO, };

    /**
     * Bound to the positive button; writing MB_OK here is what ends the polling loop in show.
     */
    public DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            result = Result.MB_OK;
        }
    };

    /**
     * Static and dereferenced with no null check by show and buildDialog (sleeping, settings, UI
     * thread, logging), so it has to be assigned before the first box is shown.
     */
    public static MainActivity activity;
    /**
     * volatile because the button listeners write it on the UI thread while show reads it on the
     * waiting thread.
     */
    public volatile Result result = Result.MB_IDLE;
    /**
     * Mirrors the checkbox; reset to false each time a two-button dialog is built, and read by
     * show after the answer arrives.
     */
    public boolean saveOptionChecked = false;

    /**
     * Blocks until the box is answered and returns MB_OK or MB_CANCEL; plain text, no save
     * checkbox.
     */
    public static Result show(String string, ButtonType buttonType) {
        MessageBox messageBox = new MessageBox();
        return(messageBox.show(string, buttonType,false, "", false));
    }

    public static void showOk(String string) {
        MessageBox messageBox = new MessageBox();
        messageBox.show(string, ButtonType.MBT_OK, false, "", false);
    }

    /**
     * isHtml selects Html.fromHtml rendering; the box has the single OK button.
     */
    public static void showWithSaveOption(String string, boolean isHtml) {
        MessageBox messageBox = new MessageBox();
        messageBox.show(string, ButtonType.MBT_OK, false, "", isHtml);
    }

    public long createdAt = System.currentTimeMillis();
    /**
     * Keyed by the millisecond creation time; the constructor adds each instance and show removes
     * it before returning.
     */
    public static ConcurrentHashMap<Long, MessageBox> pendingBoxes = new ConcurrentHashMap<>();
    /**
     * Runs showOk on a new thread so the caller is not held while the box waits for its answer; an
     * exception there is logged, not thrown.
     */
    public static void showAsync(final String text) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageBox.showOk(text);
                } catch (Exception e) {
                    activity.logError(e.toString());
                }
            }
        });
        thread.start();
    }

    public MessageBox() {
        pendingBoxes.put(createdAt, this);
    }

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            result = Result.MB_CANCEL;
        }
    };

    public final Result show(String string, ButtonType buttonType, boolean showSaveOption, String saveSettingName, boolean isHtml) {
        // Wait for last messagebox to end
        while(result != Result.MB_IDLE) {
            activity.sleep(200);
        }
        result = Result.MB_ACTIVE;

        DialogInterface.OnClickListener okListener = this.okListener;
        DialogInterface.OnClickListener cancelListener = null;
        boolean dialogShowSaveOption = showSaveOption;
        String dialogSaveSettingName = saveSettingName;
        // Single-button boxes never offer the save checkbox and pass an empty setting name, so
        // buildDialog also skips the saved-answer shortcut for them.
        if(buttonType != ButtonType.MBT_OK) {
            cancelListener = this.cancelListener;
        }else{
            dialogShowSaveOption = false;
            dialogSaveSettingName = "";
        }

        buildDialog(string, buttonType, okListener, cancelListener, dialogShowSaveOption, dialogSaveSettingName, isHtml);

        // The do-while sleeps at least once; when buildDialog answered MB_OK from a saved setting,
        // the loop ends after that first 200 ms pause.
        do {
            activity.sleep(200);
        } while(result == Result.MB_ACTIVE);

        // A ticked checkbox stores True under the setting name, so later boxes with that name are
        // accepted by buildDialog without being shown.
        if(showSaveOption && saveSettingName.length() > 0 && saveOptionChecked) {
            activity.configStore.setSetting("MsgBoxSaveOption", saveSettingName, "True");
        }

        Result answer = result;
        // Reset so the instance can be shown again and the wait at the top of show passes.
        result = Result.MB_IDLE;

         // Remove from pending list
        MessageBox messageBox = pendingBoxes.get(createdAt);
        if(messageBox != null) {
            if(messageBox.result == Result.MB_ACTIVE) {
                messageBox.result = Result.MB_CANCEL;
            }
            pendingBoxes.remove(createdAt);
        }
        return(answer);
    }

    /**
     * Returns before the dialog exists; the dialog is created later on the UI thread and reports
     * back only through result, which the listeners and the catch block set.
     */
    public final void buildDialog(String string, ButtonType buttonType, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean showSaveOption, String saveSettingName, boolean isHtml) {
        // Answer saved earlier: accept without showing the dialog
        if(saveSettingName.length() > 0) {
            if(activity.configStore.setting("MsgBoxSaveOption", saveSettingName).equals("True")) {
                result = Result.MB_OK;
                return;
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);

                    dialogBuilder.setTitle("");
                    // The positive button always maps to MB_OK; only its label changes, Yes for
                    // MBT_YESNO and OK otherwise.
                    dialogBuilder.setPositiveButton(buttonType == ButtonType.MBT_YESNO ? "Yes" : "OK", okListener);
                    View rootView = activity.getLayoutInflater().inflate(R.layout.msgbox, null);
                    TextView textView = rootView.findViewById(R.id.msgbox_message);

                    CheckBox checkBox = rootView.findViewById(R.id.checkBox);
                    // HTML text is rendered with the legacy flags and its links made tappable; the
                    // =MORE= split applies only to plain text.
                    if(isHtml){
                        textView.setText(Html.fromHtml(string,Html.FROM_HTML_MODE_LEGACY));
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }else{
                        // Text after the first =MORE= goes to a second view, e.g.
                        // "Hi=MORE=Details" shows "Hi" with "\nDetails" in light gray under a
                        // read-more link. For "Hi=MORE=", split drops the trailing empty string
                        // and returns one element, so the whole text including the marker is
                        // shown; parts after a second marker are not shown.
                        String[] strings = string.split("=MORE=");
                         if(strings == null || strings.length < 2) {
                            textView.setText(string);
                        }else{
                            textView.setText(strings[0]);
                            final TextView readMoreView = rootView.findViewById(R.id.msgbox_read_more);
                            final String additionalText = strings[1];
                            final TextView additionalMessageView = rootView.findViewById(R.id.msgbox_message_additional_message);
                            additionalMessageView.setText("\n" + additionalText);
                            additionalMessageView.setVisibility(View.VISIBLE);
                            additionalMessageView.setTextColor(Color.LTGRAY);

                            readMoreView.setVisibility(View.VISIBLE);
                            readMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping read more hides the link, turns the extra text black
                                    // and drops its leading newline.
                                    readMoreView.setVisibility(View.GONE);

                                    additionalMessageView.setTextColor(Color.BLACK);
                                    additionalMessageView.setText(additionalText);
                                }
                            });
                        }
                    }

                    int checkBoxVisibility =  View.GONE;
                    // Only two-button boxes get a negative button and a live checkbox listener;
                    // the checkbox is visible only when the caller also asked for the save option.
                    if(buttonType == ButtonType.MBT_OKCANCEL || buttonType == ButtonType.MBT_YESNO) {
                        saveOptionChecked = false;
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                saveOptionChecked = b;
                            }
                        });
                        dialogBuilder.setNegativeButton(buttonType == ButtonType.MBT_YESNO ? "No" : "Cancel", cancelListener);
                        if(showSaveOption) {
                            checkBoxVisibility = View.VISIBLE;
                        }
                    }

                    checkBox.setVisibility(checkBoxVisibility);
                    dialogBuilder.setView(rootView);
                    // Back and outside taps cannot close the box, so the answer arrives only
                    // through a button listener; a dismissal without one would leave result at
                    // MB_ACTIVE and keep show polling.
                    dialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();

                    // Set text color and size of the dialog buttons
                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextColor(Color.BLUE);
                    positiveButton.setTextSize(18);

                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(Color.BLUE);
                    negativeButton.setTextSize(18);
                }catch (Exception e) {
                    activity.logError(e.toString());
                    // A box that could not be shown counts as cancelled, so the wait in show ends
                    result = Result.MB_CANCEL;
                }
            }
        });
    }
}
