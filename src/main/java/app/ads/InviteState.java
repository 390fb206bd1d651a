/*
 * Shared flag set once the invite code dialog is finished.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;

public class InviteState {
    public MainActivity activity;
    public boolean verified = false;
}
