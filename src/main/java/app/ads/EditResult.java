/*
 * Shared result of a text editor dialog, polled through finished.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;

public class EditResult {
    public MainActivity activity;
    public String text = "";
    public boolean accepted = true;
    public boolean finished = false;
}
