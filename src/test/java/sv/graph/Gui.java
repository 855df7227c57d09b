package sv.graph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import static org.junit.Assert.fail;

/**
 * Test helpers: a fresh user.home and free ports, ElVis started through its own main, menu clicks,
 * answers to the modal dialogs the program opens, and waiting for the event thread.
 */
public class Gui {

    static {
        // A test thread that makes the first MouseEvent while the toolkit thread dispatches a
        // pointer crossing deadlocks with it on MouseEvent's class set-up: done before any window.
        MouseEvent.getMouseModifiersText(0);
    }

    /** Points user.home (ElVis's preferences folder) at a new temporary folder and returns it. */
    public static File tempHome() throws Exception {
        File home = Files.createTempDirectory("elvis-home").toFile();
        System.setProperty("user.home", home.getPath());
        return home;
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts ElVis as its main does, with a temporary home, a free GraphWindowServer port and the
     * given system properties ("key=value"), and waits until its window shows.
     */
    public static ElVis startElVis(String... props) throws Exception {
        tempHome();
        System.setProperty("elvis.port", "" + freePort());
        for (String p : props) {
            int i = p.indexOf('=');
            System.setProperty(p.substring(0, i), p.substring(i + 1));
        }
        ElVis.main(new String[0]);
        waitFor(() -> ElVis.Elvis.mainFrame.isShowing() && ElVis.frameManager != null, 20000);
        sync();
        return ElVis.Elvis;
    }

    /** Clicks the menu item at the given path of labels, e.g. menu(bar, "Window", "Tile"). */
    public static void menu(JMenuBar bar, String... path) throws Exception {
        onEDT(() -> {
            Component c = null;
            for (int i = 0; i < bar.getMenuCount() && c == null; i++)
                if (bar.getMenu(i) != null && bar.getMenu(i).getText().trim().equals(path[0])) c = bar.getMenu(i);
            for (int k = 1; k < path.length && c != null; k++) {
                JMenu m = (JMenu) c;
                c = null;
                for (int i = 0; i < m.getItemCount(); i++) {
                    JMenuItem it = m.getItem(i);
                    if (it != null && it.getText().equals(path[k])) c = it;
                }
            }
            if (c == null) fail("no menu item " + String.join(" > ", path));
            ((AbstractButton) c).doClick(0);
        });
    }

    /** Clicks an ElVis menu item. */
    public static void menu(String... path) throws Exception {
        menu(ElVis.Elvis.getJMenuBar(), path);
    }

    /**
     * Runs action on the next modal dialog that shows, however late, from a background thread, so
     * a test can start the command that opens the dialog right after calling this.
     */
    public static Thread whenDialog(Consumer<JDialog> action) {
        return whenShown(Gui::showingDialog, action);
    }

    /** The dialog that shows now, or null. */
    public static JDialog showingDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
        return null;
    }

    /** On a daemon thread, waits until shown gives a component, however late, then runs action on it on the event thread. */
    static <T> Thread whenShown(Supplier<T> shown, Consumer<T> action) {
        Thread t = new Thread(() -> {
            try {
                T c = waitFor(shown, Long.MAX_VALUE);
                onEDT(() -> action.accept(c));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Answers the next option-pane dialog with value (e.g. JOptionPane.OK_OPTION), as whenDialog
     * does; returns the list its message is added to.
     */
    public static List<Object> answerDialog(Object value) {
        List<Object> messages = new Vector<>();
        whenDialog(d -> {
            JOptionPane p = (JOptionPane) find(d, c -> c instanceof JOptionPane);
            messages.add(p.getMessage());
            p.setValue(value);
        });
        return messages;
    }

    /**
     * Answers the next dialog (a modal JDialog, or an internal option pane on a desktop) by
     * clicking its button with the given text.
     */
    public static Thread clickInDialog(String button) {
        Predicate<Component> isButton = c -> c instanceof AbstractButton && button.equals(((AbstractButton) c).getText());
        return whenShown(() -> {
            for (Window w : Window.getWindows()) {
                Component p = !w.isShowing() ? null : w instanceof JDialog ? w
                        : find(w, c -> c instanceof JOptionPane && c.isShowing());
                Component x = p == null ? null : find((Container) p, isButton);
                if (x != null) return (AbstractButton) x;
            }
            return null;
        }, b -> b.doClick(0));
    }

    /** Answers the next file chooser with a file, choosing the filter whose description holds filterText. */
    public static Thread chooseFile(File f, String filterText) {
        return whenDialog(d -> {
            JFileChooser fc = (JFileChooser) find(d, c -> c instanceof JFileChooser);
            if (filterText != null)
                for (FileFilter ff : fc.getChoosableFileFilters())
                    if (ff.getDescription().contains(filterText)) fc.setFileFilter(ff);
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /**
     * Hands a rows x columns window of Fx graphs (cell k plots y = x^(k+1), x = 1..10) to the
     * frame manager as ElVis's loaders do, and returns the new frame.
     */
    public static GraphFrame plot(String name, int type, int rows, int columns) throws Exception {
        GraphWindow gw = new GraphWindow(name);
        gw.setType(type);
        gw.setLayout(rows, columns);
        for (int k = 0; k < rows * columns; k++) {
            float[] x = new float[10], y = new float[10];
            for (int i = 0; i < 10; i++) {
                x[i] = i + 1;
                y[i] = (float) Math.pow(i + 1, k + 1);
            }
            Fx fx = new Fx(name + " " + k);
            fx.addDataset(new Data1D("y" + k, x, y));
            gw.addGraph(fx, k / columns, k % columns);
        }
        GraphFrame[] f = new GraphFrame[1];
        onEDT(() -> f[0] = ElVis.frameManager.addGraphWindow(gw));
        sync();
        return f[0];
    }

    /**
     * Dispatches a mouse event to c on the event thread: id is e.g. MouseEvent.MOUSE_PRESSED,
     * mods the InputEvent *_DOWN_MASK bits (a button mask picks the button, default left).
     */
    public static void mouse(Component c, int id, int x, int y, int mods, int clicks) throws Exception {
        int button = (mods & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3
                : (mods & InputEvent.BUTTON2_DOWN_MASK) != 0 ? MouseEvent.BUTTON2 : MouseEvent.BUTTON1;
        if (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED)
            mods |= button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : 0;
        if (id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED)
            mods &= ~(InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
        MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false,
                id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button);
        onEDT(() -> c.dispatchEvent(e));
    }

    /** A left click (press, release, click) at (x, y) with the given modifier mask. */
    public static void click(Component c, int x, int y, int mods) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, mods, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, mods, 1);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, mods, 1);
    }

    /** Right-clicks the graph panel and clicks the popup item at the given path of labels. */
    public static void popup(GraphPanel p, String... path) throws Exception {
        mouse(p, MouseEvent.MOUSE_PRESSED, 20, 20, InputEvent.BUTTON3_DOWN_MASK, 1);
        mouse(p, MouseEvent.MOUSE_RELEASED, 20, 20, InputEvent.BUTTON3_DOWN_MASK, 1);
        onEDT(() -> {
            JPopupMenu menu = p.gwPopupMenu.popup;
            Component c = menu;
            for (String label : path) {
                Container in = c instanceof JMenu ? ((JMenu) c).getPopupMenu() : (Container) c;
                c = find(in, b -> b instanceof AbstractButton && label.equals(((AbstractButton) b).getText()));
                if (c == null) fail("no popup item " + label);
            }
            menu.setVisible(false);
            ((AbstractButton) c).doClick(0);
        });
    }

    /** J46: Sign On in ElVis's credential frame; waits until ElVis holds the credential. */
    public static void signOn(String user, String pass) throws Exception {
        onEDT(() -> {
            for (javax.swing.JInternalFrame f : ElVis.desktopPane.getAllFrames())
                if (f instanceof sv.cppgservlet.CredentialFrame) {
                    sv.cppgservlet.CredentialPanel p = ((sv.cppgservlet.CredentialFrame) f).credentialPanel;
                    p.setUsername(user);
                    ((javax.swing.JPasswordField) find(p, c -> c instanceof javax.swing.JPasswordField)).setText(pass);
                    ((AbstractButton) find(p, c -> c instanceof AbstractButton
                            && "Sign On".equals(((AbstractButton) c).getText()))).doClick(0);
                }
        });
        waitFor(() -> ElVis.Elvis.hasCredential(), 10000);
    }

    /** Code that may throw, for exitStatus. */
    public interface Action {
        void run() throws Exception;
    }

    /** Runs action with System.exit intercepted; returns the status it exited with, or -1. */
    public static int exitStatus(Action action) {
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit " + s);
            }
        });
        try {
            action.run();
        } catch (Exception e) {
            // the intercepted exit
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    public static Component find(Container root, Predicate<Component> p) {
        for (Component c : root.getComponents()) {
            if (p.test(c)) return c;
            if (c instanceof Container) {
                Component r = find((Container) c, p);
                if (r != null) return r;
            }
        }
        return null;
    }

    public static void onEDT(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeAndWait(r);
    }

    /** Lets the event thread finish what is queued. */
    public static void sync() throws Exception {
        onEDT(() -> { });
    }

    /** Polls until the supplier gives a non-null value other than false; fails after ms. */
    public static <T> T waitFor(Supplier<T> s, long ms) throws Exception {
        long start = System.currentTimeMillis();
        while (true) {
            T v = null;
            try {
                v = s.get();
            } catch (RuntimeException e) {
                // not there yet
            }
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() - start > ms) fail("timed out waiting");
            Thread.sleep(50);
        }
    }
}
