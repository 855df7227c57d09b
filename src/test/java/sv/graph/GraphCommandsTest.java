package sv.graph;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Graph menu, the graph popup, the label buttons and the mouse in a graph (jobs J33-J39). */
public class GraphCommandsTest {

    static GraphPanel a, b;

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
    }

    /** A fresh frame with y = x in cell (0,0) and y = x^2 in (0,1), both drawn, (0,0) clicked. */
    @Before
    public void frame() throws Exception {
        GraphFrame f = Gui.plot("graphs", 1, 1, 2);
        a = f.scopePanel.getGraphPanel(0, 0);
        b = f.scopePanel.getGraphPanel(0, 1);
        Gui.onEDT(() -> {
            a.paintImmediately(a.getBounds());
            b.paintImmediately(b.getBounds());
        });
        Gui.click(a, a.width / 2, a.height / 2, 0);
    }

    /** Drags with the left button from (x1,y1) to (x2,y2), in fractions of the panel, with modifiers. */
    static void drag(GraphPanel p, double x1, double y1, double x2, double y2, int mods) throws Exception {
        int ax = (int) (x1 * p.width), ay = (int) (y1 * p.height), bx = (int) (x2 * p.width), by = (int) (y2 * p.height);
        Gui.mouse(p, MouseEvent.MOUSE_PRESSED, ax, ay, mods, 1);
        Gui.mouse(p, MouseEvent.MOUSE_DRAGGED, (ax + bx) / 2, (ay + by) / 2, mods, 1);
        Gui.mouse(p, MouseEvent.MOUSE_DRAGGED, bx, by, mods, 1);
        Gui.mouse(p, MouseEvent.MOUSE_RELEASED, bx, by, mods, 1);
    }

    static void barButton(String text) throws Exception {
        Gui.onEDT(() -> ((AbstractButton) Gui.find(ElVis.Elvis.getJMenuBar(), c -> c instanceof AbstractButton
                && text.equals(((AbstractButton) c).getText()))).doClick(0));
    }

    /** J33: a click selects one graph, Ctrl+click adds one, Unselect All / Select All clear and select every graph. */
    @Test
    public void selection() throws Exception {
        assertTrue(a.graph.isSelected() && a.getBorderSelected());
        assertFalse(b.graph.isSelected());
        Gui.click(b, 100, 100, InputEvent.CTRL_DOWN_MASK);
        assertTrue(a.graph.isSelected() && b.graph.isSelected());
        Gui.menu("Graph", "Unselect All");
        assertFalse(a.graph.isSelected() || b.graph.isSelected() || a.getBorderSelected());
        Gui.menu("Graph", "Select All");
        assertTrue(a.graph.isSelected() && b.getBorderSelected());
        assertEquals("Graph Editor - all selected graphs", a.graphEditor.getTitle());
        Gui.popup(b, "Unselect All");
        assertFalse(a.graph.isSelected() || b.graph.isSelected());
        Gui.click(b, 100, 100, 0);
        assertFalse(a.graph.isSelected());
        assertTrue(b.graph.isSelected());
    }

    /** J34, J39: a dragged box zooms the graph to it; Autoscale X, then Autoscale Y restore each axis. */
    @Test
    public void zoomAndAutoscale() throws Exception {
        Fx g = a.graph;
        float[] x0 = g.getXRange(), y0 = g.getYRange();
        drag(a, 0.3, 0.6, 0.5, 0.3, 0);
        float[] x = g.getXRange(), y = g.getYRange();
        double fx = (x0[1] - x0[0]) / g.plotWidth, fy = (y0[1] - y0[0]) / g.plotHeight;
        assertEquals(x0[0] + (0.3 - g.plotOriginX) * fx, x[0], 0.02 * (x0[1] - x0[0]));
        assertEquals(x0[0] + (0.5 - g.plotOriginX) * fx, x[1], 0.02 * (x0[1] - x0[0]));
        assertEquals(y0[0] + (0.4 - g.plotOriginY) * fy, y[0], 0.02 * (y0[1] - y0[0]));
        assertEquals(y0[0] + (0.7 - g.plotOriginY) * fy, y[1], 0.02 * (y0[1] - y0[0]));
        Gui.menu("Graph", "Autoscale X");
        assertArrayEquals(x0, g.getXRange(), 0f);
        assertArrayEquals(y, g.getYRange(), 0f);
        Gui.popup(a, "AutoScale", "AutoScale Y");
        assertArrayEquals(y0, g.getYRange(), 0f);
    }

    /** J35: Apply Scale All gives every graph the zoom of the first selected one. */
    @Test
    public void applyScaleAll() throws Exception {
        drag(a, 0.3, 0.3, 0.6, 0.7, 0);
        Gui.menu("Graph", "Apply Scale All");
        assertArrayEquals(a.graph.getXRange(), b.graph.getXRange(), 0f);
        assertArrayEquals(a.graph.getYRange(), b.graph.getYRange(), 0f);
    }

    /** J36: Legend On/Off toggles the legend of the selected graphs only. */
    @Test
    public void legendToggle() throws Exception {
        boolean la = a.graph.isLegend(), lb = b.graph.isLegend();
        Gui.menu("Graph", "Legend On/Off");
        assertEquals(!la, a.graph.isLegend());
        assertEquals(lb, b.graph.isLegend());
    }

    /** J37: popup Axis Scale switches this graph's axes between log and linear. */
    @Test
    public void logAxes() throws Exception {
        Gui.popup(b, "Axis Scale", "Log X - Log Y");
        assertEquals(Fx.LOGARITHMIC, b.graph.getXScaleStyle());
        assertEquals(Fx.LOGARITHMIC, b.graph.getYScaleStyle());
        assertEquals(Fx.LINEAR, a.graph.getYScaleStyle());
        Gui.popup(b, "Axis Scale", "Linear X - Log Y");
        assertEquals(Fx.LINEAR, b.graph.getXScaleStyle());
        assertEquals(Fx.LOGARITHMIC, b.graph.getYScaleStyle());
    }

    /** J38: +T and -T scale every label of the frame by 1.25 and 0.8; Reset Labels restores them. */
    @Test
    public void labelButtons() throws Exception {
        float h = b.graph.getTitleSize();
        barButton("+T");
        assertEquals(h * 1.25f, b.graph.getTitleSize(), 1e-6);
        barButton("+T");
        barButton("-T");
        assertEquals(h * 1.25f, b.graph.getTitleSize(), 1e-6);
        barButton("Reset Labels");
        assertEquals(h, b.graph.getTitleSize(), 1e-6);
    }

    /** J39: Ctrl+drag pans, a double click autoscales, Shift+drag shows a crosshair mirrored on the other graph. */
    @Test
    public void panCrosshairAndDoubleClick() throws Exception {
        Fx g = a.graph;
        float[] x0 = g.getXRange(), y0 = g.getYRange();
        drag(a, 0.5, 0.5, 0.4, 0.5, InputEvent.CTRL_DOWN_MASK);
        float[] x = g.getXRange();
        double shift = 0.1 / g.plotWidth * (x0[1] - x0[0]);
        assertEquals(x0[0] + shift, x[0], 0.02 * (x0[1] - x0[0]));
        assertEquals(x0[1] + shift, x[1], 0.02 * (x0[1] - x0[0]));
        assertArrayEquals(y0, g.getYRange(), 1e-3f);
        Gui.mouse(a, MouseEvent.MOUSE_CLICKED, 200, 200, 0, 2);
        assertArrayEquals(x0, g.getXRange(), 0f);

        int px = (int) ((g.plotOriginX + g.plotWidth / 2) * a.width);
        Gui.mouse(a, MouseEvent.MOUSE_PRESSED, px, a.height / 2, InputEvent.SHIFT_DOWN_MASK, 1);
        assertEquals(6, g.mouseUse);
        assertEquals(6, b.graph.mouseUse);
        assertEquals((x0[0] + x0[1]) / 2, b.graph.xCrosshair, 0.02 * (x0[1] - x0[0]));
        Gui.mouse(a, MouseEvent.MOUSE_RELEASED, px, a.height / 2, InputEvent.SHIFT_DOWN_MASK, 1);
        assertEquals(0, b.graph.mouseUse);
    }

    /** J39: dragging a cell's right edge widens its column. */
    @Test
    public void cellEdge() throws Exception {
        int w = a.getWidth();
        Gui.mouse(a, MouseEvent.MOUSE_PRESSED, w - 2, 100, 0, 1);
        Gui.mouse(a, MouseEvent.MOUSE_DRAGGED, w + 38, 100, 0, 1);
        Gui.mouse(a, MouseEvent.MOUSE_RELEASED, w + 38, 100, 0, 1);
        assertEquals(w + 40, a.getWidth());
        assertEquals(w + 40, b.getX());
    }
}
