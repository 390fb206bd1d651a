package app.ui.videos;

import d.o.q;
import d.o.x;

/**
 * Holds placeholder text for the likes screen.
 */
public class LikesViewModel extends x {

    public q<String> text;

    /**
     * Creates the text holder first, so text is never null after construction.
     */
    public LikesViewModel() {
        text = new q<>();
        text.b("This is likes fragment");
    }
}
