package sv.graph;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * J12: the start-up properties gnuPlotFile, emlToLoad (with its .1, .2 follow-ups), netCDFMonitor,
 * movieList (and J11, its .lst link) and dataMonitorID/dataMonitorPath, all given to one start,
 * which J61's update check finds a new release for first. Web files come from the stand-in (as
 * proxy) out of a data folder the test writes.
 */
public class StartupPropertiesTest {
    static File data, monitor;
    /** The messages of the dialogs answered "No" while ElVis started. */
    static List<Object> asked;

    static File file(String path, String text) throws Exception {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** A kind-0 record (as GraphFrame.writeFile writes it) from source host/app/user. */
    static void record(File f, String name, boolean append) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f, append))) {
            out.writeInt(55);
            out.writeInt(0);
            new DataSource("scope1", "monitor", "ann").write(out);
            LoadFileTest.window(name, 1).writeSequential(out);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        data = Files.createTempDirectory("startup").toFile();
        Files.copy(new File("stubs/data/users").toPath(), new File(data, "users").toPath());
        String eml = "<ElVisML><Graph name=\"%s\"><Dataset name=\"d\"><X>0 1</X><Y>1 2</Y></Dataset></Graph></ElVisML>";
        String web = "web/www.lab.example/elvis/run/";
        file(web + "run.eml", String.format(eml, "zero"));
        file(web + "run.eml.1", String.format(eml, "one"));
        file(web + "run.eml.2", String.format(eml, "two"));
        file(web + "movie.lst", "http://www.lab.example/elvis/run/f1.png\nhttp://www.lab.example/elvis/run/f2.png\n");
        for (int i = 1; i <= 2; i++) ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(data, web + "f" + i + ".png"));
        monitor = file("web/monitor.lab.example/run7", "");
        record(monitor, "mon", false);
        File gnu = file("sq.gp", "0 0\n1 1\n2 4\n");
        File nc = new File(data, "nc.cdf");
        LoadFileTest.window("ncstart", 1).writeNetCDF(nc.getPath());
        file("web/downloads.example/elvis/latest/latestversion.txt", "ElVis releases\n99.1.2026\n");
        StandInServer s = StandInServer.start(0, data);
        asked = Gui.answerDialog(JOptionPane.NO_OPTION);
        Gui.startElVis("http.proxyHost=127.0.0.1", "http.proxyPort=" + s.getPort(),
            "gnuPlotFile=" + gnu, "emlToLoad=http://www.lab.example/elvis/run/run.eml", "netCDFMonitor=" + nc,
            "movieList=http://www.lab.example/elvis/run/", "dataMonitorPath=monitor.lab.example/", "dataMonitorID=run7");
    }

    /** The open frame whose window has this name (waits for it). */
    static GraphFrame frame(String name) throws Exception {
        return Gui.waitFor(() -> {
            for (GraphFrame f : ElVis.frameManager.getFrames()) if (name.equals(f.graphWindow.name)) return f;
            return null;
        }, 10000);
    }

    /** J61: a version page naming another release asks to download it; "No" starts without downloading. */
    @Test
    public void updateCheckAnsweredNo() throws Exception {
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).toString().contains("new release"));
        assertFalse(new File(System.getProperty("user.home"), "Elvis/elvis.jar").exists());
        assertTrue(ElVis.Elvis.mainFrame.isShowing());
    }

    /** The downloaded release: its settings line, then more than a pipe holds on each stream. */
    public static class Release {
        public static void main(String[] a) {
            System.out.println("settings.props");
            System.err.println("x".repeat(70000));
            System.out.println("x".repeat(70000));
        }
    }

    static int exit;

    /**
     * Runs Preferences.newVersion, answering its input dialogs with memory in turn (then Cancel)
     * and its other dialogs No; returns their messages once it has ended.
     */
    static List<Object> newVersion(String... memory) throws Exception {
        List<Object> asked = new ArrayList<>();
        Iterator<String> m = List.of(memory).iterator();
        Thread t = new Thread(() -> exit = Gui.exitStatus(Preferences::newVersion));
        t.setDaemon(true);
        t.start();
        Supplier<Object> next = () -> {
            if (!t.isAlive()) return t;
            // A dialog that t shows is answered once t waits in its modal loop: hidden before that,
            // it would leave t waiting for good.
            if (t.getState() != Thread.State.WAITING || Arrays.stream(t.getStackTrace())
                    .noneMatch(e -> e.getClassName().equals("java.awt.WaitDispatchSupport"))) return null;
            JDialog d = Gui.showingDialog();
            return d == null ? null : Gui.find(d, c -> c instanceof JOptionPane);
        };
        try {
            for (Object o; (o = Gui.waitFor(next, 30000)) != t; ) {
                JOptionPane p = (JOptionPane) o;
                asked.add(p.getMessage());
                Gui.onEDT(() -> {
                    if (p.getWantsInput() && m.hasNext()) p.setInputValue(m.next());
                    p.setValue(JOptionPane.NO_OPTION);
                });
            }
        } finally {
            if (t.isAlive()) System.setSecurityManager(null);    // or a hung update would keep the JVM from exiting
        }
        return asked;
    }

    /**
     * J61 answered Yes, in a home whose path holds a space: a failed download ends the update; a
     * downloaded release starts with the memory given, and ElVis ends with it.
     */
    @Test
    public void updateDownloadAndLaunch() throws Exception {
        String home = System.getProperty("user.home");
        File spaced = new File(home, "my home");
        new File(spaced, "Elvis").mkdirs();
        System.setProperty("user.home", spaced.getPath());
        try {
            assertEquals(1, newVersion().size());
            Manifest mf = new Manifest();
            mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Release.class.getName());
            String c = Release.class.getName().replace('.', '/') + ".class";
            try (JarOutputStream j = new JarOutputStream(new FileOutputStream(new File(data, "web/downloads.example/elvis/latest/elvis.jar")), mf)) {
                j.putNextEntry(new JarEntry(c));
                j.write(Release.class.getResourceAsStream("/" + c).readAllBytes());
            }
            assertEquals(3, newVersion("256").size());
            assertEquals(0, exit);
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void gnuPlotFile() throws Exception {
        assertEquals(3, frame(new File(data, "sq.gp").getPath()).graphWindow.getGraph(0, 0).dataset.get(0).nPoints);
    }

    /** emlToLoad loads run.eml, then run.eml.1 and run.eml.2 while the server has them. */
    @Test
    public void emlToLoadAndFollowUps() throws Exception {
        assertEquals("zero", frame("http://www.lab.example/elvis/run/run.eml").graphWindow.getGraph(0, 0).name);
        assertEquals("two", frame("http://www.lab.example/elvis/run/run.eml.2").graphWindow.getGraph(0, 0).name);
        assertEquals(3, ElVis.frameManager.getFrames().stream().filter(f -> f.graphWindow.name.contains("run.eml")).count());
    }

    @Test
    public void netCDFMonitor() throws Exception {
        assertEquals(2f, frame("ncstart").graphWindow.getGraph(0, 0).dataset.get(0).fx[2], 1e-6);
    }

    /** movieList opens a browser that stays open; its .lst link plays the listed images (J11). */
    @Test
    public void movieListAndImageList() throws Exception {
        URLBrowser b = ElVis.urlBrowser;
        JEditorPane p = (JEditorPane) Gui.find(b, c -> c instanceof JEditorPane);
        Gui.waitFor(() -> p.getText().contains("movie.lst"), 10000);
        URL u = new URL(p.getPage(), "movie.lst");
        Gui.onEDT(() -> p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, u)));
        Fxm m = (Fxm) frame(" ").graphWindow.getGraph(0, 0);    // a list movie's window is named " "
        assertEquals(2, m.URLV.size());
        assertEquals(64, m.imageWidth);
        assertFalse(b.isClosed());
    }

    /** The monitor stream opens a frame; a later record from the same source is appended to it. */
    @Test
    public void dataMonitor() throws Exception {
        GraphFrame f = frame("mon");
        assertEquals("scope1", f.graphWindow.host);
        record(monitor, "mon2", true);
        Gui.waitFor(() -> f.graphWindow.graphV.size() == 2, 10000);
        assertEquals(1, ElVis.frameManager.getFrames().stream().filter(g -> "scope1".equals(g.graphWindow.host)).count());
    }
}
