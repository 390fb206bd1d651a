package app.ui.me;

import d.o.q;
import d.o.x;

/**
 * Holds placeholder text for the me screen.
 */
public class MeViewModel extends x {

    public q<String> text;

    /**
     * Creates the text holder first, so text is never null after construction.
     */
    public MeViewModel() {
        text = new q<>();
        text.b("This is me fragment");
    }
}
