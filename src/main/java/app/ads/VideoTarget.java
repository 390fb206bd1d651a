/*
 * Shared state between VideoIdDialog and its caller: the text entered plus the done and valid
 * flags.
 */
package app.ads;

import com.beldetec.utbpromoter.MainActivity;

public class VideoTarget {
    public boolean done = false;
    public String videoId = "";
    public boolean valid = false;
    public MainActivity activity = null;
    public VideoTarget(String videoId) {
        this.videoId = videoId;
    }
    public String getVideoUrl() {
        // A slash after the first character marks a full link that is returned as is; otherwise a
        // short video link is built from the id.
        if (videoId.indexOf("/") > 0)
            return videoId;
        return "http://youtu.be/" + videoId;
    }
}
