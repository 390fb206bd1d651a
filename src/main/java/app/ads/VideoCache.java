package app.ads;

import com.beldetec.utbpromoter.MainActivity;

/**
 * Video titles by video id, kept in their own settings file.
 */
public class VideoCache {
    public final ConfigStore titles;

    public VideoCache(MainActivity activity) {
        titles = new ConfigStore(activity, "titles.txt");
    }

    public void saveTitle(String videoId, String title) {
        titles.putValue(videoId, title);
    }

    /** The stored title, or the id itself when none is known. */
    public String getTitle(String videoId) {
        String title = titles.getString(videoId);
        return title.length() == 0 ? videoId : title;
    }
}
