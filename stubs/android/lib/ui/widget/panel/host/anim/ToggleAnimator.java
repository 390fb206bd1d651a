/* Stand-in for the panel host's toggle animator (its library is not served): animates a value between 0 and 1. */
package lib.ui.widget.panel.host.anim;

import android.animation.ValueAnimator;

public class ToggleAnimator {
    public float value = 0f;
    public boolean expanded = false;
    public ValueAnimator animator;

    /** Animates the value to target; expanded tells which end it is heading for. */
    public void animateTo(float target) {
        if (animator != null)
            animator.cancel();
        expanded = target >= 1f;
        animator = ValueAnimator.ofFloat(value, target);
        animator.addUpdateListener(a -> value = (float) a.getAnimatedValue());
        animator.start();
    }
}
