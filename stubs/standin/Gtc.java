package standin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * GTCUtil servlet and the GTC run server. A user's runs are the folders
 * {@code /p/fgweb/gtc/<pshr>/gtcNNNN} holding a {@code gtc.input}. A submitted run is simulated
 * there: {@code <runID>.log} gets the {@code &INPUT_PARAMETERS} line, one {@code STEP k energy
 * zonal-flow heat-flux} line per step computed from the input, and the end line; every mstep/msnap
 * steps a snapshot grid {@code snapNNNNN.out} (GTCgrid's text format) that GTCreader
 * -Dmonitor=true, started in the folder as the real server does, renders and lists in
 * {@code /p/fgweb/w3_html/gtc/<pshr>/<runID>/<runID>.lst}; {@code <runID>.log.run} holds the status
 * (Running, Done, Cancelled, Failed). {@code http://w3.lab.example/fgweb/...} serves
 * {@code /p/fgweb/w3_html/...}.
 */
class Gtc {

    /** Pause between two simulated time steps. */
    static final int STEP_MS = 50;
    /** Simulated runs still going, by run folder. */
    static final Map<File, Run> live = new ConcurrentHashMap<>();

    static void register() {
        StandInServer.register("FwrUtil", "getnextrunid", Gtc::nextRunId);
        StandInServer.register("FwrUtil", "getRunHistory-gtc", Gtc::history);
        StandInServer.register("FwrUtil", "deleteRun-gtc", Gtc::delete);
        StandInServer.register("FwrUtil", "load-gtc", Gtc::load);
        StandInServer.register("GTCUtil", "runGTC", Gtc::submit);
        StandInServer.register("GTCUtil", "runGTCS", Gtc::submit);
        StandInServer.register("GTCUtil", "copyFile", Gtc::copyFile);
        StandInServer.register("GTCUtil", "cancel-gtc", Gtc::cancel);
        StandInServer.registerWeb("w3.lab.example/fgweb/", (r, o) -> StandInServer.serveFile(
                StandInServer.p("/p/fgweb/w3_html" + r.path.substring("/fgweb".length())), r, o));
    }

    /** Server path of a user's run (runID "" gives the user's folder). */
    static String path(String user, String runID) throws IOException {
        return "/p/fgweb/gtc/" + Users.pshr(user) + "/" + runID;
    }

    /** The run's web folder, where GTCreader writes the image list. */
    static File web(File dir) {
        return new File(dir.getPath().replaceFirst("/p/fgweb", "/p/fgweb/w3_html"));
    }

    /**
     * Replies int 0 and "gtcNNNN\n", the first ID of the user not yet submitted (not reserved); for
     * another app (balloon) the first one with no run folder under /p/fgweb/app.
     */
    static void nextRunId(Request req, Reply out) throws IOException {
        String user = req.param("getnextrunid"), app = req.param("app");
        int i = 1;
        if ("gtc".equals(app)) while (StandInServer.p(path(user, id(i)) + "/gtc.input").exists()) i++;
        else while (StandInServer.p("/p/fgweb/" + app + "/" + Users.pshr(user) + "/" + id(i)).exists()) i++;
        out.writeInt(0);
        out.writeUTF(id(i) + "\n");
    }

    static String id(int i) {
        return String.format("gtc%04d", i);
    }

    /** The path, "HH:mm:ss--MM/dd/yyyy", mpsi x mthetamax x mzetamax and status of the last 20 runs. */
    static void history(Request req, Reply out) throws IOException {
        String user = req.param("getRunHistory-gtc");
        String[] ids = StandInServer.p(path(user, "")).list();
        List<String> lines = new ArrayList<>();
        if (ids != null) {
            Arrays.sort(ids);
            for (String id : ids) {
                File dir = StandInServer.p(path(user, id)), in = new File(dir, "gtc.input");
                if (!in.isFile()) continue;
                Map<String, String> v = values(Files.readString(in.toPath()));
                lines.addAll(List.of(path(user, id),
                        new SimpleDateFormat("HH:mm:ss--MM/dd/yyyy").format(in.lastModified()),
                        v.get("mpsi") + "x" + v.get("mthetamax") + "x" + v.get("mzetamax"),
                        Files.readAllLines(new File(dir, id + ".log.run").toPath()).get(0)));
            }
        }
        out.dx(lines.subList(Math.max(0, lines.size() - 80), lines.size()));
    }

    /** Stops the run if it goes on and deletes its run and web folders. */
    static void delete(Request req, Reply out) throws Exception {
        File dir = StandInServer.p(path(req.param("username"), req.param("deleteRun-gtc")));
        stop(dir);
        for (File f : new File[] {dir, web(dir)})
            if (f.exists())
                try (Stream<Path> s = Files.walk(f.toPath())) {
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
    }

    /**
     * Lines {@code lines}.. of a file, one per element without newline: an absolute /p path
     * (the monitor's log), or a path under the user's folder (GTCLoad's gtc.input).
     */
    static synchronized void load(Request req, Reply out) throws IOException {
        String f = req.param("load-gtc");
        File file = StandInServer.p(f.startsWith("/") ? f : path(req.param("username"), f));
        List<String> lines = file.isFile() ? Files.readAllLines(file.toPath()) : List.of();
        out.dx(lines.subList(Math.min(Integer.parseInt(req.param("lines")), lines.size()), lines.size()));
    }

    /** Appends one line to the log; synchronized with load so a poll never sees half a line. */
    static synchronized void append(File log, String line) throws IOException {
        try (FileWriter w = new FileWriter(log, true)) {
            w.write(line + "\n");
        }
    }

    /** runGTC / runGTCS: writes gtc.input, starts the simulated run, replies its .txt path. */
    static void submit(Request req, Reply out) throws IOException {
        String id = req.param("runid"), path = path(req.param(req.key), id);
        File dir = StandInServer.p(path);
        dir.mkdirs();
        web(dir).mkdirs();
        String input = String.join("", req.dx().textV);
        Files.writeString(new File(dir, "gtc.input").toPath(), input);
        Files.writeString(new File(dir, id + ".log.run").toPath(), "Running\n");
        Run r = new Run(dir, id, values(input), req.key.equals("runGTCS"));
        live.put(dir, r);
        r.start();
        out.dx(List.of(path + "/" + id + ".txt"));
    }

    /** Copies the server file named into the user's run folder; 0 or 1 and a message. */
    static void copyFile(Request req, Reply out) throws IOException {
        File from = StandInServer.p(req.param("copyFile"));
        if (!from.isFile()) {
            out.writeInt(1);
            out.writeUTF("no file " + req.param("copyFile"));
            return;
        }
        File dir = StandInServer.p(path(req.param("username"), req.param("destination")));
        dir.mkdirs();
        Files.copy(from.toPath(), new File(dir, from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        out.writeInt(0);
        out.writeUTF("copied " + from.getName());
    }

    /** Stops the run if it goes on (status Cancelled); int 0. */
    static void cancel(Request req, Reply out) throws Exception {
        stop(StandInServer.p(path(req.param("username"), req.param("cancel-gtc"))));
        out.writeInt(0);
    }

    static void stop(File dir) throws InterruptedException {
        Run r = live.get(dir);
        if (r != null) {
            r.cancelled = true;
            r.join();
        }
    }

    /** The namelist entries "key=value," of gtc.input as key -> value. */
    static Map<String, String> values(String input) {
        Map<String, String> v = new HashMap<>();
        for (String s : input.split("\n")) {
            int i = s.indexOf('=');
            if (i > 0) v.put(s.substring(0, i).trim(), s.substring(i + 1).trim().replaceFirst(",$", ""));
        }
        return v;
    }

    /** One simulated run. */
    static class Run extends Thread {
        final File dir, log;
        final String id;
        final Map<String, String> v;
        final boolean shaped;
        volatile boolean cancelled;

        Run(File dir, String id, Map<String, String> v, boolean shaped) {
            this.dir = dir;
            this.id = id;
            this.v = v;
            this.shaped = shaped;
            log = new File(dir, id + ".log");
            setDaemon(true);
        }

        double num(String key) {
            return Double.parseDouble(v.get(key));
        }

        void pause(int ms) throws InterruptedException {
            Thread.sleep(ms);
            if (cancelled) throw new InterruptedException();
        }

        public void run() {
            String status = "Done";
            long t0 = System.currentTimeMillis();
            try {
                if (shaped)
                    for (String k : new String[] {"eq_data_name", "profile_data_name", "Er_data_name"})
                        if (!new File(dir, v.get(k).replace("'", "")).isFile())
                            throw new IOException(k + " " + v.get(k) + " not found in the run folder");
                int mstep = Integer.parseInt(v.get("mstep")), msnap = Integer.parseInt(v.get("msnap"));
                append(log, "&INPUT_PARAMETERS IRUN=0,MSTEP=" + mstep + ",MSNAP=" + msnap + ",NDIAG="
                        + v.get("ndiag") + ",TSTEP=" + v.get("tstep") + ",MPSI=" + v.get("mpsi") + ",");
                String java = System.getProperty("java.home") + "/bin/java", cp = new File(
                        sv.graph.GTCgrid.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                new ProcessBuilder(java, "-Djava.awt.headless=true", "-Dmonitor=true", "-Dvariable=phi", "-cp", cp,
                        "GTCreader").directory(dir).redirectErrorStream(true)
                        .redirectOutput(new File(dir, "GTCreader.txt")).start();
                // Energy grows at a rate set by the ion temperature gradient and saturates in a
                // nonlinear run; zonal flow and heat flux follow it.
                double dt = num("tstep"), kappa = num("kappati"), nonlinear = num("nonlinear");
                double rate = 0.2 + 0.05 * kappa;
                for (int k = 1; k <= mstep; k++) {
                    pause(STEP_MS);
                    double t = k * dt;
                    double e = nonlinear > 0 ? 1e-4 / (1 + 100 * Math.exp(-rate * t)) : 1e-6 * Math.exp(rate * t);
                    if (k % Math.max(1, mstep / msnap) == 0) snapshot(k, t, e);
                    append(log, String.format(Locale.ROOT, "STEP %d %.5e %.5e %.5e", k, e,
                            nonlinear * 0.5 * e * (1 - Math.exp(-t)), 0.1 * (kappa + 1) * e));
                }
            } catch (InterruptedException e) {
                status = "Cancelled";
            } catch (Exception e) {
                status = "Failed";
                try {
                    append(log, "ERROR " + e);
                } catch (IOException x) {
                    // folder gone
                }
            }
            try {
                Files.writeString(new File(dir, id + ".log.run").toPath(), status + "\n");
                append(log, String.format(Locale.ROOT, "TOTAL WALL CLOCK TIME(SEC): %.2f",
                        (System.currentTimeMillis() - t0) / 1000.0));
            } catch (IOException e) {
                // folder gone
            }
            live.remove(dir);
        }

        /**
         * Writes snapNNNNN.out: phi of poloidal mode m (first of the input's mmode/m) with a radial
         * bump between a0 and a1, amplitude sqrt(energy), on x = 1 + r cos(theta), z = r sin(theta);
         * then waits (at most 15 s) until GTCreader has listed its image.
         */
        void snapshot(int k, double t, double energy) throws Exception {
            int nr = 16, nt = 65, m = Integer.parseInt(v.getOrDefault("mmode", v.get("m")).split(",")[0].trim());
            double a = num("a"), a0 = num("a0"), a1 = num("a1");
            StringBuilder s = new StringBuilder(nr + " " + nt + "\n");
            for (int j = 0; j < nt; j++)
                for (int i = 0; i < nr; i++) {
                    double rho = a0 + (a1 - a0) * i / (nr - 1), th = 2 * Math.PI * j / (nt - 1), r = a * rho,
                            bump = (rho - (a0 + a1) / 2) / ((a1 - a0) / 4);
                    s.append(String.format(Locale.ROOT, "%.5f %.5f %.5e\n", 1 + r * Math.cos(th), r * Math.sin(th),
                            Math.sqrt(energy) * Math.exp(-bump * bump) * Math.cos(m * th - t)));
                }
            String name = String.format("snap%05d", k);
            File tmp = new File(dir, name + ".tmp"), lst = new File(web(dir), id + ".lst");
            Files.writeString(tmp.toPath(), s);
            tmp.renameTo(new File(dir, name + ".out"));
            for (int n = 0; n < 150 && !(lst.isFile() && Files.readString(lst.toPath()).contains(name + ".jpg")); n++)
                pause(100);
        }
    }
}
