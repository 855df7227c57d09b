package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** File > Load File with each reader's filter (J02-J04, J06-J10), on files the tests write. */
public class LoadFileTest {
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
        dir = Files.createTempDirectory("load").toFile();
    }

    static File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** Loads f through File > Load File with the filter named by filterText; returns the newest frame. */
    static GraphFrame load(File f, String filterText) throws Exception {
        int n = ElVis.frameManager.getFrames().size();
        Gui.chooseFile(f, filterText);
        Gui.menu("File", "Load File");
        Gui.waitFor(() -> ElVis.frameManager.getFrames().size() > n, 10000);
        Gui.sync();
        return ElVis.frameManager.getFrames().lastElement();
    }

    /** A one-graph window with one dataset y = k x. */
    static GraphWindow window(String name, float k) {
        GraphWindow gw = new GraphWindow(name);
        gw.setLayout(1, 1);
        gw.setType(1);
        Fx fx = new Fx(name);
        fx.addDataset(new Data1D("line", 3, new float[] {0, 1, 2}, new float[] {0, k, 2 * k}));
        gw.addGraph(fx, 0, 0);
        return gw;
    }

    /** J02: x column, two y columns named by the comment line; a second block after two blank lines. */
    @Test
    public void gnuplotDataFile() throws Exception {
        File f = write("sq.gp", "# x up down\n0 0 3\n1 1 2\n\n2 4 1\n3 9 0\n\n\n0 5\n1 6\n");
        Fx fx = load(f, "Gnuplot").graphWindow.getGraph(0, 0);
        assertEquals(3, fx.dataset.size());
        assertEquals("up", fx.dataset.get(0).name);
        assertEquals(4, fx.dataset.get(0).nPoints);      // one blank line only breaks the curve
        assertEquals(9f, fx.dataset.get(0).fx[3], 0f);
        assertEquals(2, fx.dataset.get(2).nPoints);
        assertEquals("x", fx.getXLabel().text);
    }

    /** J03: an ElVis NetCDF file opens as its window, axis labels kept, without a NetCDF panel. */
    @Test
    public void elvisNetCDF() throws Exception {
        File f = new File(dir, "e.cdf");
        GraphWindow w = window("written", 3);
        w.getGraph(0, 0).setXLabel("time (s)");
        w.writeNetCDF(f.getPath());
        GraphFrame gf = load(f, "NetCDF File");
        assertEquals("written", gf.graphWindow.name);
        assertNull(gf.netCDFPanel);
        assertEquals(6f, gf.graphWindow.getGraph(0, 0).dataset.get(0).fx[2], 1e-6);
        assertEquals("time (s)", gf.graphWindow.getGraph(0, 0).getXLabel().text);
    }

    /** J04: the DataTable example of DataTable's comment (Item="v" attributes) opens as a table. */
    @Test
    public void emlDataTableExample() throws Exception {
        File f = write("bee.eml", "<math:ElVisML xmlns:math=\"http://x\"><math:DataTable title=\"Bee Surface\" index=\"0\" xLocation=\"0\" yLocation=\"3\">"
            + "<math:TopString value=\"This is the Bee Surface table,\" index=\"0\" alignment=\"center\" width=\"0\"/>"
            + "<math:RowLabel index=\"0\" label=\"true\"/><math:RowColor index=\"0\" color=\"1.0, 1.0, 1.0\"/>"
            + "<math:FontColor index=\"0\" color=\"0.0, 0.0, 1.0\"/>"
            + "<math:Table nRows=\"2\" nColumns=\"2\" rows=\",Maximin,Minimax\" columns=\"Simple Bee,Bee Surface\"\n"
            + " Item=\"39.0\" Item=\"0.1\"\n Item=\"50.5\" Item=\"0.0\"/>"
            + "<math:BackgroundColor red=\"230\" green=\"255\" blue=\"230\"/></math:DataTable></math:ElVisML>");
        GraphFrame gf = load(f, "ElVis Markup");
        assertEquals(4, gf.nRows);
        DataTable t = (DataTable) gf.graphWindow.getGraph(3, 0);
        assertEquals("Bee Surface", t.name);
        assertEquals("Simple Bee", t.columnNames[1]);
        assertEquals("Maximin", t.tableData[0][0]);
        assertEquals("0.0", t.tableData[1][2]);
        assertEquals(2, t.nRows);                        // the rows drawn and sized: both data rows
        assertEquals(Color.blue, t.table.prepareRenderer(t.table.getCellRenderer(0, 0), 0, 0).getForeground());
        assertEquals("This is the Bee Surface table,", t.topText.get(0).getText());
        assertEquals("_blank", gf.scopePanel.getGraphPanel(0, 0).graph.name);   // not ElVis's own EML
    }

    /** J06: a .gw record (as GraphFrame.writeFile writes it) reopens whatever filter is active. */
    @Test
    public void gwFile() throws Exception {
        File f = new File(dir, "w.gw");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeInt(55);
            out.writeInt(0);
            new DataSource("*", "*", "*").write(out);
            window("saved", 2).writeSequential(out);
        }
        GraphFrame gf = load(f, "Gnuplot");
        assertEquals("saved", gf.graphWindow.name);
        assertEquals(4f, gf.graphWindow.getGraph(0, 0).dataset.get(0).fx[2], 0f);
        assertNull(gf.graphWindow.host);                 // the wildcard source stamps nothing
    }

    /** A .gw file that holds no record gives an error dialog and no frame. */
    @Test
    public void badGwFile() throws Exception {
        File f = write("bad.gw", "not a record");
        int n = ElVis.frameManager.getFrames().size();
        Gui.chooseFile(f, null);
        Thread ok = Gui.clickInDialog("OK");
        Gui.menu("File", "Load File");                   // returns once the error dialog is closed
        ok.join(10000);
        assertFalse(ok.isAlive());
        assertEquals(n, ElVis.frameManager.getFrames().size());
    }

    /** J07: a .glst list opens one frame per NetCDF file it names. */
    @Test
    public void glstList() throws Exception {
        window("first", 1).writeNetCDF(new File(dir, "a.cdf").getPath());
        window("second", 2).writeNetCDF(new File(dir, "b.cdf").getPath());
        int n = ElVis.frameManager.getFrames().size();
        load(write("ab.glst", dir + "/a.cdf\n" + dir + "/b.cdf"), "NetCDF List");
        Gui.waitFor(() -> ElVis.frameManager.getFrames().size() == n + 2, 5000);
        assertEquals("second", ElVis.frameManager.getFrames().lastElement().graphWindow.name);
    }

    /**
     * J08: every image of the folder is one step of the movie; the slider shows each of them, also
     * past a file that is no image; a step to the last frame (as a collaborator's replays) stays.
     */
    @Test
    public void jpegFolderMovie() throws Exception {
        File movie = new File(dir, "movie");
        movie.mkdirs();
        Color[] colors = {Color.red, Color.green, Color.blue};
        for (int i = 0; i < 3; i++) {
            BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 64, 48);
            ImageIO.write(im, "jpg", new File(movie, "f" + i + ".jpg"));
        }
        Files.writeString(new File(movie, "notes.txt").toPath(), "not an image");
        GraphFrame gf = load(new File(movie, "f0.jpg"), "JPEG");
        assertEquals(8, gf.graphWindow.getType());
        GraphPanel gp = gf.scopePanel.getGraphPanel(0, 0);
        Set<Integer> seen = new HashSet<>();
        for (int v = 0; v <= gf.vcrPanel.slider.getMaximum(); v++) {
            int value = v;
            Gui.onEDT(() -> gf.vcrPanel.slider.setValue(value));
            Gui.sync();
            BufferedImage shot = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
            Gui.onEDT(() -> gp.paint(shot.createGraphics()));
            Color c = new Color(shot.getRGB(gp.getWidth() / 2, gp.getHeight() / 2));
            seen.add(c.getRed() > 200 ? 0 : c.getGreen() > 200 ? 1 : c.getBlue() > 200 ? 2 : -1);
        }
        assertEquals(Set.of(0, 1, 2), seen);
        Fxm m = (Fxm) gf.graphWindow.getGraph(0, 0);
        Gui.onEDT(() -> {
            gf.vcrPanel.slider.setValue(0);
            gf.setIndex(m.maxIndexElement);
        });
        assertEquals(3, m.indexElement);
    }

    /**
     * J09: run1.xy, run2.xy are two steps; run3.xy written later is picked up by the monitor as a
     * step of its own; a series goes on past its first number's digits (run9.xy, run10.xy).
     */
    @Test
    public void xySeries() throws Exception {
        write("xy/run1.xy", "# x y\n0 1\n1 2\n");
        write("xy/run2.xy", "0, 2\n1, 4\n");
        GraphFrame gf = load(new File(dir, "xy/run1.xy"), "XY Data");
        FxiMonitor fm = (FxiMonitor) gf.graphWindow.getGraph(0, 0);
        assertEquals(2, fm.stepV.size());
        write("xy/run3.xy", "0 3\n1 6\n");
        Gui.waitFor(() -> fm.stepV.size() == 3, 12000);
        assertEquals(1, ((Vector) fm.stepV.get(1)).size());
        write("xy9/run10.xy", "0 5\n1 7\n");
        assertEquals(2, new FxiMonitor(write("xy9/run9.xy", "0 4\n1 6\n").getPath()).stepV.size());
    }

    /** J10: a text export with two blocks (header lines, then numbers) gives two stacked graphs. */
    @Test
    public void webToolsText() throws Exception {
        File f = write("export.txt", "Shot 120001 IP\ntime ip\n0 0\n0.1 5\nShot 120001 NE\n0 1\n0.1 2\n0.2 3\n");
        GraphFrame gf = load(f, "All Files");
        assertEquals(2, gf.nRows);
        Fx ip = gf.graphWindow.getGraph(0, 0);
        assertEquals("Shot 120001 IP", ip.getTitle());
        assertEquals("ip", ip.dataset.get(0).name);
        assertEquals(3, gf.graphWindow.getGraph(1, 0).dataset.get(0).nPoints);
    }
}
