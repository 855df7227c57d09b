package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** File > Print to PostScript, PDF and, for a table, HTML (J19). */
public class PrintTest {
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
        dir = Files.createTempDirectory("print").toFile();
    }

    /** File > Print of the selected frame to name; returns the text of the file(s) head. */
    static String print(String name) throws Exception {
        File f = new File(dir, name);
        Gui.chooseFile(f, null);
        Gui.menu("File", "Print");
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    /** J19: a one-graph frame prints to PostScript and to PDF; the PDF print keeps the panel on screen. */
    @Test
    public void postScriptAndPdf() throws Exception {
        GraphFrame f = Gui.plot("curve", 1, 1, 1);
        Dimension preferred = f.scopePanel.getGraphPanel(0, 0).getPreferredSize();
        assertTrue(print("curve.ps").startsWith("%!PS"));
        assertTrue(print("curve.pdf").startsWith("%PDF"));
        Gui.sync();
        assertTrue(f.scopePanel.getGraphPanel(0, 0).getWidth() > 100);
        assertEquals(preferred, f.scopePanel.getGraphPanel(0, 0).getPreferredSize());
    }

    /** A grid with no graph selected prints the whole scope panel to the chosen name. */
    @Test
    public void unselectedGridPrintsScopePanel() throws Exception {
        Gui.plot("grid", 1, 2, 2);
        Gui.menu("Graph", "Unselect All");
        assertTrue(print("grid.ps").startsWith("%!PS"));
        assertFalse(new File(dir, "grid_0_0.ps").exists());
    }

    /** J19: a selected table prints to HTML with its top text, header row and column colours. */
    @Test
    public void tableToHtml() throws Exception {
        DataTable t = new DataTable(3, 2);
        String[][] v = {{"name", "value"}, {"a<b", "1"}, {"c", "2"}};
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 2; c++) t.setValue(r, c, v[r][c]);
        t.setRowLabels(1, false, Color.yellow, Color.red, null);
        t.addTopText("Results");
        t.headerize();
        t.name = "scores";
        GraphWindow gw = new GraphWindow("scores");
        gw.setType(7);
        gw.addGraph(t, 0, 0);
        Gui.onEDT(() -> ElVis.frameManager.addGraphWindow(gw).scopePanel.selectFirst());
        String html = print("scores.html");
        assertTrue(html.startsWith("<html"));
        assertTrue(html.contains("<title>scores</title>"));
        assertTrue(html.contains("<p align=\"left\">Results</p>"));
        assertTrue(html.contains("<th>value</th>"));
        assertTrue(html.contains("a&lt;b"));
        assertTrue(html.contains("background:#ffff00;color:#ff0000;\">1</td>"));
    }
}
