import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTable;

import sv.graph.GraphPanel;
import sv.graph.Gui;
import standin.StandInServer;

/**
 * GTC test fixture: the stand-in with a user of its own, GTC started in-process through it, and
 * the helpers the run tests share. Runs go to the real /p (GTCreader hard-codes it); the user's
 * pshr folders are new and are removed afterwards.
 */
class GtcSetup {

    static StandInServer server;
    static String user, pshr;
    private static final List<File> made = new ArrayList<>();

    /** Picks a user whose pshr folder does not exist yet; notes the /p folders missing so far. */
    static void pickUser() {
        int n = 1000 + (int) (ProcessHandle.current().pid() % 8000);
        while (new File("/p/fgweb/gtc/pshr" + n).exists()) n++;
        user = "gtc" + n;
        pshr = "pshr" + n;
        for (String d : new String[] {"/p", "/p/fgweb", "/p/fgweb/gtc", "/p/fgweb/w3_html", "/p/fgweb/w3_html/gtc"})
            if (!new File(d).exists()) made.add(0, new File(d));
    }

    /** Starts the stand-in and GTC, and types the user's passphrase (no Sign On). */
    static void start() throws Exception {
        pickUser();
        // The stand-in numbers pshr folders by place in its users file: put the user at its number.
        File data = Files.createTempDirectory("gtc-data").toFile(), users = new File(data, "users");
        data.deleteOnExit();
        users.deleteOnExit();
        Files.writeString(users.toPath(), "-\n".repeat(Integer.parseInt(pshr.substring(4)) - 1) + user + " pass\n");
        server = startGTC(data, user);
        Gui.onEDT(() -> ((JPasswordField) Gui.find(GTC.credentialFrame, c -> c instanceof JPasswordField)).setText("pass"));
    }

    /**
     * Starts the stand-in on a data folder and GTC in-process through it (its servlet property and
     * the proxy for the URLs GTC fixes), as user when one is given; waits for GTC's window.
     */
    static StandInServer startGTC(File data, String user) throws Exception {
        StandInServer s = StandInServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.getPort());
        System.setProperty("gtcServlet", "http://127.0.0.1:" + s.getPort() + "/elvis/servlets/servlet/GTCUtil");
        if (user != null) System.setProperty("username", user);
        Gui.tempHome();
        GTC.main(new String[0]);
        Gui.waitFor(() -> GTC.mainFrame.isShowing(), 20000);
        Gui.sync();
        return s;
    }

    static void stop() throws Exception {
        server.stop();
        clean();
    }

    /** Removes the user's run and web folders and the /p folders pickUser() found missing. */
    static void clean() throws Exception {
        for (File f : new File[] {run(""), web("")})
            if (f.exists())
                try (Stream<Path> s = Files.walk(f.toPath())) {
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
        for (File d : made) d.delete();
    }

    /** The server folder of a run of the user. */
    static File run(String id) {
        return new File("/p/fgweb/gtc/" + pshr + "/" + id);
    }

    /** The web folder of a run of the user. */
    static File web(String id) {
        return new File("/p/fgweb/w3_html/gtc/" + pshr + "/" + id);
    }

    /** The text of a file, "" when it cannot be read. */
    static String read(File f) {
        try {
            return Files.readString(f.toPath());
        } catch (Exception e) {
            return "";
        }
    }

    /** The button with this text or action command inside c. */
    static AbstractButton button(Container c, String text) {
        return (AbstractButton) Gui.find(c, b -> b instanceof AbstractButton
                && (text.equals(((AbstractButton) b).getText()) || text.equals(((AbstractButton) b).getActionCommand())));
    }

    /** Clicks that button on the event thread. */
    static void click(Container c, String text) throws Exception {
        Gui.onEDT(() -> button(c, text).doClick(0));
    }

    /** Clicks Sign On and waits for the Run History it refreshes. */
    static void signOn() throws Exception {
        click(GTC.credentialFrame, "Sign On");
        Gui.waitFor(() -> table().getValueAt(0, 3), 10000);
    }

    static JTable table() {
        return (JTable) Gui.find(GTC.historyFrame, c -> c instanceof JTable);
    }

    /** The Run History status of run id, null when it has no row. */
    static Object status(String id) {
        for (int r = 0; r < table().getRowCount(); r++)
            if (id.equals(table().getValueAt(r, 0))) return table().getValueAt(r, 3);
        return null;
    }

    /** Selects the history row of run id and clicks the history button. */
    static void history(String id, String button) throws Exception {
        Gui.onEDT(() -> {
            for (int r = 0; r < table().getRowCount(); r++)
                if (id.equals(table().getValueAt(r, 0))) table().setRowSelectionInterval(r, r);
        });
        click(GTC.historyFrame, button);
    }

    /** The monitor frame of run id, once it shows. */
    static MonitorFrame monitor(String id) throws Exception {
        return Gui.waitFor(() -> {
            for (Component c : GTC.gtc.desktopPane.getComponents())
                if (c instanceof MonitorFrame && ((MonitorFrame) c).getTitle().startsWith("Run " + id + " "))
                    return (MonitorFrame) c;
            return null;
        }, 10000);
    }

    static String progress(MonitorFrame m) {
        return ((JProgressBar) Gui.find(m, c -> c instanceof JProgressBar)).getString();
    }

    /** The panel of monitor graph n (0-2 curves, 3 snapshot images). */
    static GraphPanel panel(MonitorFrame m, int n) {
        return (GraphPanel) m.graphPanelV.get(n);
    }

    /** Number of points of curve n of the monitor. */
    static int points(MonitorFrame m, int n) {
        return panel(m, n).graph.dataset.isEmpty() ? 0 : panel(m, n).graph.dataset.get(0).nPoints;
    }

    /** The snapshot panel as painted now. */
    static BufferedImage snapshot(MonitorFrame m) throws Exception {
        GraphPanel p = panel(m, 3);
        BufferedImage b = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.onEDT(() -> p.paint(b.getGraphics()));
        return b;
    }

    /** Waits until the snapshot panel shows the colour map's red (the image comes after its step's curves). */
    static void waitForSnapshot(MonitorFrame m) throws Exception {
        Gui.waitFor(() -> {
            try {
                return reds(snapshot(m)) > 100;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
    }

    /** Pixels of the image that are strong red (the colour map's top, absent from the empty panel). */
    static int reds(BufferedImage b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getRGB(x, y);
                if ((c >> 16 & 255) > 200 && (c >> 8 & 255) < 90 && (c & 255) < 90) n++;
            }
        return n;
    }
}
