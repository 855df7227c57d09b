package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); the credential
 * server's users: passphrases from {@code <dataDir>/users} (lines "user passphrase", '#' starts a
 * comment), each user's pshr folder, and the proxies and credentials that sign-on issues (kept in
 * memory while the server runs).
 */
public class Users {

    /** Hours a proxy lasts when issued. */
    public static final int PROXY_HOURS = 168;
    private static Map<String, Long> proxies = new HashMap<>();
    private static Map<String, String> credentials = new HashMap<>();
    private static Map<String, String> others = new HashMap<>();

    static synchronized void reset() {
        proxies.clear();
        credentials.clear();
        others.clear();
    }

    /** The users file's entries, in order, as {user, passphrase}. */
    private static List<String[]> list() throws IOException {
        List<String[]> l = new ArrayList<>();
        for (String s : Files.readAllLines(new File(StandInServer.dataDir, "users").toPath())) {
            s = s.trim();
            if (!s.isEmpty() && !s.startsWith("#")) l.add(s.split("\\s+", 2));
        }
        return l;
    }

    /** The user's passphrase, null for a user not in the file. */
    public static String passphrase(String user) throws IOException {
        for (String[] u : list())
            if (u[0].equals(user)) return u.length > 1 ? u[1] : "";
        return null;
    }

    /**
     * The user's folder "pshrNNNN": N is the user's place in the users file; users not in it
     * get the next numbers, in the order asked, while the server runs.
     */
    public static synchronized String pshr(String user) throws IOException {
        List<String[]> l = list();
        for (int i = 0; i < l.size(); i++)
            if (l.get(i)[0].equals(user)) return String.format("pshr%04d", i + 1);
        return others.computeIfAbsent(user, u -> String.format("pshr%04d", l.size() + others.size() + 1));
    }

    /** Issues the user a proxy of PROXY_HOURS and stores a credential from the server named. */
    public static synchronized void issue(String user, String credentialServer) {
        proxies.put(user, System.currentTimeMillis() + PROXY_HOURS * 3600000L);
        credentials.put(user, credentialServer);
    }

    /** Milliseconds left on the user's proxy; 0 or less when there is none. */
    public static synchronized long proxyLeft(String user) {
        return proxies.getOrDefault(user, 0L) - System.currentTimeMillis();
    }

    /** The credential server of the user's stored credential, null when none. */
    public static synchronized String credential(String user) {
        return credentials.get(user);
    }
}
