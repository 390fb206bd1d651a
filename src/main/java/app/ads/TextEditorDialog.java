/*
 * Shows a dialog that the user cannot cancel, with one edit box filled with initialText, and
 * writes the outcome into a shared EditResult. OK stores the typed text with accepted true. Cancel
 * stores an empty text with accepted false. Both set finished and close the dialog, so a caller
 * can poll finished to wait for the answer.
 */
package app.ads;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

public class TextEditorDialog implements Runnable {
    public final EditResult result;
    public final MainActivity activity;
    public final String initialText;
    public TextEditorDialog(EditResult result,MainActivity activity, String initialText) {
        this.result = result;
        this.activity = activity;
        this.initialText = initialText;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            final View dialogView = activity.getLayoutInflater().inflate(
                R.layout.dialog_editor, null);
            // Null listeners here; the click handlers are set on the buttons after show, once
            // getButton can return them, and each handler closes the dialog itself.
            builder.setPositiveButton(activity.getString(R.string.word_ok), null);
            builder.setNegativeButton(activity.getString(R.string.word_cancel), null);
            final EditText editText = dialogView.findViewById(R.id.edit_text);
            editText.setText(initialText);
            builder.setView(dialogView);
            // The dialog can't be cancelled, so finished is set only through OK or Cancel.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is taken as typed, without trimming.
                    result.text = editText.getText().toString();
                    result.finished = true;
                    result.accepted = true;
                    dialog.dismiss();
                }
            });
            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel clears the text, so callers get an empty string, not the edited one.
                    result.text = "";
                    result.finished = true;
                    result.accepted = false;
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
