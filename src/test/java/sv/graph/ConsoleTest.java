package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The Desktop menu's console sessions (J47, J48, J50) against the stand-in's interpreters. */
public class ConsoleTest {
    /** The stand-in's /p tree and its address, http://127.0.0.1:port/ */
    static File p;
    static String web;

    /** Starts the stand-in (a fresh /p tree) and ElVis pointed at it, and signs on as alice. */
    @BeforeClass
    public static void start() throws Exception {
        p = Files.createTempDirectory("p").toFile();
        StandInServer.pRoot = p;
        int port = StandInServer.start(0, new File("stubs/data")).getPort();
        web = "http://127.0.0.1:" + port + "/";
        String s = web + "elvis/servlets/servlet/";
        Gui.startElVis("credentialServlet=" + s + "FwrUtil", "elVisServlet=" + s + "ElVisUtil",
                "pythonServlet=" + s + "ElVisPy", "mdsServlet=" + web + "elvis/servlet/MdsToElVis",
                "http.proxyHost=127.0.0.1", "http.proxyPort=" + port);
        Gui.signOn("alice", "alice-pass");
    }

    /**
     * Clicks Desktop > item; returns the new console frame once the session's first answer is in
     * (rplot/cstate: the collector it then asks for; python: the prompt).
     */
    static GraphFrame open(String item) throws Exception {
        List<JInternalFrame> before = Arrays.asList(ElVis.desktopPane.getAllFrames());
        Gui.menu("Desktop", item);
        GraphFrame f = (GraphFrame) Gui.waitFor(() -> Arrays.stream(ElVis.desktopPane.getAllFrames())
                .filter(x -> x instanceof GraphFrame && !before.contains(x)).findFirst().orElse(null), 10000);
        Gui.waitFor(() -> f.clPanel.host != null || text(f).contains(">>>"), 10000);
        idle(f);
        return f;
    }

    /** Types line and Enter in the console; returns the console text once it holds expect. */
    static String type(GraphFrame f, String line, String expect) throws Exception {
        CLPanel c = f.clPanel;
        Gui.onEDT(() -> {
            c.input.setText(line);
            c.input.dispatchEvent(new KeyEvent(c.input, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
        });
        String t = Gui.waitFor(() -> text(f).contains(expect) ? text(f) : null, 10000);
        idle(f);
        return t;
    }

    /** Waits until the console's reader has handled the answer and sleeps (the next line may go). */
    static void idle(GraphFrame f) throws Exception {
        Thread r = f.clPanel.clReader;
        Gui.waitFor(() -> r.getState() == Thread.State.TIMED_WAITING || !r.isAlive(), 10000);
    }

    static String text(GraphFrame f) {
        try {
            return f.clPanel.console.getDocument().getText(0, f.clPanel.console.getDocument().getLength());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean green(GraphFrame f) {
        return f.clPanel.indicator.getBackground().equals(new Color(0, 150, 0));
    }

    static AbstractButton button(java.awt.Container in, String button) {
        return (AbstractButton) Gui.find(in, c -> c instanceof AbstractButton
                && button.equals(((AbstractButton) c).getText()));
    }

    static void click(java.awt.Container in, String button) throws Exception {
        Gui.onEDT(() -> button(in, button).doClick(0));
    }

    /** Enters a shot in a parameter panel's shot field, which the user clicks first, and Enter. */
    static void shot(JTextField tf, String shot) throws Exception {
        Gui.onEDT(() -> {
            tf.dispatchEvent(new FocusEvent(tf, FocusEvent.FOCUS_GAINED));
            tf.setText(shot);
            tf.postActionEvent();
        });
    }

    /**
     * J47: rplot's output keeps its spaces, its colour sequences become styles, the indicator turns
     * green; a plot file the command writes joins the frame's scope.
     */
    @Test
    public void rplot() throws Exception {
        GraphFrame f = open("rplot...");
        assertTrue(type(f, "echo sum of 2 and 3 is $((2+3))", "sum of 2 and 3 is 5").length() > 0);
        assertTrue(f.clPanel.indicator.getBackground().toString(), green(f));
        String t = type(f, "printf '\\033[31mred\\033[0m or plain\\n'", "red or plain");
        assertFalse(t.contains("\033"));
        type(f, "seq 3 | awk '{print $1, $1*$1}' > sq.plot; echo made", "made");
        Fx g = Gui.waitFor(() -> f.graphWindow.graphV.isEmpty() ? null : f.graphWindow.graphV.get(0), 10000);
        assertArrayEquals(new float[] {1, 4, 9}, Arrays.copyOf(g.dataset.get(0).fx, 3), 0f);
        assertFalse(new File(p, "p/elvis/alice/sq.plot").exists());
    }

    /** J48: cstate likewise; its interpreter's end disables the input. */
    @Test
    public void cstate() throws Exception {
        GraphFrame f = open("cstate...");
        type(f, "echo cstate $((6*7))", "cstate 42");
        assertTrue(green(f));
        type(f, "exit", "exit");
        Gui.waitFor(() -> f.clPanel.input.getText().equals("Program ended.") && !f.programRunning, 10000);
    }

    /**
     * J50: NumPy/Sage's Retrieve Dataset sends the selected graph's data; the console sees it. Its
     * panel sets up a shot with EFIT02 alone.
     */
    @Test
    public void numpy() throws Exception {
        GraphFrame g = Gui.plot("squares", 1, 1, 1);
        Gui.onEDT(() -> ((GraphPanel) g.graphPanelV.get(0)).selectBorder(true));
        GraphFrame f = open("NumPy/Sage...");
        click(f.numPanel, "Retrieve Dataset");
        Gui.waitFor(() -> text(f).contains("dataset y0: 10 points"), 10000);
        idle(f);
        type(f, "print(data.y.sum() + data.x[-1])", "65.0");
        NumPyParameterPanel n = f.numPanel;
        shot(n.shotTF, "120002");
        assertEquals("N Y", n.efit1TF.getText() + " " + n.efit2TF.getText());
        assertTrue(button(n, "Setup Shot Data").isEnabled());
    }

    /** A console whose servlet cannot be reached: a command that waits for its answer returns. */
    @Test
    public void unreachable() throws Exception {
        CLPanel c = new CLPanel("rplot", "http://127.0.0.1:" + Gui.freePort() + "/x", null, null);
        Thread t = new Thread(() -> c.enterText("echo", true));
        t.setDaemon(true);
        t.start();
        Gui.waitFor(() -> !t.isAlive(), 10000);
    }
}
