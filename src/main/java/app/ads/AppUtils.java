/*
 * Provides static helpers for fetching text and images over the network and for formatting
 * strings. fetchText runs the download on a new thread and makes the caller poll shared volatile
 * fields until that thread finishes, so it blocks like a plain call. substringBetween and
 * formatCount are plain string helpers.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldetec.utbpromoter.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class AppUtils {
    public static MainActivity currentActivity;
    /**
     * Shared by every fetchText call. Synchronizing on the class keeps one fetch using these
     * fields at a time, and volatile makes the worker's writes visible to the polling caller.
     */
    public static volatile boolean fetchDone = false;
    public static volatile String fetchResult = "";
    public static volatile String fetchError = "";

    public synchronized static String fetchTextNoThrow(final String url) throws Exception {
        return fetchText(url, false, false);
    }


    public synchronized static String fetchText(final String url, final boolean throwException, final boolean triggerNewsMonitor) throws Exception {
        fetchDone = false;
        fetchResult = "";
        fetchError = "";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // fetchResult or fetchError is written before fetchDone becomes true, so once
                    // the caller sees fetchDone, the matching value is visible too.
                    fetchResult = StorageUtils.fetchText(url, triggerNewsMonitor);
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchError = e.toString();
                }
                fetchDone = true;
            }
        });
        thread.start();

        // We will now wait for the call to be done
        while(!fetchDone){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // When throwException is false, a failed fetch produces an empty result.
        if(fetchError.length()>0 && throwException) {
            throw new Exception(fetchError);
        }
        return fetchResult;
    }

    public static Bitmap downloadBitmap(String url) throws Exception {
        HttpURLConnection connection = null;

        connection = (HttpURLConnection) new URL(url).openConnection();

        // Only the connect timeout is set. decodeStream returns null when the data is not an
        // image. The stream is closed first, then finally disconnects.
        connection.setConnectTimeout(5000);
        connection.setDoInput(true);
        connection.connect();
        try (InputStream input = connection.getInputStream()) {
            return BitmapFactory.decodeStream(input);
        } finally {
            connection.disconnect();
        }
    }

    public static String substringBetween(String root, String from, String to) {
        // lastIndexOf picks the last occurrence of from. For example, root "a[1]b[2]" with from
        // "[" and to "]" gives "2", and a missing from gives "".
        int fromPos = root.lastIndexOf(from);
        if (fromPos < 0) return "";
        fromPos = fromPos + from.length();
        return root.substring(fromPos, root.indexOf(to, fromPos));
    }

    public static String formatCount(long count) {
        if (count <= 999) return String.valueOf(count);
        final String[] units = new String[] { "", "K", "M", "B", "P" };
        // For 1500, digitGroups is 1 and the result is "1.5K". For 2,000,000, digitGroups is 2 and
        // the result is "2M". Values of 999 and below are returned unchanged.
        int digitGroups = (int) (Math.log10(count) / Math.log10(1000));
        return new DecimalFormat("#,##0.#").format(count / Math.pow(1000, digitGroups)) + units[digitGroups];
    }
}
