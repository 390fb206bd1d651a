package app.getviews;

import d.o.q;
import d.o.x;

public class FollowersViewModel extends x {
    public q<String> text;

    /**
     * Sets the fixed text through b once, when the object is built.
     */
    public FollowersViewModel() {
        text = new q<>();
        text.b("This is followers fragment");
    }
}
