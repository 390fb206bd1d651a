/* Stand-in for the panel host that unnamed.ClickRouter drives (its library is not served): the members it uses. */
package lib.ui.widget.panel.host;

import android.view.View;

import lib.ui.widget.panel.host.anim.ToggleAnimator;

public class ClickHost {
    public ToggleAnimator toggleAnimator = new ToggleAnimator();
    public boolean isOpen = false;
    public Controller controller;
    public View labelView;
    public View iconView;
    public View.OnClickListener labelClickListener;
    public View.OnClickListener iconClickListener;

    public interface Controller {
        void open();

        void close();
    }
}
