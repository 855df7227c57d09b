import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.Fx;
import sv.graph.GraphPanel;
import sv.graph.Gui;

/**
 * GTC's Window menu (G2), Help > About (G3), File > Exit (G4), the popup on the Profiles and
 * monitor graphs (G17) and its Graph Editor (G20).
 */
public class GtcWindowTest {

    @BeforeClass
    public static void startGTC() throws Exception {
        GtcSetup.startGTC(new File("stubs/data"), null);
    }

    static GraphPanel profile(int row) {
        return GTC.profileFrame.gf.scopePanel.getGraphPanel(row, 0);
    }

    /** G2: each Window item restores its frame from an icon, moves it to its place and selects it. */
    @Test
    public void windowMenuRaisesFrames() throws Exception {
        JInternalFrame[] frames = {GTC.parameterFrame, GTC.profileFrame.gf, GTC.graphEditor};
        String[] items = {"Parameters", "Profiles", "Graph Editor"};
        Point[] places = {new Point(0, 0), new Point(100, 0), new Point(100, 400)};
        for (int i = 0; i < frames.length; i++) {
            JInternalFrame f = frames[i];
            Gui.onEDT(() -> {
                try {
                    f.setIcon(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Gui.menu(GTC.gtc.getJMenuBar(), "Window", items[i]);
            assertFalse(items[i], f.isIcon());
            assertTrue(items[i], f.isSelected());
            assertEquals(items[i], places[i], f.getLocation());
        }
    }

    /** G17: the Profiles popup switches an axis to log and re-flows the two graphs into one row. */
    @Test
    public void profilePopup() throws Exception {
        GraphPanel kappa = profile(1);
        Gui.popup(kappa, "Axis Scale", "Linear X - Log Y");
        assertEquals(Fx.LOGARITHMIC, kappa.graph.getYScaleStyle());
        Gui.popup(kappa, "1 Row");
        assertEquals(0, kappa.row);
        assertEquals(1, kappa.column);
        Gui.popup(kappa, "Select All");
        assertTrue(kappa.getBorderSelected() && kappa.scopePanel.getGraphPanel(0, 0).getBorderSelected());
        Gui.popup(kappa, "1 Column");
        assertEquals(1, kappa.row);
    }

    /** G17: a run monitor's graphs lack Max & Fill, Restore, Save and Copy, and 1 Column stacks all four. */
    @Test
    public void monitorPopup() throws Exception {
        MonitorFrame[] m = new MonitorFrame[1];
        Gui.onEDT(() -> {
            m[0] = new MonitorFrame("/p/fgweb/gtc/pshr0001/7/run7.log", GTC.gtc.credentialServlet, GTC.gtcServlet,
                    "7", "alice", GTC.gtc, GTC.graphEditor, "Submitted", GTC.frameManager);
            GTC.gtc.desktopPane.add(m[0]);
            m[0].show();
        });
        GraphPanel p = (GraphPanel) m[0].graphPanelV.get(0);
        List<String> items = new ArrayList<>();
        for (java.awt.Component c : p.gwPopupMenu.popup.getComponents())
            if (c instanceof AbstractButton) items.add(((AbstractButton) c).getText());
        assertFalse(items.contains("Max & Fill") || items.contains("Restore") || items.contains("Save") || items.contains("Copy"));
        assertTrue(items.contains("Paste") && items.contains("Fit Graph"));
        Gui.popup(p, "1 Column");
        for (Object o : m[0].graphPanelV) assertEquals(0, ((GraphPanel) o).column);
        assertEquals(3, ((GraphPanel) m[0].graphPanelV.get(3)).row);
    }

    /** G20: a profile graph clicked and edited in the Graph Editor takes the new thickness and colour. */
    @Test
    public void graphEditorEditsProfile() throws Exception {
        GraphPanel q = profile(0);
        Gui.click(q, 200, 150, 0);
        Gui.menu(GTC.gtc.getJMenuBar(), "Window", "Graph Editor");
        Gui.whenDialog(d -> {
            ((javax.swing.JColorChooser) Gui.find(d, c -> c instanceof javax.swing.JColorChooser)).setColor(Color.blue);
            ((AbstractButton) Gui.find(d, c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        List<AbstractButton> colors = new ArrayList<>();
        Gui.find(GTC.graphEditor, c -> {
            if (c instanceof AbstractButton && "Color...".equals(((AbstractButton) c).getText())) colors.add((AbstractButton) c);
            return false;
        });
        Gui.onEDT(() -> colors.get(1).doClick(0));
        Gui.onEDT(() -> {
            ((JSpinner) Gui.find(GTC.graphEditor, c -> c instanceof JSpinner)).setValue(4);
            ((AbstractButton) Gui.find(GTC.graphEditor, c -> c instanceof AbstractButton
                    && "Apply".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        assertEquals(4, q.graph.getDataset(0).getThickness());
        assertEquals(Color.blue, q.graph.getDataset(0).getColor());
        assertEquals(1, profile(1).graph.getDataset(0).getThickness());
    }

    /** G3: Help > About shows the portal's About text. */
    @Test
    public void helpAbout() throws Exception {
        List<Object> messages = Gui.answerDialog(JOptionPane.OK_OPTION);
        Gui.menu(GTC.gtc.getJMenuBar(), "Help", "About");
        assertTrue(messages.get(0).toString().startsWith("GTC Portal\nDeveloped at the Example Research Laboratory"));
    }

    /** G4: File > Exit ends GTC with status 1. */
    @Test
    public void fileExit() throws Exception {
        assertEquals(1, Gui.exitStatus(() -> Gui.menu(GTC.gtc.getJMenuBar(), "File", "Exit")));
    }
}
