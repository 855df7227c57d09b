/*
 * Starts ElVis, opens a frame whose one graph holds three points, and drives the whiteboard with
 * mouse events dispatched straight to that graph's panel. Two horizontal lines are drawn with the
 * Line tool, then a zero-length stroke near the upper one selects it, the colour dialog turns it
 * blue, and Delete removes it, leaving only the red lower line. The field gp is set in the test
 * before stroke uses it.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;

import org.junit.Test;

import sv.whiteboard.WhiteBoard;
import sv.whiteboard.WhiteBoardFrame;

/** J55: annotate a graph on the whiteboard: draw, select, recolour, delete. */
public class WhiteBoardTest {

    /**
     * Read by stroke, so it must be assigned before the first stroke.
     */
    GraphPanel gp;

    /** Presses at (x1,y1), drags to (x2,y2) and releases there, as the mouse does. */
    void stroke(int x1, int y1, int x2, int y2) throws Exception {
        Gui.onEDT(() -> {
            long t = System.currentTimeMillis();
            // Press and drag carry the button-1 down mask; the release passes 0 because the button
            // is up by then.
            int b = MouseEvent.BUTTON1_DOWN_MASK;
            gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_PRESSED, t, b, x1, y1, 1, false, MouseEvent.BUTTON1));
            gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_DRAGGED, t, b, x2, y2, 0, false, MouseEvent.BUTTON1));
            gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_RELEASED, t, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
    }

    static void click(JInternalFrame f, String text) throws Exception {
        Gui.onEDT(() -> ((AbstractButton) Gui.find(f, c -> c instanceof AbstractButton
                && text.equals(((AbstractButton) c).getText()))).doClick(0));
    }

    @Test
    public void drawSelectRecolourDelete() throws Exception {
        Gui.startElVis();
        Gui.onEDT(() -> {
            Fx fx = new Fx("Annotated");
            fx.addDataset(new Data1D("d", new float[] {0, 1, 2}, new float[] {0, 1, 4}));
            GraphWindow gw = new GraphWindow("wb");
            gw.addGraph(fx, 0, 0);
            ElVis.frameManager.addGraphWindow(gw);
        });
        gp = ElVis.frameManager.getSelected().scopePanel.getGraphPanel(0, 0);
        // The plot area's bounds place the strokes below, so layout must finish first; a width
        // over 50 leaves room for strokes 10 pixels in from each edge.
        Gui.waitFor(() -> gp.graph.plotArea.getWidth() > 50, 5000);
        Gui.menu("Desktop", "Whiteboard...");
        WhiteBoardFrame wbf = null;
        for (JInternalFrame f : ElVis.desktopPane.getAllFrames()) if (f instanceof WhiteBoardFrame) wbf = (WhiteBoardFrame) f;
        JComboBox<?> tool = (JComboBox<?>) Gui.find(wbf, c -> c instanceof JComboBox);
        Gui.onEDT(() -> tool.setSelectedItem("Line"));

        Rectangle r = gp.graph.plotArea.getBounds();
        // Lines at a quarter and three quarters of the height: with r.y = 20 and height 200, y1 =
        // 70 and y2 = 170.
        int y1 = r.y + r.height / 4, y2 = r.y + 3 * r.height / 4;
        stroke(r.x + 10, y1, r.x + r.width - 10, y1);
        stroke(r.x + 10, y2, r.x + r.width - 10, y2);
        WhiteBoard wb = gp.graph.whiteboard;
        assertEquals(2, wb.size());

        Gui.onEDT(() -> tool.setSelectedItem("Select"));
        stroke(r.x + r.width / 2, y1 + 1, r.x + r.width / 2, y1 + 1);
        // The dialog handler is set up before the click that opens the colour dialog.
        Gui.whenDialog(d -> {
            ((JColorChooser) Gui.find(d, c -> c instanceof JColorChooser)).setColor(Color.blue);
            ((AbstractButton) Gui.find(d, c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        click(wbf, "Colour...");
        // Items keep drawing order, so index 0 is the upper line.
        assertEquals(Color.blue, wb.itemV.get(0).getColor());
        assertEquals(Color.red, wb.itemV.get(1).getColor());

        click(wbf, "Delete");
        assertEquals(1, wb.size());
        assertEquals(Color.red, wb.itemV.get(0).getColor());
    }
}
