package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** A 2-D graph's presentations (J43) and the VCR bar, slider and arrow keys (J44). */
public class IndexedGraphsTest {

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
    }

    /** Shows a one-cell type-2 window holding g, and returns its cell. */
    static GraphPanel show(Fxi g) throws Exception {
        float[] x = {0, 1, 2, 3};
        for (int k = 0; k < 5; k++) g.addDataset(new Data1DIndex("p", 4, x, new float[] {k, k + 1, k, k + 2}, 10 * k));
        g.globalMinMax();
        GraphWindow gw = new GraphWindow(g.name);
        gw.setType(2);
        gw.addGraph(g, 0, 0);
        Gui.onEDT(() -> ElVis.frameManager.addGraphWindow(gw));
        return ElVis.frameManager.getSelected().scopePanel.getGraphPanel(0, 0);
    }

    /** J43: popup Presentation turns the animated 2-D graph into f(x,i), surface, contour, colour map and back. */
    @Test
    public void presentations() throws Exception {
        GraphPanel p = show(new Fx2D("T"));
        assertEquals(2, p.getGraphType());
        Gui.popup(p, "Presentation", "f(x,i)");
        assertEquals(1, p.getGraphType());
        assertEquals(5, p.graph.dataset.size());
        Gui.popup(p, "Presentation", "Surface");
        assertEquals(4, p.getGraphType());
        assertNotNull(p.graphSurface);
        Gui.popup(p, "Presentation", "Contour");
        assertTrue(p.graph instanceof Contour);
        JMenu pres = (JMenu) Gui.find(p.gwPopupMenu.popup, c -> c instanceof JMenu && "Presentation".equals(((JMenu) c).getText()));
        for (int i = 0; i < pres.getItemCount(); i++) {
            JMenuItem it = pres.getItem(i);
            assertEquals(it.getText(), !"Contour".equals(it.getText()), it.isEnabled());
        }
        Gui.popup(p, "Presentation", "Color Map");
        assertTrue(p.graph instanceof ColorMap);
        assertEquals(12, GWPopupMenu.globalpres);
        Gui.popup(p, "Presentation", "Animated");
        assertSame(p.graph2d, p.graph);
        assertSame(p.graph, p.graphIndexed);
    }

    /** J44: the VCR buttons, the slider and the arrow keys step the indexed graph and its index label; a window without a VCR bar ignores the arrow keys. */
    @Test
    public void vcr() throws Exception {
        Fxi g = new Fxi("anim");
        GraphPanel p = show(g);
        GraphFrame f = p.scopePanel.graphFrame;
        VCRPanel v = f.vcrPanel;
        assertEquals(4, g.indexElement);
        assertEquals(1, g.dataset.size());
        assertEquals(v.slider.getMaximum(), v.slider.getValue());
        vcr(v, "startB");
        assertEquals(0, g.indexElement);
        vcr(v, "stepForwardB");
        vcr(v, "stepForwardB");
        assertEquals(2, g.indexElement);
        assertEquals(20f, g.indexLabel.indexValue, 0f);
        vcr(v, "stepBackB");
        vcr(v, "stepBackB");
        vcr(v, "stepBackB");
        assertEquals(4, g.indexElement);
        Gui.onEDT(() -> v.slider.setValue(1));
        assertEquals(1, g.indexElement);
        Gui.onEDT(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(2, g.indexElement);
        vcr(v, "endB");
        assertEquals(4, g.indexElement);
        AbstractButton play = vcr(v, "playForwardB");
        assertTrue(play.isSelected());
        Gui.waitFor(() -> g.indexElement != 4, 5000);
        assertFalse(vcr(v, "stopB") == null || play.isSelected());
        GraphFrame plain = Gui.plot("plain", 1, 1, 1);
        Gui.onEDT(() -> plain.dispatchEvent(new KeyEvent(plain, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        assertNull(plain.vcrPanel);
    }

    /** A collaborator's step or stop (setIndex) shows the step it names, however many steps there are. */
    @Test
    public void setIndex() throws Exception {
        Fxi g = new Fxi("long");
        for (int k = 5; k < 101; k++) g.addDataset(new Data1DIndex("p", 4, new float[] {0, 1, 2, 3}, new float[] {k, k, k, k}, 10 * k));
        GraphFrame f = show(g).scopePanel.graphFrame;
        Gui.onEDT(() -> f.setIndex(0));
        assertEquals(0, g.indexElement);
        Gui.onEDT(() -> f.setIndex(100));
        assertEquals(100, g.indexElement);
        assertEquals(100, f.getIndex());
    }

    /** J44: a colour map added step by step keeps each step's own rows and draws each step at its own size. */
    @Test
    public void colorMapStepsOfOtherSizes() throws Exception {
        ColorMap m = new ColorMap("rows");
        for (int r = 0; r <= 2; r += 2) m.addDataset(new Data1DIndex("a", 2, new float[] {0, 2}, new float[] {r, r}, 0, r));
        for (int r = 0; r <= 2; r++) m.addDataset(new Data1DIndex("b", 3, new float[] {0, 1, 2}, new float[] {r, r, r}, 1, r));
        m.globalMinMax();
        assertEquals(2, ((Vector) m.stepV.get(0)).size());
        m.setColorPoints(new float[] {0, 2}, new Color[] {Color.blue, Color.red});
        GraphFrame f = PlotModelTest.frame(m);
        for (int step : new int[] {1, 0, 1}) {
            m.setIndex(step);
            PlotModelTest.paint(f);
            BufferedImage map = (BufferedImage) PlotModelTest.get(m, "map");
            assertEquals(8 * (step + 1), map.getWidth());
            assertEquals(8 * (step + 1), map.getHeight());
        }
    }

    /** Clicks the VCR button with that action command and returns it. */
    static AbstractButton vcr(VCRPanel v, String command) throws Exception {
        AbstractButton b = (AbstractButton) Gui.find(v, c -> c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand()));
        Gui.onEDT(() -> b.doClick(0));
        return b;
    }
}
