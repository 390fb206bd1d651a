/*
 * Static helpers plus three inner classes for the backend. fetchText reads a whole HTTP response
 * as UTF-8, and the thumbnail helpers write PNG files under the external files folder. ServerList
 * parses the comma list into ServerEntry objects and keeps the one in use; it moves to the next
 * entry only after handleError marks a failure and next is called with failover. SocketClient
 * frames each string as a four-byte length followed by its bytes. The inner classes are not
 * static, so each needs a StorageUtils instance, as in new StorageUtils().new ServerList().
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

public class StorageUtils {
    public static MainActivity activity;
    /**
     * This is the read chunk size, 64 KiB; it does not limit the size of the response.
     */
    public static int bufferSize = 64 * 1024;

    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append(chars.charAt(random.nextInt(chars.length())));
        return text.toString();
    }

    /** HTTP GET of a text page. */
    public static String fetchText(String url, boolean triggerNewsMonitor) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            int n;
            // The loop stops at the end of the stream, where read returns -1.
            while ((n = input.read(buffer)) > 0)
                text.write(buffer, 0, n);
            // The bytes are decoded only after the whole body has arrived, so a multi-byte
            // character split across two reads stays intact.
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The thumbnail cache folder, ending with a separator. */
    public static String thumbsDir(Context context) {
        return new File(context.getApplicationContext().getExternalFilesDir(null), "thumbs").getAbsolutePath() + File.separator;
    }

    public static String thumbFileName(String path) {
        // Only the last part of the path is kept, so "/a/b/clip.mp4" becomes "clip.mp4.png".
        return new File(path).getName() + ".png";
    }

    public static void saveThumbnail(String path, Bitmap bitmap, Context context) throws IOException {
        // A null bitmap writes nothing and creates no folder.
        if (bitmap == null)
            return;
        // The result of mkdirs is ignored; if the folder is missing, the open below throws
        // instead.
        new File(thumbsDir(context)).mkdirs();
        try (FileOutputStream output = new FileOutputStream(thumbsDir(context) + thumbFileName(path))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }

    public class ServerEntry {
        public String host;
        public int port;
        public String configId;
        public String country;

        public ServerEntry(String host, int port, String configId, String country) {
            this.host = host;
            this.port = port;
            this.configId = configId;
            this.country = country;
        }
    }

    /**
     * The backend servers, written "host:port:configId:country" and separated by commas. Every
     * server sends the list on each connection; after an error the next entry is used.
     */
    public class ServerList {
        public String rawList = "";
        public String servers = "";
        public ArrayList<ServerEntry> entries = new ArrayList<>();
        public int index = 0;
        /**
         * handleError sets this flag and next clears it, so it marks a failure of the entry in use
         * since the last call to next.
         */
        public boolean failed = false;

        public ArrayList<ServerEntry> parse(String list) {
            ArrayList<ServerEntry> result = new ArrayList<>();
            for (String item : list.trim().split(",")) {
                String[] fields = item.trim().split(":");
                try {
                    // An item is kept only when it has exactly four colon-separated fields and a
                    // numeric port: "h:80:c:US" gives host h and port 80, while "h:x:c:US" or
                    // "h:80:c" is skipped.
                    if (fields.length == 4)
                        result.add(new ServerEntry(fields[0], Integer.parseInt(fields[1]), fields[2], fields[3]));
                } catch (NumberFormatException e) {}
            }
            return result;
        }

        /** Starts over from the first entry of list; an empty list means the server_list setting. */
        public synchronized void load(String list) {
            rawList = list;
            // This fallback reads a string resource through the static activity, so activity must
            // be set before the first empty load.
            if (list.length() == 0)
                list = activity.getString(R.string.server_list);
            entries = parse(list);
            // servers holds the list that was actually parsed, while rawList keeps the caller's
            // text, so a reload from an empty rawList goes back to the resource.
            servers = list;
            index = 0;
            failed = false;
        }

        /** A list that holds no server is ignored; the server in use is kept when it is listed. */
        public synchronized void updateList(String list) {
            ArrayList<ServerEntry> parsed = parse(list);
            if (parsed.size() == 0)
                return;
            // Servers are matched on host and port only, so a kept server may have a new config id
            // or country. With no match, or no earlier entries, index 0 is used. failed is left as
            // it was.
            ServerEntry used = entries.size() > 0 ? current() : null;
            index = 0;
            // If the same host and port appear more than once, the last match wins.
            for (int i = 0; used != null && i < parsed.size(); i++) {
                if (parsed.get(i).host.equals(used.host) && parsed.get(i).port == used.port)
                    index = i;
            }
            entries = parsed;
            rawList = list;
            servers = list;
        }

        public synchronized ServerEntry current() {
            if (entries.size() == 0)
                load(rawList);
            return entries.get(index);
        }

        /** The server to connect to: with failover, the one after a server that failed. */
        public synchronized ServerEntry next(boolean failover) {
            if (entries.size() == 0)
                load(rawList);
            if (failover && failed)
                index = (index + 1) % entries.size();
            // The flag is cleared on every call, so one error advances at most one entry, and a
            // call without failover drops the error.
            failed = false;
            return entries.get(index);
        }

        public synchronized void handleError(String error) {
            // The error text is not used; only the flag matters.
            failed = true;
        }
    }

    /** Strings on a socket, each sent as its UTF-8 length and bytes. */
    public class SocketClient {
        public final Socket socket;
        public DataInputStream input;
        public DataOutputStream output;

        public SocketClient(Socket socket) {
            this.socket = socket;
        }

        public void openStreams() throws IOException {
            input = new DataInputStream(socket.getInputStream());
            // openStreams must run before writeString or readString, which use these fields.
            output = new DataOutputStream(socket.getOutputStream());
        }

        public void writeString(String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The length is big-endian and counts bytes, not characters: "hé" is sent as 00 00 00
            // 03 followed by its 3 UTF-8 bytes.
            output.writeInt(bytes.length);
            output.write(bytes);
            // Each string is flushed at once, so the peer can read it without waiting for more
            // writes.
            output.flush();
        }

        public String readString() throws IOException {
            // The length read from the peer sizes the buffer; readFully blocks until every byte
            // arrives, or throws EOFException if the stream ends first.
            byte[] bytes = new byte[input.readInt()];
            input.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
