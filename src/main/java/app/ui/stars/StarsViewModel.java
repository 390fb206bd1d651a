package app.ui.stars;

import d.o.q;
import d.o.x;

/**
 * Holds placeholder text for the stars screen.
 */
public class StarsViewModel extends x {

    public q<String> text;

    /**
     * Creates the text holder first, so text is never null after construction.
     */
    public StarsViewModel() {
        text = new q<>();
        text.b("This is stars fragment");
    }
}
