import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.Data1D;
import sv.graph.Gui;
import standin.StandInServer;

/** GTC start (G1), the profile preview (G6), and the start-up rule of HtmlTip. */
public class GtcStartTest {

    static StandInServer server;

    @BeforeClass
    public static void startGTC() throws Exception {
        server = GtcSetup.startGTC(new File("stubs/data"), "alice");
    }

    /** G1: the five portal frames show at their places, the Graph Editor is iconified. */
    @Test
    public void startShowsPortalFrames() {
        assertEquals("GTC", GTC.mainFrame.getTitle());
        JInternalFrame[] frames = {GTC.parameterFrame, GTC.credentialFrame, GTC.historyFrame, GTC.profileFrame.gf, GTC.shapeDataFrame};
        Point[] at = {new Point(0, 0), new Point(500, 420), new Point(500, 0), new Point(0, 740), new Point(500, 30)};
        for (int i = 0; i < frames.length; i++) {
            assertTrue(frames[i].getTitle(), frames[i].isVisible() && !frames[i].isIcon());
            assertEquals(frames[i].getTitle(), at[i], frames[i].getLocation());
        }
        assertTrue(GTC.graphEditor.isIcon());
    }

    static float q(float r) {
        return 0.854f + 2.184f * (r / 0.358f) * (r / 0.358f);
    }

    /** G6: q and kappa of the default geometry; Enter in Inner Bound redraws both from the new bound. */
    @Test
    public void profilesFollowGeometry() throws Exception {
        Data1D q = GTC.profileFrame.d, kappa = GTC.profileFrame.dd;
        assertEquals(100, q.nPoints);
        assertEquals(q(0.1f), q.fx[0], 1e-4);
        assertEquals(q(0.9f), q.fx[99], 1e-3);
        assertEquals(1, kappa.getFxMax(), 1e-3);          // exp(-((r-rc)/rw)^6) peaks at rc = 0.5
        assertEquals(Math.exp(-Math.pow(0.4 / 0.35, 6)), kappa.fx[99], 1e-4);

        JTextField inner = GTC.parameterFrame.innerTF;
        Gui.onEDT(() -> {
            inner.setText("0.3");
            KeyEvent enter = new KeyEvent(inner, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : inner.getKeyListeners()) l.keyReleased(enter);
        });
        assertEquals(0.3f, q.getXMin(), 1e-5);
        assertEquals(q(0.3f), q.fx[0], 1e-4);
        assertEquals(0.3f, kappa.getXMin(), 1e-5);
        assertEquals(Math.exp(-Math.pow(0.2 / 0.35, 6)), kappa.fx[0], 1e-4);
    }

    /** A help page that cannot be reached leaves the parameters without tooltips; the frame still opens. */
    @Test
    public void missingHelpPage() throws Exception {
        System.setProperty("http.proxyPort", "" + Gui.freePort());
        try {
            ParameterFrame f = new ParameterFrame("Parameters", GTC.gtc);
            assertNull(f.timeStepsTF.getToolTipText());
            assertNull(f.mode0CB.getToolTipText());
        } finally {
            System.setProperty("http.proxyPort", "" + server.getPort());
        }
    }
}
