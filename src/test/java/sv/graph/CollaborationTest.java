/*
 * Runs two ElVis instances against one collaboration servlet and checks that windows and view
 * actions here show up in the other. One instance is this JVM; the other is a CollaborationPeer
 * child process, driven through its stdin and answering through a queue of its "@ " lines. Setup
 * connects both sides and makes each list the other. Every test then starts from two empty
 * desktops. Both sides are compared through the string CollaborationPeer.state builds: here it is
 * read on the event thread, there it comes from a "state|" command, and same polls until the two
 * agree.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sv.whiteboard.WhiteBoardFrame;
import standin.StandInServer;

/**
 * Two ElVis instances, this JVM's and a CollaborationPeer child, registered with the stand-in's
 * Collaboration servlet: windows and view actions of this one show in the other (J53, J54, J32).
 */
public class CollaborationTest {

    /**
     * The child JVM; its stderr is merged into stdout, and only lines starting with "@ " count as
     * answers.
     */
    static Process peer;
    static PrintStream toPeer;
    /**
     * Filled by the reader thread from start(); peer() takes one entry per command, so a command
     * that printed no "@ " line would shift every later answer by one.
     */
    static final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * Directory that every generated data and markup file is written into.
     */
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server choose a free port, which getPort then reports for the servlet
        // address.
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        String servlet = "collaborationServlet=http://127.0.0.1:" + server.getPort() + "/elvis/servlets/servlet/Collaboration";
        // Starts the peer with this JVM's java executable and class path, passing the servlet
        // property as its only argument; merging stderr lets the one reader thread drain all of
        // the child's output.
        peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                CollaborationPeer.class.getName(), servlet).redirectErrorStream(true).start();
        // Reads the peer's output until end of stream; any exception, such as the stream closing
        // at shutdown, just ends the thread.
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String l; (l = r.readLine()) != null; ) if (l.startsWith("@ ")) replies.add(l.substring(2));
            } catch (Exception e) {
            }
        });
        // Daemon, so the reader never keeps the test JVM alive.
        t.setDaemon(true);
        t.start();
        // Autoflush, so each command line reaches the peer at once; otherwise peer() would wait
        // its full 30 seconds for an answer.
        toPeer = new PrintStream(peer.getOutputStream(), true);
        // The peer connects before this instance starts, so after this side connects the peer is
        // told to Refresh and polled until its own list also shows one entry.
        peer("button|Connect");
        Gui.startElVis(servlet);
        Gui.onEDT(() -> ((AbstractButton) Gui.find(ElVis.collaboratorFrame, c -> c instanceof AbstractButton
                && "Connect".equals(((AbstractButton) c).getText()))).doClick(0));
        // "0 0 1" means no frames, no frame named "-", and one entry in the collaborator list.
        Gui.waitFor(() -> state("-").startsWith("0 0 1"), 10000);
        peer("button|Refresh");
        Gui.waitFor(() -> peer("state|-").startsWith("0 0 1"), 10000);
        dir = Files.createTempDirectory("collab").toFile();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closing the peer's stdin ends its read loop, after which it calls System.exit; it is
        // killed only if it is still running after 5 seconds.
        toPeer.close();
        if (!peer.waitFor(5, TimeUnit.SECONDS)) peer.destroy();
    }

    /** Each test starts with empty desktops. */
    @Before
    public void closeAll() throws Exception {
        Gui.menu("Desktop", "Close All");
        peer("menu|Desktop|Close All");
    }

    /** J53/J54: a window loaded here opens once in the peer, with the same content, and not again here. */
    @Test
    public void loadedWindowOpensOnceInPeer() throws Exception {
        // The returned canonical path is the window name that state looks up.
        String name = load(gnuplot("once.dat"), "Gnuplot");
        same(name);
        // Gives a duplicate or echoed window time to arrive before the frames are counted.
        Thread.sleep(500);
        // "1 1 1" on both sides: one frame, one of it with this name, one collaborator; so the
        // peer did not open it twice and it was not sent back here.
        assertEquals("1 1 1", peer("state|" + name).substring(0, 5));
        assertEquals("1 1 1", state(name).substring(0, 5));
    }

    /** J54: desktop actions, VCR steps, slider, cell selection, zoom, autoscale and whiteboard replay on the peer. */
    @Test
    public void viewActionsReplayOnPeer() throws Exception {
        // Another window is loaded first, so both desktops already hold a frame when "shared"
        // arrives.
        load(gnuplot("other.dat"), "Gnuplot");
        File eml = new File(dir, "shared.eml");
        StringBuilder steps = new StringBuilder();
        // Three 1DIndex datasets with index 0, 1 and 2 give the fxi graph steps for the VCR
        // buttons and the slider to move through.
        for (int i = 0; i < 3; i++)
            steps.append("<Dataset name=\"s" + i + "\" datasetType=\"1DIndex\" index=\"" + i + "\"><X>0 1 2</X><Y>0 " + i + " 4</Y></Dataset>");
        // One row, two columns: cell (0,0) is the fxi step graph and cell (0,1) is a plain fx
        // line.
        Files.writeString(eml.toPath(), "<ElVisML conventions=\"w3.pppl.gov/elvis/format\"><GraphWindow name=\"shared\" rows=\"1\" columns=\"2\">"
                + "<Graph graphType=\"fxi\" name=\"steps\" row=\"0\" column=\"0\">" + steps + "</Graph><Graph graphType=\"fx\" name=\"line\" row=\"0\" column=\"1\">"
                + "<Dataset name=\"l\"><X>0 1 2 3</X><Y>3 1 2 0</Y></Dataset></Graph></GraphWindow></ElVisML>");
        load(eml, "Markup");
        same("shared");
        GraphFrame f = ElVis.frameManager.getSelected();
        GraphPanel p0 = (GraphPanel) f.graphPanelV.get(0), p1 = (GraphPanel) f.graphPanelV.get(1);
        // The whiteboard's tool combo is looked up among all of the desktop's internal frames
        // before the whiteboard action shows it.
        JComboBox<?> tool = (JComboBox<?>) Gui.find((WhiteBoardFrame) frame(WhiteBoardFrame.class), c -> c instanceof JComboBox);
        // Each action must change the local state of "shared". The drag on p1 presses and releases
        // at the same spot, the drag on p0 spans a box, and the last action draws a whiteboard
        // line in p1.
        Runnable[] actions = {
            () -> menu("Desktop", "Hide"), () -> menu("Desktop", "Show"), () -> menu("Desktop", "Tile"),
            () -> menu("Window", "Maximize & Fill"), () -> vcr(f, "stepBackB"), () -> vcr(f, "stepForwardB"),
            () -> f.vcrPanel.slider.setValue(0), () -> drag(p1, 0.5, 0.5, 0.5, 0.5), () -> drag(p0, 0.35, 0.35, 0.6, 0.6),
            () -> mouse(p0, MouseEvent.MOUSE_CLICKED, 0.5, 0.5, 2),
            () -> { menu("Desktop", "Whiteboard..."); tool.setSelectedIndex(WhiteBoardFrame.LINE); drag(p1, 0.3, 0.3, 0.6, 0.6); } };
        // Each action runs on the event thread, must change the local state, and must be matched
        // by the peer before the next one runs, so each replay is checked on its own.
        for (Runnable a : actions) {
            String before = state("shared");
            Gui.onEDT(a);
            assertNotEquals(before, state("shared"));
            same("shared");
        }
        // Cell 0,1 must end with one whiteboard item and step -1 (an fx graph, not fxi), with or
        // without the selection star.
        assertTrue(state("shared").matches(".* 0,1,\\S+,1,-1\\*?"));
    }

    /** J32: while the peer collects into a frame, windows it receives are appended there, no new frames. */
    @Test
    public void collectingFrameAppendsReceivedWindows() throws Exception {
        String first = load(gnuplot("c1.dat"), "Gnuplot");
        same(first);
        // From here the peer collects received windows into a frame rather than opening new ones.
        peer("menu|Window|Start Collecting");
        load(gnuplot("c2.dat"), "Gnuplot");
        load(gnuplot("c3.dat"), "Gnuplot");
        // The peer still has one frame named first, and its window now holds 3 graphs; the three
        // fields before that count are icon flag, bounds and index.
        Gui.waitFor(() -> peer("state|" + first).matches("1 1 1 \\| \\S+ \\S+ \\S+ 3 .*"), 10000);
        // Collecting is turned off again so later tests get new frames.
        peer("menu|Window|Stop Collecting");
    }

    /** J53: a .gw record another program writes to the socket opens as a frame; a record carrying this client's own name does not. */
    @Test
    public void gwRecordOnSocketOpensFrame() throws Exception {
        String name = load(gnuplot("record.dat"), "Gnuplot");
        // Captured before the close, to compare with the frame rebuilt from the socket.
        String shown = state(name);
        // One byte stream holding two records: first an "echo" window carrying this client's own
        // name, then the loaded frame as written by writeFile.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        GraphWindow echo = new GraphWindow("echo");
        echo.originalClient = ElVis.myName;
        GraphWindowServer.writeRecord(out, echo);
        Gui.onEDT(() -> {
            try {
                ElVis.frameManager.getSelected().writeFile(out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Empties the desktop, so the window can only return through the socket.
        menu("Desktop", "Close All");
        // Writes straight to this instance's server port, the way another program would.
        try (Socket s = new Socket("127.0.0.1", ElVis.myServerPort)) {
            s.getOutputStream().write(b.toByteArray());
        }
        // Waits for "1 1": one frame exists and it has this name.
        Gui.waitFor(() -> state(name).startsWith("1 1 "), 10000);
        // Equal to the earlier state with the selection stars removed, so the rebuilt frame has no
        // selected cell.
        assertEquals(shown.replace("*", ""), state(name));
        // "1 0 1": one frame, none named "echo", so the record with this client's own name opened
        // nothing.
        assertEquals("1 0 1", state("echo").substring(0, 5));
    }

    /** Sends a command to the peer and returns its answer. */
    static String peer(String command) {
        toPeer.println(command);
        try {
            // Waits up to 30 seconds; a null answer fails the test and names the command.
            String r = replies.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer from peer to " + command, r);
            return r;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static String state(String name) {
        // One-element array, because the lambda run on the event thread cannot assign a local
        // variable.
        String[] r = {null};
        try {
            Gui.onEDT(() -> r[0] = CollaborationPeer.state(name));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return r[0];
    }

    /** The same, except that the peer may have selected more cells (a replayed selection adds one). */
    static boolean matches(String here, String there) {
        // Apart from stars the strings must be equal.
        if (!here.replace("*", "").equals(there.replace("*", ""))) return false;
        // Each starred cell here must appear, star included, in the peer's string; stars present
        // only there are allowed.
        for (String cell : here.split(" ")) if (cell.endsWith("*") && !there.contains(cell)) return false;
        return true;
    }

    /** Waits until the peer shows the window as this instance does. */
    static void same(String name) throws Exception {
        // Rereads both states every 100 ms for at most 10 seconds; the final assertion prints both
        // sides.
        long end = System.currentTimeMillis() + 10000;
        String here, there;
        while (!matches(here = state(name), there = peer("state|" + name)) && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue(here + " here, there\n" + there, matches(here, there));
    }

    /** Loads f through File > Load File with the filter described by filter; returns the window name. */
    static String load(File f, String filter) throws Exception {
        // The thread from chooseFile is created before the menu click and joined after it, so load
        // does not return while that thread is still running.
        Thread t = Gui.chooseFile(f, filter);
        Gui.menu("File", "Load File");
        t.join();
        return f.getCanonicalPath();
    }

    static File gnuplot(String name) throws Exception {
        File f = new File(dir, name);
        // Four points under a "# x" header line naming the file, for example "# x once" for
        // once.dat.
        Files.writeString(f.toPath(), "# x " + name.replace(".dat", "") + "\n0 1\n1 3\n2 2\n3 5\n");
        return f;
    }

    /**
     * Wraps checked exceptions so it can be called inside the Runnable actions.
     */
    static void menu(String... path) {
        try {
            Gui.menu(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JInternalFrame frame(Class<?> c) {
        // Returns the first internal frame of class c, or null if there is none.
        for (JInternalFrame f : ElVis.frameManager.getDesktop().getAllFrames()) if (c.isInstance(f)) return f;
        return null;
    }

    static void vcr(GraphFrame f, String command) {
        ((AbstractButton) Gui.find(f.vcrPanel, c -> c instanceof AbstractButton
                && command.equals(((AbstractButton) c).getActionCommand()))).doClick(0);
    }

    /** Press at (x0,y0), drag to and release at (x1,y1), in fractions of the cell. */
    static void drag(GraphPanel p, double x0, double y0, double x1, double y1) {
        // Press and release carry click count 1, the drag 0; the drag jumps straight to the end
        // point.
        mouse(p, MouseEvent.MOUSE_PRESSED, x0, y0, 1);
        mouse(p, MouseEvent.MOUSE_DRAGGED, x1, y1, 0);
        mouse(p, MouseEvent.MOUSE_RELEASED, x1, y1, 1);
    }

    static void mouse(GraphPanel p, int id, double x, double y, int clicks) {
        // Fractions are scaled by the panel's current size, for example 0.35 of a 400-pixel-wide
        // cell gives x = 140; the event is dispatched on the calling thread.
        p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                (int) (x * p.getWidth()), (int) (y * p.getHeight()), clicks, false, MouseEvent.BUTTON1));
    }
}
