package sv.graph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import static org.junit.Assert.fail;

/**
 * Test helpers: a fresh user.home and free ports, ElVis started through its own main, menu clicks,
 * answers to the modal dialogs the program opens, and waiting for the event thread.
 */
public class Gui {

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
     * Runs action on the next modal dialog that shows within 20 s, from a background thread, so a
     * test can start the command that opens the dialog right after calling this.
     */
    public static Thread whenDialog(Consumer<JDialog> action) {
        Thread t = new Thread(() -> {
            try {
                JDialog d = waitFor(() -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
                    return null;
                }, 20000);
                onEDT(() -> action.accept(d));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Answers the next dialog by clicking its button with the given text. */
    public static Thread clickInDialog(String button) {
        return whenDialog(d -> ((AbstractButton) find(d, c -> c instanceof AbstractButton
                && button.equals(((AbstractButton) c).getText()))).doClick(0));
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
        long end = System.currentTimeMillis() + ms;
        while (true) {
            T v = null;
            try {
                v = s.get();
            } catch (RuntimeException e) {
                // not there yet
            }
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(50);
        }
    }
}
