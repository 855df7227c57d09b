/*
 * Checks the plot model through private state and rendered pixels: datasets keep their own arrays,
 * axes get their ranges and ticks, and labels and legends are drawn where a panel puts them.
 * `frame` wraps a graph in a one-cell `GraphFrame`, and `paint` renders that frame's cell (0,0)
 * into an image. `ink` and `count` then measure the image in given rectangles, and `get` reads
 * private fields through reflection. The tests first paint and only then assert on ranges, because
 * the painting is what fills them in.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The plot model as the first commit's callers use it: datasets copied, axes,
 * labels and legends as a graph panel draws them.
 */
public class PlotModelTest {

    /**
     * `getDeclaredField` on the runtime class finds only fields declared by that exact class, not
     * inherited ones.
     */
    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The 500 x 400 default matches the size `frame` gives its `GraphFrame`.
     */
    static BufferedImage paint(GraphFrame f) throws Exception {
        return paint(f, 500, 400);
    }

    /** Paints the frame's cell (0,0) at w x h and returns the image. */
    static BufferedImage paint(GraphFrame f, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        GraphPanel gp = f.scopePanel.getGraphPanel(0, 0);
        // Sizing and painting run together on the event thread, so the panel is laid out at w x h
        // before it draws.
        Gui.onEDT(() -> {
            gp.setSize(w, h);
            gp.paint(img.getGraphics());
        });
        return img;
    }

    static GraphFrame frame(Fx g) {
        GraphWindow gw = new GraphWindow(g.name);
        gw.addGraph(g, 0, 0);
        return new GraphFrame(gw, 500, 400, null);
    }

    /** Bounds of the pixels darker than mid grey inside r. */
    static Rectangle ink(BufferedImage img, Rectangle r) {
        Rectangle b = null;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                Color c = new Color(img.getRGB(x, y));
                // A sum below 384 means an average channel below 128. White (765) is skipped and
                // black (0) is counted.
                if (c.getRed() + c.getGreen() + c.getBlue() < 384) {
                    // Each dark pixel is merged into the running box. The method returns null when
                    // no pixel in r qualifies.
                    b = b == null ? new Rectangle(x, y, 1, 1) : b.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return b;
    }

    static int count(BufferedImage img, Rectangle r, Color c) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                // This counts only exact colour matches, so blended edge pixels of a line are left
                // out.
                n += img.getRGB(x, y) == c.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * ProfileFrame and Fxi.toSurface (through Surface) fill one pair of arrays for several
     * datasets, so each dataset must keep its own copy; a later step with more points gets a
     * trace of its own length.
     */
    @Test
    public void datasetsCopyTheirArrays() throws Exception {
        // HTTP traffic through the proxy settings is pointed at a local port taken from
        // `Gui.freePort` before the GTC classes are loaded.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + Gui.freePort());
        // GTC, ParameterFrame and ProfileFrame are reached by name because classes in the unnamed
        // package cannot be imported from `sv.graph`.
        Class<?> gtcClass = Class.forName("GTC");
        Object gtc = gtcClass.getField("gtc").get(null);
        Object pf = Class.forName("ParameterFrame").getConstructor(String.class, Object.class).newInstance("Parameters", gtc);
        gtcClass.getField("parameterFrame").set(null, pf);
        Object profile = Class.forName("ProfileFrame").getConstructor(gtcClass).newInstance(gtc);
        Data1D q = (Data1D) get(profile, "d"), kappa = (Data1D) get(profile, "dd");
        float[] kappaBefore = kappa.fx.clone();
        // The expected value is 0.854 + 2.184 * (0.1/0.358)^2, about 1.0244. After q0TF is set to
        // 2.0, the constant term changes and the value becomes about 2.170.
        assertEquals(0.854f + 2.184f * (0.1f / 0.358f) * (0.1f / 0.358f), q.fx[0], 1e-4);
        assertTrue(kappa.fx[0] <= 1);
        ((JTextField) get(pf, "q0TF")).setText("2.0");
        Method compute = profile.getClass().getMethod("computeQProfile");
        compute.invoke(profile);
        assertEquals(2.0f + 2.184f * (0.1f / 0.358f) * (0.1f / 0.358f), q.fx[0], 1e-4);
        // kappa is unchanged after recomputing q, which shows the two datasets do not share one
        // array.
        assertArrayEquals(kappaBefore, kappa.fx, 0f);
        assertEquals(q.fxMaxData, ((Fx) get(profile, "qProfile")).dataset.get(0).getFxMax(), 0f);

        Fxi fxi = new Fxi("evolution");
        for (int s = 0; s < 3; s++) {
            fxi.addDataset(new Data1DIndex("phi", 3, new float[] {0, 1, 2}, new float[] {s, 2 * s, 3 * s}, s));
        }
        // The fourth step has 4 points instead of 3, so its trace must not reuse the shorter
        // arrays.
        fxi.addDataset(new Data1DIndex("phi", 4, new float[] {0, 1, 2, 3}, new float[] {1, 2, 3, 4}, 3));   // more points
        fxi.globalMinMax();
        Surface surface = new Surface("surface", fxi, true);
        Data1D step1 = surface.traces.dataset.get(2), step2 = surface.traces.dataset.get(3);
        // Each trace is the step's values with a 0 at both ends. Step 1 {1,2,3} becomes
        // {0,1,2,3,0}, and step s sits at trace index s+1.
        assertArrayEquals(new float[] {0, 1, 2, 3, 0}, step1.fx, 0f);
        assertArrayEquals(new float[] {0, 2, 4, 6, 0}, step2.fx, 0f);
        assertArrayEquals(new float[] {0, 1, 2, 3, 4, 0}, surface.traces.dataset.get(4).fx, 0f);
    }

    /**
     * A panel draws linear axes with 1-2-5 steps whose ticks enclose the data (the same on every
     * repaint, and before the first layout), a log axis in whole decades from the smallest positive
     * value of any dataset, the rotated y label, and
     * a legend row per dataset name in its colour that the data-explore pointer finds, inside the
     * panel even when it is narrow; a contour below zero keeps its range there.
     */
    @Test
    public void axesLabelsAndLegendAsAPanelDrawsThem() throws Exception {
        Fx fx = new Fx("decay");
        fx.addDataset(new Data1D("ne", new float[] {0, 3, 7, 9.5f}, new float[] {2, 30, 400, 900}));
        fx.addDataset(new Data1D("te", new float[] {0, 3, 7, 9.5f}, new float[] {-2, 50, 500, 600}));
        fx.setXLabel("time (s)");
        fx.setYLabel("density and temperature");
        GraphFrame f = frame(fx);
        BufferedImage img = paint(f);
        // The x data run from 0 to 9.5. With a step of 2, ticks 0..5 cover 0..10, and the y data
        // from -2 to 900 get -200..1000.
        assertEquals(2, fx.xAxis.granularity, 0f);
        assertEquals(0, fx.xAxis.firstTick);
        assertEquals(5, fx.xAxis.lastTick);
        assertArrayEquals(new float[] {0, 10}, fx.getXRange(), 0f);
        assertArrayEquals(new float[] {-200, 1000}, fx.getYRange(), 0f);
        Rectangle plot = fx.plotArea.getBounds();
        // A 3 x 3 box is probed just above the plot's bottom edge at each of the six tick
        // positions, from 0% to 100% of the width.
        int bottom = plot.y + plot.height - 2;
        for (int i = 0; i <= 5; i++) {
            int px = (int) Math.round(plot.x + plot.width * i / 5.0);
            assertTrue("tick " + i, ink(img, new Rectangle(px - 1, bottom - 3, 3, 3)) != null);
        }
        // 15% of the width lies between the ticks at 0% and 20%, so no tick mark may appear there.
        assertEquals(null, ink(img, new Rectangle((int) (plot.x + plot.width * 0.15), bottom - 3, 3, 3)));
        paint(f);
        assertArrayEquals("bounds kept on repaint", new float[] {-200, 1000}, fx.getYRange(), 0f);

        Fxi early = new Fxi("ticked before layout");
        early.addDataset(new Data1DIndex("phi", 2, new float[] {0, 1}, new float[] {-2.1f, 2.1f}, 0));
        early.addDataset(new Data1DIndex("phi", 2, new float[] {0, 1}, new float[] {2, 1}, 1));
        early.globalMinMax();
        // This frame is painted once only, so its range must already come out right on the first
        // paint: -2.1..2.1 widens to -3..3.
        paint(frame(early));
        assertArrayEquals(new float[] {-3, 3}, early.getYRange(), 0f);
        // Both datasets are named "phi", so the legend has one row and is shorter than the two-row
        // legend of "decay".
        assertTrue("one legend row per name", early.legend.height < fx.legend.height);

        fx.setYScaleStyle(Fx.LOGARITHMIC);
        img = paint(f);
        // The smallest positive y of all datasets is 2 (ne) and the largest is 900. The decades
        // 10^0..10^3 give ticks 0 to 3.
        assertArrayEquals(new float[] {1, 1000}, fx.getYRange(), 0f);
        assertEquals(0, fx.yAxis.firstTick);
        assertEquals(3, fx.yAxis.lastTick);
        // The y label is looked for in the left 6% of the panel (30 px). An ink box over four
        // times taller than wide means upright, rotated text.
        Rectangle yLabel = ink(img, new Rectangle(0, 0, (int) (0.06 * 500), 400));
        assertTrue("y label drawn upright", yLabel.height > 4 * yLabel.width);
        // The legend's origin and size are fractions of the panel; y is flipped because originY
        // counts up from the bottom.
        Rectangle legend = new Rectangle((int) (fx.legend.originX * 500), (int) ((1 - fx.legend.originY) * 400),
                (int) (fx.legend.width * 500), (int) (fx.legend.height * 400));
        for (Data1D d : fx.dataset) {
            assertTrue(d.name, count(img, legend, d.getColor()) > 5);
        }
        // A point near the legend's bottom row highlights only the second dataset, while the top
        // row maps to index 0.
        fx.setDataExplore(legend.x + 5, legend.y + legend.height - 6);
        assertTrue(fx.dataset.get(1).showHighlight);
        assertTrue(!fx.dataset.get(0).showHighlight);
        assertEquals(0, fx.legend.getDatasetAt(legend.x + 5, legend.y + 6, null));

        Fx signed = new Fx("signed");     // the later dataset: higher minimum, lower positive minimum
        signed.addDataset(new Data1D("a", new float[] {-2, 5}, new float[] {-5, 100}));
        signed.addDataset(new Data1D("b", new float[] {-1, 0.5f}, new float[] {-1, 1}));
        signed.setXScaleStyle(Fx.LOGARITHMIC);
        signed.setYScaleStyle(Fx.LOGARITHMIC);
        signed.setFullWidth(true);
        paint(frame(signed));
        // The positive x values are 5 and 0.5, so the range runs from 0.1 to 10. The y range
        // 1..100 likewise takes its low end from the later dataset.
        assertArrayEquals(new float[] {0.1f, 10}, signed.getXRange(), 1e-6f);
        assertArrayEquals(new float[] {1, 100}, signed.getYRange(), 0f);
        assertTrue(signed.isFullWidth());

        img = paint(f, 200, 300);
        boolean edge = false;
        // In a 200 x 300 panel, one of the last ten columns must hold 20 dark pixels in a row.
        // That is the legend box's right edge drawn inside the panel.
        for (int x = 190; x < 200; x++) {
            Rectangle r = ink(img, new Rectangle(x, 26, 1, 20));
            edge |= r != null && r.height == 20;
        }
        assertTrue("legend box kept inside a narrow panel", edge);

        double[][] z = new double[4][3];
        for (int i = 0; i < 4; i++) for (int j = 0; j < 3; j++) z[i][j] = i + j;
        // z[i][j] = i + j, with all x and y coordinates negative and one contour level at 2.5, so
        // the contour lies wholly below zero.
        Contour c = new Contour("below zero", z, new double[] {-4, -3, -2, -1}, new double[] {-3, -2, -1}, new double[] {2.5});
        paint(frame(c));
        assertTrue("contour range below zero", c.getDataset(0).getXMax() < 0 && c.getDataset(0).getFxMax() < 0);
        assertTrue(c.getXRange()[1] < 0 && c.getYRange()[1] < 0);
    }
}
