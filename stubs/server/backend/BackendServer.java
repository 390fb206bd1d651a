/*
 * Stand-in for the app's backend server (the real one cannot be had): a small working
 * replacement, in memory, speaking the protocol of app.ads.StorageUtils.SocketClient and
 * ServerClient. Start it with the port of its server-list entry; it listens on that port + 1:
 *
 *     java stubs/server/backend/BackendServer.java 7000 [Setting=value ...]
 */
package backend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    public static final String FIELD_SEPARATOR = "\n\n\n\n";
    public static final String PART_SEPARATOR = "\n\n\n";

    /** A user's request for views of a video. */
    public static class ViewRequest {
        public long id;
        public String user;
        public int kind;
        public int currentViews;
        public int neededViews;
        public int givenViews;
        public String videoId;
        public String country;
        public int seconds;
        public boolean reported;
        public final HashSet<String> viewers = new HashSet<>();
        /** The users it was handed to: the app keeps them queued, so they get it once. */
        public final HashSet<String> servedTo = new HashSet<>();
    }

    /** Sent to the clients after OK on logs and new requests, each ended by a comma. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final List<ViewRequest> requests = new ArrayList<>();
    public final HashSet<String> users = new HashSet<>();
    public final Map<String, Integer> pendingStars = new HashMap<>();
    public final List<String> log = new ArrayList<>();
    public final String configId = "yt1";
    public final ServerSocket serverSocket;
    public String serverList;
    public long nextId = 1;

    /** Listens on port + 1 (any free port for 0) and lists itself as the entry port. */
    public BackendServer(int port) throws IOException {
        serverSocket = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1"));
        serverList = "127.0.0.1:" + (serverSocket.getLocalPort() - 1) + ":" + configId + ":ww";
        settings.put("TPPA", "10");
        settings.put("RewardedVideoAdDef", "5#1");
        settings.put("RewardedVideoForAutoPlay", "4");
        settings.put("RewardedVideoGapSeconds", "600");
        settings.put("BonusForAddedFriendYouTube", "30");
        settings.put("AdCycle", "0");
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 7000);
        for (int i = 1; i < args.length; i++)
            server.settings.put(args[i].split("=", 2)[0], args[i].split("=", 2)[1]);
        System.out.println("Backend stand-in listening on " + server.serverSocket.getLocalPort() + ", list: " + server.serverList);
        server.serve();
    }

    public void start() {
        Thread thread = new Thread(this::serve, "BackendServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> talk(socket), "BackendConnection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** One connection: the server list first, then a command and its request, then the reply. */
    public void talk(Socket socket) {
        try (Socket s = socket) {
            DataInputStream input = new DataInputStream(s.getInputStream());
            DataOutputStream output = new DataOutputStream(s.getOutputStream());
            write(output, serverList);
            String command = read(input);
            String request = read(input);
            String reply = handle(command, request);
            System.out.println(command + " [" + request + "] -> " + reply.replace("\n", "|"));
            write(output, reply);
        } catch (IOException e) {
            // the client went away
        }
    }

    public static String read(DataInputStream input) throws IOException {
        byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void write(DataOutputStream output, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        output.writeInt(bytes.length);
        output.write(bytes);
        output.flush();
    }

    /** The user a request comes from: its first word with an @, a leading @ left out. */
    public static String userOf(String request) {
        for (String word : request.split(" ")) {
            if (word.contains("@"))
                return word.startsWith("@") ? word.substring(1) : word;
        }
        return "";
    }

    public synchronized String handle(String command, String request) {
        String[] fields = request.split(" ");
        String user = userOf(request);
        if (user.length() > 0)
            users.add(user);
        try {
            switch (command) {
                case "ServerIsAlive":
                    return "OK";
                case "LogSocialDataYT":
                    log.add(request);
                    return reply(user, settingsText());
                case "AddSocialRequestYT": {
                    ViewRequest r = new ViewRequest();
                    r.id = nextId++;
                    r.user = fields[1];
                    r.kind = Integer.parseInt(fields[2]);
                    r.currentViews = Integer.parseInt(fields[4]);
                    r.neededViews = Integer.parseInt(fields[5]);
                    r.videoId = fields[6];
                    r.country = fields[7];
                    r.seconds = Integer.parseInt(fields[8]);
                    if (r.neededViews <= 0 || r.seconds <= 0)
                        return "InvalidInput";
                    requests.add(r);
                    return reply(user, settingsText());
                }
                case "FetchSocialRequestsYT": {
                    int count = Integer.parseInt(fields[3]);
                    StringBuilder lines = new StringBuilder();
                    for (ViewRequest r : requests) {
                        if (count > 0 && !r.user.equals(user) && !r.reported && r.givenViews < r.neededViews && !r.viewers.contains(user) && !r.servedTo.contains(user)) {
                            lines.append(lines.length() > 0 ? "\n" : "").append(line(r));
                            r.servedTo.add(user);
                            count--;
                        }
                    }
                    return reply(user, lines.toString());
                }
                case "FetchUserRequestsYT": {
                    StringBuilder lines = new StringBuilder();
                    for (ViewRequest r : requests) {
                        if (r.user.equals(user))
                            lines.append(lines.length() > 0 ? "\n" : "").append(line(r));
                    }
                    return reply(user, lines.toString());
                }
                case "SocialRequestIncrementGivenYT": {
                    ViewRequest r = find(Long.parseLong(fields[4]));
                    if (r == null)
                        return "InvalidInput";
                    r.givenViews++;
                    r.viewers.add(user);
                    return reply(user, "");
                }
                case "ReportBadVideoYT": {
                    ViewRequest r = find(Long.parseLong(fields[5]));
                    log.add("Report " + request);
                    if (r != null)
                        r.reported = true;
                    return reply(user, "");
                }
                case "DoesSocialUserExistYT":
                    return reply(user, users.contains(fields[2]) && !fields[2].equals(user) ? "True" : "False");
                case "GiveSocialBonusForAddingFriendYT":
                    // The friend's code is the short name of a mail account
                    pendingStars.merge(fields[2].contains("@") ? fields[2] : fields[2] + "@gmail.com", Integer.parseInt(settings.get("BonusForAddedFriendYouTube")), Integer::sum);
                    return reply(user, "");
                default:
                    return "InvalidInput";
            }
        } catch (RuntimeException e) {
            return "InvalidInput";
        }
    }

    /** OK, or AddStars when Stars wait for the user, with the argument. */
    public String reply(String user, String argument) {
        Integer stars = pendingStars.remove(user);
        String command = stars == null ? "OK" : "AddStars" + PART_SEPARATOR + stars;
        return command + FIELD_SEPARATOR + argument;
    }

    public String settingsText() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> setting : settings.entrySet())
            text.append(setting.getKey()).append("=").append(setting.getValue()).append(",");
        return text.toString();
    }

    /** id key author kind views needed videoId seconds given, as the client's queue reads it. */
    public String line(ViewRequest r) {
        return r.id + " " + configId + " " + r.user + " " + r.kind + " " + r.currentViews + " " + r.neededViews + " "
                + r.videoId + " " + r.seconds + " " + r.givenViews;
    }

    public ViewRequest find(long id) {
        for (ViewRequest r : requests) {
            if (r.id == id)
                return r;
        }
        return null;
    }
}
