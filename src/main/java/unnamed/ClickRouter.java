/*
 * Dispatches a view click by an integer kind fixed at construction. Kind 0 flips the host's toggle
 * animation, and kind 1 opens or closes its controller. Kinds 2 and 3 forward the click to the
 * host's label or icon listener.
 */
package unnamed;

import android.view.View;

import lib.ui.widget.panel.host.ClickHost;
import lib.ui.widget.panel.host.anim.ToggleAnimator;

/** Routes a click to one of several actions on the target, chosen by kind. */
public final class ClickRouter implements View.OnClickListener {
    public final int kind;
    /**
     * Cast to ClickHost in every case branch.
     */
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ToggleAnimator animator = ((ClickHost) target).toggleAnimator;
                // Animates toward the opposite end: it targets 0.0 when expanded and 1.0
                // otherwise.
                animator.animateTo(animator.expanded ? 0.0f : 1.0f);
                break;
            }
            case 1: {
                ClickHost host = (ClickHost) target;
                if (host.isOpen) {
                    host.controller.close();
                } else {
                    host.controller.open();
                }
                break;
            }
            case 2: {
                ClickHost host = (ClickHost) target;
                // Passes the host's label view, not the clicked view v, so the listener receives
                // the label as its source.
                host.labelClickListener.onClick(host.labelView);
                break;
            }
            case 3: {
                ClickHost host = (ClickHost) target;
                host.iconClickListener.onClick(host.iconView);
                break;
            }
            default:
                // Throwing a null reference raises a NullPointerException for any kind outside 0
                // to 3.
                throw null;
        }
    }
}
