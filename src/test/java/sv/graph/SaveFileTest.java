package sv.graph;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Window > Save (J16), File > Save All (J17), popup Save (J18) and Save Image (J20); each file read back. */
public class SaveFileTest {
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
        dir = Files.createTempDirectory("save").toFile();
    }

    /** Window > Save to name with the filter named by filterText, answering any message with OK. */
    static void save(String name, String filterText, boolean message) throws Exception {
        Gui.chooseFile(new File(dir, name), filterText);
        Thread ok = message ? Gui.clickInDialog("OK") : null;
        Gui.menu("Window", "Save");
        if (ok != null) ok.join(10000);
    }

    /** Fx graph at (0,1) of the newest frame: y = x^2, x = 1..10 (Gui.plot). */
    static Fx cell01() {
        return ElVis.frameManager.getFrames().lastElement().graphWindow.getGraph(0, 1);
    }

    /** J16 + J06: "t.gw" holds the binary record and "t.gw.cdf" the NetCDF copy; both reopen. */
    @Test
    public void saveGraphWindow() throws Exception {
        Gui.plot("gwsave", 1, 1, 2);
        save("t.gw", "GraphWindow", false);
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "t.gw")))) {
            assertEquals(55, in.readInt());
        }
        LoadFileTest.load(new File(dir, "t.gw"), null);
        assertEquals(100f, cell01().dataset.get(0).fx[9], 0f);
        LoadFileTest.load(new File(dir, "t.gw.cdf"), "NetCDF File");
        assertEquals("gwsave", ElVis.frameManager.getFrames().lastElement().graphWindow.name);
        assertEquals(100f, cell01().dataset.get(0).fx[9], 1e-4);
    }

    /** J16 + J04: what Save writes as .eml opens again through the EML filter as an ElVis document. */
    @Test
    public void saveEml() throws Exception {
        Gui.plot("emlsave", 1, 1, 2);
        save("t.eml", "Markup", true);
        assertTrue(new EMLProc(new File(dir, "t.eml").getPath()).isElVis());
        LoadFileTest.load(new File(dir, "t.eml"), "Markup");
        assertEquals("emlsave 1", cell01().name);
        assertEquals(100f, cell01().dataset.get(0).fx[9], 0f);
    }

    /** J16: a .cdf name gets NetCDF only (after the leftover "before saving" message). */
    @Test
    public void saveNetCDF() throws Exception {
        Gui.plot("cdfsave", 1, 1, 2);
        save("t.cdf", "NetCDF", true);
        LoadFileTest.load(new File(dir, "t.cdf"), "NetCDF File");
        assertEquals("cdfsave", ElVis.frameManager.getFrames().lastElement().graphWindow.name);
    }

    /** J17: Save All writes one .cdf per frame and a .glst that loads them all back. */
    @Test
    public void saveAll() throws Exception {
        Gui.plot("all", 1, 1, 2);
        int n = ElVis.frameManager.getFrames().size();
        Gui.chooseFile(new File(dir, "all.glst"), "List");
        Gui.menu("File", "Save All");
        assertTrue(new File(dir, "all_" + (n - 1) + ".cdf").exists());
        LoadFileTest.load(new File(dir, "all.glst"), "List");
        Gui.waitFor(() -> ElVis.frameManager.getFrames().size() == 2 * n, 10000);
        assertEquals("all", ElVis.frameManager.getFrames().lastElement().graphWindow.name);
    }

    /** J18: popup Save writes the record and its NetCDF copy. */
    @Test
    public void popupSave() throws Exception {
        GraphFrame f = Gui.plot("popup", 1, 1, 1);
        Gui.chooseFile(new File(dir, "p.gw"), null);
        Gui.popup(f.scopePanel.getGraphPanel(0, 0), "Save");
        assertTrue(new File(dir, "p.gw").length() > 8);
        LoadFileTest.load(new File(dir, "p.gw.cdf"), "NetCDF File");
        assertEquals("popup", ElVis.frameManager.getFrames().lastElement().graphWindow.name);
    }

    /** J20: Save Image writes one JPEG per step of an indexed graph. */
    @Test
    public void saveStepImages() throws Exception {
        GraphWindow gw = new GraphWindow("steps");
        gw.setType(2);
        Fxi fxi = new Fxi("steps");
        for (int i = 0; i < 3; i++)
            fxi.addDataset(new Data1DIndex("p", 2, new float[] {0, 1}, new float[] {i, 2 * i}, i));
        gw.addGraph(fxi, 0, 0);
        GraphFrame[] f = new GraphFrame[1];
        Gui.onEDT(() -> f[0] = ElVis.frameManager.addGraphWindow(gw));
        File images = new File(dir, "img");
        images.mkdirs();
        Gui.chooseFile(new File(images, "s.jpg"), "JPEG");
        Gui.popup(f[0].scopePanel.getGraphPanel(0, 0), "Save Image");
        String[] names = images.list();
        assertEquals(3, names.length);
        for (String name : names) assertTrue(name, name.matches("s000[0-2]\\.jpg"));
    }
}
