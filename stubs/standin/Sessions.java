package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sv.graph.GNUPlot;
import sv.graph.GraphWindow;
import sv.graph.VisualState;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * ElVisUtil and ElVisPy servlets' console sessions. Each session runs a
 * real interpreter on this machine: {@code python3 -i} for transp and numpy, {@code sh} for rplot
 * and cstate, in the user's folder {@code /p/elvis/<user>} with {@code $TR_DISK} =
 * {@code /p/elvis/transp}, {@code $MDS_DATA} = the data folder's {@code mds}, and the data folder's
 * {@code python} and {@code bin} on the module and command paths (the stand-ins of the server's
 * TRANSP tools). Anyone who reaches the port can run commands: loopback only.
 * <p>
 * A burst answer waits for the command to finish (the python prompt, or for sh a marker line the
 * stand-in echoes after each command) and holds its whole output, {@code <} and {@code &} made
 * HTML-safe; the next burst holds its end: the prompt, or for sh the trailer 04 03 0D 0A. A
 * finished interpreter answers the exit byte 25. {@code *A!} and byte 25 close the interpreter's
 * input. A command makes a window by writing {@code NAME.plot} (gnuplot data columns) in the
 * folder: when the command ends the file becomes the window NAME of the next getVisualState and
 * is removed.
 */
class Sessions {

    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The id CLPanel appends to every call: its host name, ':', DDD_HH_mm_ss_S. */
    static Pattern ID;
    static final String MARK = "\u0001end\u0001";
    /** Ends a command's output (CLPanel drops it): 04 03 0D 0A. */
    static final String TRAILER = "\u0004\u0003\r\n";

    static void register() {
        try {
            ID = Pattern.compile("(?s)(.*)((?:" + Pattern.quote(InetAddress.getLocalHost().getHostName())
                    + "|applet):\\d{3}_\\d\\d_\\d\\d_\\d\\d_\\d+)");
        } catch (IOException e) {
            ID = Pattern.compile("(?s)(.*)(applet:\\d{3}_\\d\\d_\\d\\d_\\d\\d_\\d+)");
        }
        for (String s : new String[] {"ElVisUtil", "ElVisPy"}) {
            StandInServer.register(s, "runcl", Sessions::start);
            StandInServer.register(s, "inputcl", Sessions::input);
            StandInServer.register(s, "readcl", (req, out) -> session(req).reply(out));
            StandInServer.register(s, "getVisualState", (req, out) -> {
                // int byte count, then the serialized VisualState, as VisualState.readSerial reads it
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ObjectOutputStream o = new ObjectOutputStream(b)) {
                    o.writeObject(session(req).windows);
                }
                burst(out, b.toByteArray());
            });
            StandInServer.register(s, "getCollector", Sessions::collector);
            StandInServer.register(s, "loadfile", Sessions::load);
            StandInServer.register(s, "saveFile", Sessions::save);
        }
        StandInServer.register("ElVisPy", "sendPython", (req, out) -> {
            if (req.query.startsWith("sendPython=elpy&")) data(req);
            else start(req, out);
        });
        StandInServer.register("ElVisPy", "delFile", (req, out) -> file(value(req).replace('%', '/')).delete());
    }

    /** The query's value after its key, raw. */
    static String value(Request req) {
        return req.query.substring(Math.min(req.key.length() + 1, req.query.length()));
    }

    /** {payload with '%' as space, session id} of a CLPanel call. */
    static String[] split(Request req) {
        Matcher m = ID.matcher(value(req));
        return m.matches() ? new String[] {m.group(1).replace('%', ' '), m.group(2)}
                : new String[] {value(req).replace('%', ' '), ""};
    }

    static Session session(Request req) {
        return sessions.get(split(req)[1]);
    }

    /** A server path as a file: {@code ${TR_DISK}} is /p/elvis/transp, the rest maps under pRoot. */
    static File file(String path) {
        return StandInServer.p(path.replace("${TR_DISK}", "/p/elvis/transp"));
    }

    /** runcl=prog;user;host / sendPython=numpy;user;host;name: starts the session, first burst. */
    static void start(Request req, Reply out) throws Exception {
        String[] p = split(req), f = p[0].split(";");
        Session s = new Session(f[0], f[1], f.length > 2 ? f[2] : "", p[1]);
        sessions.put(p[1], s);
        if (s.python) {
            s.reply(out);
        } else {
            // A banner without the end trailer; the readcl that follows the client's getCollector gets the end.
            s.send("");
            burst(out.stream(), (s.prog + ": sh for " + s.user + " in " + s.dir + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Writes one burst: int n and n bytes. */
    static void burst(OutputStream out, byte[] b) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(b.length);
        o.write(b);
        o.flush();
    }

    /** inputcl=line: sends the line (exit lines end the input), answers its output. */
    static void input(Request req, Reply out) throws Exception {
        String line = split(req)[0];
        Session s = session(req);
        if (line.equals("*A!") || line.equals("\u0019")) s.proc.getOutputStream().close();
        else s.send(line);
        s.reply(out);
    }

    /** getCollector=prog: DX [host, application, user, id] the session's windows carry. */
    static void collector(Request req, Reply out) {
        Session s = session(req);
        out.dx(List.of(s.host, s.prog, s.user, s.id));
    }

    /** loadfile=path: the file's lines; none when it is missing. */
    static void load(Request req, Reply out) throws IOException {
        File f = file(value(req));
        out.dx(f.isFile() ? Files.readAllLines(f.toPath()) : List.of());
    }

    /** POST saveFile=path&amp;username=user, DX body: writes its lines, joined by '\n', to path. */
    static void save(Request req, Reply out) throws IOException {
        File f = file(req.param("saveFile"));
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), String.join("\n", req.dx().textV));
    }

    /**
     * POST sendPython=elpy&amp;size=n&amp;num=m&amp;name=x, m rows of n floats: the dataset for
     * data.read() of the numpy session given input last, as elpy.dat (name, then one row a line).
     */
    static void data(Request req) throws IOException {
        int n = Integer.parseInt(req.param("size")), m = Integer.parseInt(req.param("num"));
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(req.body);
        StringBuilder t = new StringBuilder(req.param("name") + "\n");
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) t.append(j > 0 ? " " : "").append(b.getFloat());
            t.append('\n');
        }
        Session s = sessions.values().stream().filter(x -> x.prog.equals("numpy"))
                .max((a, c) -> Long.compare(a.lastInput, c.lastInput)).get();
        File tmp = new File(s.dir, "elpy.tmp");
        Files.writeString(tmp.toPath(), t);
        Files.move(tmp.toPath(), new File(s.dir, "elpy.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** One interpreter and the output it has written and not yet answered. */
    static class Session {
        final String prog, user, host, id;
        final boolean python;
        final File dir;
        final Process proc;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        boolean ended;
        long lastInput;
        VisualState windows = new VisualState();

        Session(String prog, String user, String host, String id) throws IOException {
            this.prog = prog;
            this.user = user;
            this.host = host;
            this.id = id;
            python = prog.equals("transp") || prog.equals("numpy");
            dir = StandInServer.p("/p/elvis/" + user);
            dir.mkdirs();
            file("${TR_DISK}").mkdirs();
            ProcessBuilder pb = new ProcessBuilder(python ? List.of("python3", "-i", "-q", "-u") : List.of("sh"));
            pb.directory(dir).redirectErrorStream(true);
            Map<String, String> env = pb.environment();
            File data = StandInServer.dataDir.getAbsoluteFile();
            env.put("TR_DISK", file("${TR_DISK}").getAbsolutePath());
            env.put("MDS_DATA", new File(data, "mds").getPath());
            env.put("PYTHONPATH", new File(data, "python").getPath());
            env.put("PYTHONDONTWRITEBYTECODE", "1");
            env.put("PATH", new File(data, "bin") + File.pathSeparator + env.get("PATH"));
            proc = pb.start();
            Thread t = new Thread(this::pump, "session " + id);
            t.setDaemon(true);
            t.start();
        }

        /** Copies the interpreter's output into buf until it ends. */
        void pump() {
            try (InputStream in = proc.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    synchronized (this) {
                        buf.write(b, 0, n);
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // interpreter gone
            }
            synchronized (this) {
                ended = true;
                notifyAll();
            }
        }

        /** Writes a command line (sh: and the marker echo); the last windows are dropped. */
        synchronized void send(String line) throws IOException {
            windows = new VisualState();
            lastInput = System.nanoTime();
            OutputStream o = proc.getOutputStream();
            o.write((line + "\n" + (python ? "" : "echo '" + MARK + "'\n")).getBytes(StandardCharsets.UTF_8));
            o.flush();
        }

        /** The command's output is complete: the python prompt, or the sh marker line. */
        boolean done() {
            String s = buf.toString(StandardCharsets.ISO_8859_1);
            return python ? s.endsWith(">>> ") : s.contains(MARK + "\n");
        }

        /**
         * Sends the headers at once (the client's call returns), then one burst when the command
         * is done or the interpreter ended: its output, or the exit byte once nothing is left.
         */
        void reply(Reply out) throws Exception {
            OutputStream o = out.stream();
            byte[] b;
            synchronized (this) {
                while (!ended && !done()) wait();
                String s = buf.toString(StandardCharsets.ISO_8859_1);
                boolean done = done();
                buf.reset();
                if (done) {
                    collect();
                    // The output goes first and its end (prompt or trailer) in a burst of its own:
                    // CLPanel stops reading on the end before it shows the burst that holds it.
                    int k = python ? s.length() - 4 : s.indexOf(MARK + "\n");
                    if (k > 0) {
                        buf.write(s.substring(k).getBytes(StandardCharsets.ISO_8859_1));
                        s = s.substring(0, k);
                    } else if (!python) s = TRAILER;
                }
                b = s.replace("&", "&amp;").replace("<", "&lt;").getBytes(StandardCharsets.ISO_8859_1);
                if (b.length == 0) {
                    b = new byte[] {25};
                    sessions.remove(id);
                }
            }
            burst(o, b);
        }

        /** Turns the NAME.plot files in the folder into this command's windows and removes them. */
        void collect() {
            File[] fs = dir.listFiles((d, n) -> n.endsWith(".plot"));
            Arrays.sort(fs);
            for (File f : fs) {
                GraphWindow gw = new GNUPlot(f.getPath()).getGraphWindow();
                gw.name = f.getName().substring(0, f.getName().length() - 5);
                gw.host = host;
                gw.application = prog;
                gw.user = user;
                gw.id = id;
                windows.graphWindowV.add(gw);
                f.delete();
            }
        }
    }
}
