/*
 * Exercises the single Graph Editor obtained from frameManager: editing a selected graph through
 * its fields and buttons, the warning for a log axis on negative data, the colour scale chooser's
 * stops, and popup Copy/Paste. Controls are found by walking the editor's component tree with
 * Gui.find, in tree order. Colour choices go through a dialog handler registered before the click
 * that opens the chooser.
 */
package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Graph Editor, its colour scale and the popup Copy/Paste (jobs J40-J42). */
public class GraphEditorTest {

    /**
     * Looked up once for all tests; it shows whichever graph is currently selected.
     */
    static GraphEditor editor;

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
        editor = ElVis.frameManager.getGraphEditor();
    }

    /**
     * Collects every component of the given type that Gui.find visits; the predicate always
     * returns false, so the search never stops at a match.
     */
    static <T extends Component> List<T> all(Class<T> type) {
        List<T> l = new ArrayList<>();
        Gui.find(editor, c -> {
            if (type.isInstance(c)) l.add(type.cast(c));
            return false;
        });
        return l;
    }

    static AbstractButton button(String text) {
        return (AbstractButton) Gui.find(editor, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    /** Presses an editor button that opens a colour chooser and picks the colour there. */
    static void chooseColor(AbstractButton b, Color color) throws Exception {
        // Registered before the click, so the handler is waiting when the chooser dialog appears.
        Gui.whenDialog(d -> {
            ((JColorChooser) Gui.find(d, c -> c instanceof JColorChooser)).setColor(color);
            ((AbstractButton) Gui.find(d, c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        Gui.onEDT(() -> b.doClick(0));
    }

    /** J40: the editor changes the selected graph's title, dataset colour, style, thickness, lines/points, legend text, log axis and legend. */
    @Test
    public void editGraph() throws Exception {
        GraphFrame f = Gui.plot("edit", 1, 1, 2);
        GraphPanel a = f.scopePanel.getGraphPanel(0, 0), b = f.scopePanel.getGraphPanel(0, 1);
        // Clicking cell (0,1) selects b, so the edits below go to b and must leave a unchanged.
        Gui.click(b, 200, 150, 0);
        Gui.menu("Desktop", "Editor...");
        assertFalse(editor.isIcon());
        boolean legend = b.graph.isLegend();
        // Uses the second "Color..." button in tree order; the assertions below expect it to reach
        // dataset 0's colour.
        chooseColor(all(AbstractButton.class).stream().filter(x -> "Color...".equals(x.getText())).skip(1).findFirst().get(), Color.red);
        Gui.onEDT(() -> {
            // Fields in tree order: 0 is the title, 1 the title size and 2 the legend text, as the
            // assertions below confirm.
            List<JTextField> t = all(JTextField.class);
            assertEquals("edit 1", t.get(0).getText());
            t.get(0).setText("Squares");
            t.get(1).setText("0.06");
            t.get(2).setText("x squared");
            // Lines turns the line off and Points turns markers on, giving showLine false and
            // showMarker true.
            button("Lines").doClick(0);
            button("Points").doClick(0);
            button("Y log").doClick(0);
            button("Legend").doClick(0);
            all(JSpinner.class).get(0).setValue(3);
            // The style combo is the one with four items and "Dashed" at index 1; selecting index
            // 1 gives style 1.
            all(JComboBox.class).stream().filter(c -> c.getItemCount() == 4 && "Dashed".equals(c.getItemAt(1))).findFirst().get().setSelectedIndex(1);
            button("Apply").doClick(0);
        });
        Fx g = b.graph;
        Data1D d = g.getDataset(0);
        assertEquals("Squares", g.getTitle());
        assertEquals(0.06f, g.getTitleSize(), 1e-6);
        assertEquals(Color.red, d.getColor());
        assertEquals(1, d.getStyle());
        assertEquals(3, d.getThickness());
        assertFalse(d.showLine);
        assertTrue(d.showMarker);
        assertEquals("x squared", d.name);
        assertEquals(Fx.LOGARITHMIC, g.getYScaleStyle());
        assertEquals(Fx.LINEAR, g.getXScaleStyle());
        assertEquals(!legend, g.isLegend());
        assertEquals("edit 0", a.graph.getTitle());
        assertEquals(Fx.LINEAR, a.graph.getYScaleStyle());
    }

    /** J40: a log axis on data with values below zero warns that they were left out. */
    @Test
    public void logOfNegativeDataWarns() throws Exception {
        File data = File.createTempFile("neg", ".dat");
        Files.write(data.toPath(), "0 -2\n1 1\n2 4\n3 9\n".getBytes());
        Gui.onEDT(() -> ElVis.Elvis.loadGnuplotFile(data.getPath()));
        AtomicReference<Object> msg = new AtomicReference<>();
        // Polls for up to 10 seconds for a showing JOptionPane under the desktop pane, records its
        // message and presses OK; any exception, including a timeout, leaves msg null and the
        // assertion fails.
        Thread t = new Thread(() -> {
            try {
                JOptionPane p = Gui.waitFor(() -> (JOptionPane) Gui.find(ElVis.desktopPane, c -> c instanceof JOptionPane && c.isShowing()), 10000);
                msg.set(p.getMessage());
                Gui.onEDT(() -> ((AbstractButton) Gui.find(p, c -> c instanceof AbstractButton
                        && "OK".equals(((AbstractButton) c).getText()))).doClick(0));
            } catch (Exception e) {
            }
        });
        t.start();
        Gui.onEDT(() -> {
            button("Y log").doClick(0);
            button("Apply").doClick(0);
        });
        // Bounded join, so a warning that never appears cannot hang the test.
        t.join(10000);
        assertEquals("Negative data values had to be excluded from this graph", msg.get());
    }

    /** J41: a click on the gradient adds a white stop (beside it, just inside the fixed ends), Stop Color sets its colour,
     * Apply gives the map the new stops; fewer stops keep a valid selection. */
    @Test
    public void colorScale() throws Exception {
        // A 3-row, 4-column z grid, with 4 x values and 3 y values.
        float[][] z = {{0, 1, 2, 3}, {1, 2, 3, 4}, {2, 3, 4, 5}};
        ColorMap map = new ColorMap("map", z, new float[] {0, 1, 2, 3}, new float[] {0, 1, 2});
        GraphWindow gw = new GraphWindow("map");
        gw.setType(2);
        gw.addGraph(map, 0, 0);
        Gui.onEDT(() -> ElVis.frameManager.addGraphWindow(gw));
        GraphPanel p = ElVis.frameManager.getSelected().scopePanel.getGraphPanel(0, 0);
        Gui.click(p, 200, 150, 0);
        // Stop count before the click; Apply must add exactly one.
        int n = map.getPointArray().length;
        ColorScaleChooser s = all(ColorScaleChooser.class).get(0);
        assertTrue(s.isEnabled());
        Gui.onEDT(() -> s.paintImmediately(0, 0, s.getWidth(), s.getHeight()));
        // A click at the middle of the gradient adds a stop, which chooseColor then turns green.
        Gui.mouse(s, MouseEvent.MOUSE_CLICKED, s.getWidth() / 2, 25, 0, 1);
        chooseColor(button("Stop Color..."), Color.green);
        Gui.onEDT(() -> button("Apply").doClick(0));
        float[] pts = map.getPointArray();
        assertEquals(n + 1, pts.length);
        // The new stop is searched for near the middle of the value range: if the ends were 0 and
        // 5, mid would be 2.5 with a tolerance of 0.1.
        float mid = (pts[0] + pts[n]) / 2;
        int k = 0;
        while (Math.abs(pts[k] - mid) > 0.02 * (pts[n] - pts[0])) k++;
        assertEquals(Color.green, map.getColorArray()[k]);

        float[] before = s.getPointArray();
        Gui.onEDT(() -> s.setSize(s.getPreferredSize()));
        // Clicks 5 pixels from each end, beside the fixed ends, must each add a stop just inside
        // them, keeping the ends and a strictly increasing order.
        Gui.mouse(s, MouseEvent.MOUSE_CLICKED, 5, 25, 0, 1);
        Gui.mouse(s, MouseEvent.MOUSE_CLICKED, s.getWidth() - 5, 25, 0, 1);
        Gui.onEDT(() -> s.setColorPoint(1.5f, Color.white));
        assertEquals(0.97f, s.getSelectedPoint(), 0f);
        float[] after = s.getPointArray();
        assertEquals("stops beside the scale go just inside its fixed ends", before.length + 2, after.length);
        assertEquals(before[0], after[0], 0f);
        assertEquals(before[before.length - 1], after[after.length - 1], 0f);
        for (int i = 1; i < after.length; i++) assertTrue(after[i - 1] < after[i]);
        // With only two stops left, the selection falls back to point 0 rather than keeping an
        // index past the end.
        Gui.onEDT(() -> s.setColorPoints(new float[] {0, 5}, new Color[] {Color.blue, Color.red}));
        assertEquals(0f, s.getSelectedPoint(), 0f);
    }

    /** J42: popup Copy on one graph and Paste on an empty cell puts an independent copy there; in a frame without an editor they do nothing. */
    @Test
    public void copyPaste() throws Exception {
        GraphFrame f = Gui.plot("copy", 1, 1, 1);
        // Adding a column to a 1x1 frame leaves cell (0,1) empty for the paste.
        Gui.menu("Window", "Add Column");
        GraphPanel a = f.scopePanel.getGraphPanel(0, 0), b = f.scopePanel.getGraphPanel(0, 1);
        Gui.popup(a, "Copy");
        Gui.popup(b, "Paste");
        assertNotNull(b.graph);
        assertNotSame(a.graph, b.graph);
        assertEquals("copy 0", b.graph.getTitle());
        assertArrayEquals(a.graph.getDataset(0).fx, b.graph.getDataset(0).fx, 0f);
        // The pasted graph is also registered in the frame's GraphWindow, not only shown in the
        // panel.
        assertSame(b.graph, f.graphWindow.getGraph(0, 1));
        // Changing the copy's data must leave a's first value at 1, so the copy does not share its
        // array.
        b.graph.getDataset(0).fx[0] = 99;
        assertEquals(1f, a.graph.getDataset(0).fx[0], 0f);
        // With the frame's editor removed, Copy and Paste on a must change nothing: its first
        // value still reads 1.
        Gui.onEDT(() -> f.setGraphEditor(null));
        Gui.popup(a, "Copy");
        Gui.popup(a, "Paste");
        assertEquals(1f, a.graph.getDataset(0).fx[0], 0f);
    }
}
