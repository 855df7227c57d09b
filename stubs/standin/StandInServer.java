package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in for the servers ElVis and GTC call: the servlets and web hosts. No real server can
 * be had here, so this one program answers them on loopback, computing each answer from the request
 * and its data folder.
 * <p>
 * It answers, direct ({@code GET /elvis/servlets/servlet/FwrUtil?...}) or as a proxy (absolute
 * URI, so {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>} sends it the hosts the
 * programs fix):
 * <ul>
 * <li>servlet calls {@code .../servlet/<Name>?<key>...}, by the handler registered for Name and
 * the query's first key (FwrUtil credential calls: {@link Credentials}); other route sets add
 * theirs in {@link #routes()};</li>
 * <li>every other URL by the file {@code <dataDir>/web/<host><path>} (a folder by a page of
 * links, a missing file by 404), or by a handler registered for a host+path prefix. A direct
 * request to 127.0.0.1 names the host in its first path segment:
 * {@code http://127.0.0.1:<port>/www.lab.example/elvis/data/}.</li>
 * </ul>
 * The servers' {@code /p/...} paths map under {@link #pRoot}.
 * <p>
 * {@code java -cp 'target/classes:target/test-classes:target/lib/*' standin.StandInServer <port> <dataDir> [pRoot]}
 */
public class StandInServer {

    private static final Map<String, Handler> servlets = new HashMap<>();
    private static final Map<String, Handler> webs = new HashMap<>();
    /** The data folder: {@code users}, {@code web/<host>/...}. */
    public static File dataDir;
    /** Folder holding the servers' {@code /p} tree; the default "/" makes /p/x the real /p/x. */
    public static File pRoot = new File("/");

    private ServerSocket server;
    private Thread thread;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    static {
        routes();
    }

    /** Registers every route set; a set that adds servlets or hosts calls its register() here. */
    static void routes() {
        Credentials.register();
        Gtc.register();
        Collaboration.register();
        Sessions.register();
        Mds.register();
        Balloon.register();
        DataMonitor.register();
    }

    /** Answers {@code .../servlet/<servlet>?<key>...} with h. */
    public static void register(String servlet, String key, Handler h) {
        servlets.put(servlet + "?" + key, h);
    }

    /** Answers web URLs whose host+path starts with prefix (e.g. "w3.lab.example/fgweb/") with h. */
    public static void registerWeb(String prefix, Handler h) {
        webs.put(prefix, h);
    }

    /** The file of a web URL: {@code <dataDir>/web/<host><path>}. */
    static File web(Request r) {
        return new File(dataDir, "web/" + r.host + r.path);
    }

    /** The file of a server path {@code /p/...} as sent (under pRoot). */
    public static File p(String path) {
        return new File(pRoot, path);
    }

    /** Listens on 127.0.0.1:port (0 = any free port) with the given data folder; fresh user state. */
    public static synchronized StandInServer start(int port, File dataDir) throws IOException {
        StandInServer.dataDir = dataDir;
        Users.reset();
        StandInServer s = new StandInServer();
        s.server = new ServerSocket();
        s.server.setReuseAddress(true);
        s.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        s.thread = new Thread(s::accept, "stand-in " + port);
        s.thread.setDaemon(true);
        s.thread.start();
        System.out.println("stand-in: listening on 127.0.0.1:" + s.getPort() + ", data " + dataDir
                + ", /p under " + pRoot);
        return s;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the listening socket and every open connection. */
    public void stop() throws IOException {
        server.close();
        for (Socket c : open) c.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 2) pRoot = new File(args[2]);
        start(Integer.parseInt(args[0]), new File(args[1])).thread.join();
    }

    private void accept() {
        try {
            while (true) {
                Socket c = server.accept();
                open.add(c);
                Thread t = new Thread(() -> serve(c));
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Answers the requests of one keep-alive connection until the client closes it. */
    private void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || a == b) break;
                Request req = new Request();
                req.method = line.substring(0, a);
                req.target = line.substring(a + 1, b);
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    req.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
                String length = req.headers.get("content-length");
                if (length != null) req.body = in.readNBytes(Integer.parseInt(length));
                parse(req);
                Reply reply = new Reply(out);
                try {
                    dispatch(req, reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (reply.streamed) break;
                    reply = new Reply(out);
                    reply.status = 500;
                    reply.writeBytes(e.toString());
                }
                System.out.println("stand-in: " + req.method + " " + req.target + " -> " + reply.status);
                if (reply.streamed) {
                    out.flush();
                    break;
                }
                byte[] body = reply.bytes();
                out.write(reply.head(body.length));
                if (!req.method.equals("HEAD")) out.write(body);
                out.flush();
                if ("close".equalsIgnoreCase(req.headers.get("connection"))) break;
            }
        } catch (IOException e) {
            // client gone
        } finally {
            open.remove(c);
        }
    }

    /** One line without its CR LF, bytes as ISO-8859-1 chars; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0 && ch != '\n') b.write(ch);
        if (ch < 0 && b.size() == 0) return null;
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Splits the raw target into host, path, query, servlet and key (see Request). */
    static void parse(Request req) {
        String t = req.target;
        if (t.startsWith("http://")) {
            int slash = t.indexOf('/', 7);
            req.host = slash < 0 ? t.substring(7) : t.substring(7, slash);
            t = slash < 0 ? "/" : t.substring(slash);
        } else {
            req.host = req.headers.getOrDefault("host", "");
        }
        req.host = req.host.replaceFirst(":\\d+$", "");
        int q = t.indexOf('?');
        req.path = q < 0 ? t : t.substring(0, q);
        req.query = q < 0 ? "" : t.substring(q + 1);
        int i = req.path.lastIndexOf('/');
        if (req.path.substring(0, i + 1).endsWith("/servlet/")) req.servlet = req.path.substring(i + 1);
        int k = 0;
        while (k < req.query.length() && "=&%".indexOf(req.query.charAt(k)) < 0) k++;
        req.key = req.query.substring(0, k);
        if (req.servlet == null && (req.host.equals("127.0.0.1") || req.host.equals("localhost"))) {
            String rest = req.path.substring(1);
            int s = rest.indexOf('/');
            req.host = s < 0 ? rest : rest.substring(0, s);
            req.path = s < 0 ? "/" : rest.substring(s);
        }
    }

    static void dispatch(Request req, Reply out) throws Exception {
        Handler h;
        if (req.servlet != null) {
            h = servlets.get(req.servlet + "?" + req.key);
        } else {
            String url = req.host + req.path, best = "";
            h = (r, o) -> serveFile(web(r), r, o);
            for (Map.Entry<String, Handler> e : webs.entrySet())
                if (url.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
                    best = e.getKey();
                    h = e.getValue();
                }
        }
        if (h == null) {
            out.status = 404;
            out.writeBytes("no handler for " + req.servlet + "?" + req.key);
        } else {
            h.handle(req, out);
        }
    }

    /**
     * Answers with file f: its bytes (a "Range: bytes=a-b" request gets that part), a folder a
     * page linking its entries, a missing file 404.
     */
    public static void serveFile(File f, Request req, Reply out) throws IOException {
        if (f.isDirectory()) {
            String raw = req.target.split("\\?")[0];
            // Links relative to the requested URL, with or without its trailing '/'.
            String base = raw.endsWith("/") ? "" : raw.substring(raw.lastIndexOf('/') + 1) + "/";
            StringBuilder h = new StringBuilder("<html><body><h3>" + req.host + req.path + "</h3>\n");
            String[] names = f.list();
            Arrays.sort(names);
            for (String n : names) {
                String d = new File(f, n).isDirectory() ? "/" : "";
                h.append("<a href=\"" + base + n + d + "\">" + n + d + "</a><br>\n");
            }
            out.type = "text/html";
            out.write(h.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (!f.isFile()) {
            out.status = 404;
            out.writeBytes("not found: " + req.host + req.path);
        } else {
            byte[] b = Files.readAllBytes(f.toPath());
            out.type = type(f.getName());
            out.headers.put("Accept-Ranges", "bytes");
            String range = req.headers.get("range");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-");
                int from = Integer.parseInt(r[0].trim());
                int to = r.length > 1 ? Math.min(Integer.parseInt(r[1].trim()), b.length - 1) : b.length - 1;
                out.status = 206;
                out.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                out.write(b, from, to - from + 1);
            } else {
                out.write(b);
            }
        }
    }

    /** Content type by file suffix. */
    static String type(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "html": case "htm": return "text/html";
            case "txt": case "lst": case "dat": return "text/plain";
            case "xml": case "eml": return "text/xml";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            default: return "application/octet-stream";
        }
    }
}
