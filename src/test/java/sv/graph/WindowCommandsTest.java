package sv.graph;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Window and Desktop menu commands and the bar buttons (jobs J21-J32) in a running ElVis. */
public class WindowCommandsTest {

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
    }

    static GraphPanel cell(GraphFrame f, int row, int column) {
        return f.scopePanel.getGraphPanel(row, column);
    }

    static int graphs(GraphFrame f) {
        int n = 0;
        for (Object o : f.graphPanelV) if (((GraphPanel) o).graph != null) n++;
        return n;
    }

    static AbstractButton barButton(String text) {
        return (AbstractButton) Gui.find(ElVis.Elvis.getJMenuBar(), c -> c instanceof AbstractButton
                && text.equals(((AbstractButton) c).getText()));
    }

    /** J21: Window > New GraphFrame opens a selected one-cell frame "New" holding the blank graph. */
    @Test
    public void newGraphFrame() throws Exception {
        Gui.menu("Window", "New GraphFrame");
        GraphFrame f = ElVis.frameManager.getSelected();
        assertEquals("New", f.getTitle());
        assertTrue(f.isShowing());
        assertEquals(1, f.graphPanelV.size());
        assertEquals("_blank", f.graphWindow.getGraph(0, 0).name);
    }

    /** J22: Maximize & Fill covers the desktop; popup Max & Fill then Restore gives the old bounds back. */
    @Test
    public void maximizeAndRestore() throws Exception {
        GraphFrame f = Gui.plot("max", 1, 2, 2);
        f.setBounds(30, 40, 600, 500);
        Gui.menu("Window", "Maximize & Fill");
        assertEquals(new Rectangle(new Dimension(ElVis.desktopPane.getSize())), f.getBounds());
        f.setBounds(30, 40, 600, 500);
        Gui.popup(cell(f, 0, 0), "Max & Fill");
        assertEquals(ElVis.desktopPane.getSize(), f.getSize());
        Gui.popup(cell(f, 1, 1), "Restore");
        assertEquals(new Rectangle(30, 40, 600, 500), f.getBounds());
        Gui.sync();
        Dimension content = f.getContentPane().getSize();
        assertEquals((content.width - 5) / 2, cell(f, 1, 1).getWidth());
    }

    /** J23: Fit Graph, Fill Graphs, Reset Scope Panel, Fit Scope Panel size the cells of the selected frame. */
    @Test
    public void cellSizes() throws Exception {
        GraphFrame f = Gui.plot("fit", 1, 2, 2);
        f.setSize(700, 600);
        Gui.sync();
        Dimension content = f.getContentPane().getSize();
        Gui.menu("Window", "Fit Graph");
        assertEquals(content.width - 19, cell(f, 1, 0).getWidth());
        assertEquals(content.height - 19, cell(f, 0, 1).getHeight());
        Gui.menu("Window", "Fill Graphs");
        assertEquals((content.width - 5) / 2, cell(f, 1, 1).getWidth());
        assertEquals((content.height - 5) / 2, cell(f, 1, 1).getHeight());
        Gui.menu("Window", "Reset Scope Panel");
        assertEquals(new Dimension(512, 384), cell(f, 1, 1).getSize());
        Gui.menu("Window", "Fit Scope Panel");
        Dimension d = cell(f, 0, 0).getSize();
        assertTrue(d.width * 2 <= content.width && d.height * 2 <= content.height);
        assertEquals(512.0 / 384, (double) d.width / d.height, 0.02);
    }

    /** J23: the <----|----> button enlarges the graphs right of its centre and shrinks them left of it. */
    @Test
    public void sizeButton() throws Exception {
        GraphFrame f = Gui.plot("size", 1, 1, 2);
        Gui.menu("Window", "Reset Scope Panel");
        AbstractButton b = barButton("<----|---->");
        Gui.mouse(b, MouseEvent.MOUSE_PRESSED, b.getWidth() - 1, 5, 0, 1);
        Gui.mouse(b, MouseEvent.MOUSE_RELEASED, b.getWidth() - 1, 5, 0, 1);
        int w = cell(f, 0, 1).getWidth();
        assertTrue(w > 960 && w < 1024);
        Gui.mouse(b, MouseEvent.MOUSE_PRESSED, 0, 5, 0, 1);
        Gui.mouse(b, MouseEvent.MOUSE_RELEASED, 0, 5, 0, 1);
        assertEquals(w / 2, cell(f, 0, 1).getWidth());
    }

    /** J24: Add Row / Add Column put empty cells in the grid and the window layout. */
    @Test
    public void addRowAndColumn() throws Exception {
        GraphFrame f = Gui.plot("add", 1, 1, 1);
        Gui.menu("Window", "Add Row");
        Gui.menu("Window", "Add Column");
        assertEquals(4, f.graphPanelV.size());
        assertEquals(1, graphs(f));
        assertEquals(2, f.graphWindow.getRows());
        assertEquals(2, f.graphWindow.getColumns());
        assertNull(cell(f, 1, 1).graph);
        assertTrue(cell(f, 1, 1).isShowing() || cell(f, 1, 1).getParent() == f.scopePanel);
    }

    /** J25: the Clear commands ask first; No keeps the graphs, Yes clears the cell, row, column or all; empty cells are passed over when the selected graph is looked up. */
    @Test
    public void clear() throws Exception {
        GraphFrame f = Gui.plot("clear", 1, 3, 3);
        Gui.click(cell(f, 1, 1), 200, 150, 0);
        Gui.clickInDialog("No");
        Gui.menu("Window", "Clear", "Clear Cell");
        assertEquals(9, graphs(f));
        Gui.clickInDialog("Yes");
        Gui.menu("Window", "Clear", "Clear Cell");
        assertNull(cell(f, 1, 1).graph);
        assertEquals(8, f.graphWindow.graphV.size());
        Gui.click(cell(f, 0, 0), 200, 150, 0);
        Gui.clickInDialog("Yes");
        Gui.menu("Window", "Clear", "Clear Row");
        assertEquals(5, graphs(f));
        Gui.click(cell(f, 2, 2), 200, 150, 0);
        assertSame(cell(f, 2, 2).graph, f.scopePanel.getSelectedGraph());
        assertEquals(1, f.scopePanel.getSelectedType());
        Gui.clickInDialog("Yes");
        Gui.menu("Window", "Clear", "Clear Column");
        assertEquals(3, graphs(f));
        Gui.clickInDialog("Yes");
        Gui.menu("Window", "Clear", "Clear All");
        assertEquals(0, graphs(f));
        assertTrue(cell(f, 0, 0).getBorderSelected());
    }

    /** J26: Delete Row / Delete Column remove the selected cell's row or column from the grid, nothing without a selected cell. */
    @Test
    public void deleteRowAndColumn() throws Exception {
        GraphFrame f = Gui.plot("delete", 1, 3, 3);
        for (String command : new String[] {"Delete Row", "Delete Column"}) {
            Gui.clickInDialog("Yes");
            Gui.menu("Window", "Delete", command);
        }
        assertEquals(9, f.scopePanel.graphPanelV.size());
        assertEquals(3, f.nRows);
        assertEquals(3, f.nColumns);
        Gui.click(cell(f, 1, 1), 200, 150, 0);
        Gui.clickInDialog("Yes");
        Gui.menu("Window", "Delete", "Delete Row");
        assertEquals(6, f.scopePanel.graphPanelV.size());
        assertEquals(6, f.graphPanelV.size());
        assertEquals(2, f.nRows);
        Gui.click(cell(f, 0, 0), 200, 150, 0);
        Gui.clickInDialog("Yes");
        Gui.menu("Window", "Delete", "Delete Column");
        assertEquals(4, f.scopePanel.getComponentCount());
        assertEquals(4, f.graphPanelV.size());
        String left = "";
        for (Object o : f.scopePanel.graphPanelV) left += ((GraphPanel) o).graph.name.substring(7);
        assertEquals("1278", left);
    }

    /** J27: popup 1 Column stacks all graphs in one column, 1 Row lines them up in one row. */
    @Test
    public void oneColumnOneRow() throws Exception {
        GraphFrame f = Gui.plot("flow", 1, 2, 2);
        Gui.popup(cell(f, 0, 0), "1 Column");
        for (int i = 0; i < 4; i++) assertEquals(0, ((GraphPanel) f.graphPanelV.get(i)).column);
        assertEquals(4, f.scopePanel.nRows);
        Gui.popup(cell(f, 0, 0), "1 Row");
        for (int i = 0; i < 4; i++) assertEquals(0, ((GraphPanel) f.graphPanelV.get(i)).row);
        assertEquals(4, f.scopePanel.nColumns);
    }

    /** J28: Duplicate opens a new frame with copies of every graph of the selected one. */
    @Test
    public void duplicate() throws Exception {
        GraphFrame f = Gui.plot("dup", 1, 1, 2);
        Gui.menu("Window", "Duplicate");
        GraphFrame d = ElVis.frameManager.getSelected();
        assertNotSame(f, d);
        assertEquals(2, graphs(d));
        Fx copy = cell(d, 0, 1).graph, orig = cell(f, 0, 1).graph;
        assertNotSame(orig, copy);
        assertEquals(orig.name, copy.name);
        assertArrayEquals(orig.getDataset(0).fx, copy.getDataset(0).fx, 0f);
    }

    /** J29: Fx -> Fxi turns the frame's plain graphs into the steps of one indexed graph. */
    @Test
    public void fxToFxi() throws Exception {
        Gui.plot("steps", 1, 1, 3);
        Gui.menu("Window", "Fx -> Fxi");
        GraphFrame d = ElVis.frameManager.getSelected();
        Fxi fxi = cell(d, 0, 0).graphIndexed;
        assertNotNull(fxi);
        assertEquals(2, cell(d, 0, 0).getMaxIndex());
        assertNotNull(d.vcrPanel);
        d.setIndex(2);
        assertEquals(1000f, fxi.getDataset(0).fx[9], 0f);
    }

    /** J30: Tile lays the frames side by side, Hide/Show iconify and restore them, Close All closes them. */
    @Test
    public void arrangeDesktop() throws Exception {
        GraphFrame a = Gui.plot("tile a", 1, 1, 1), b = Gui.plot("tile b", 1, 1, 1);
        Gui.menu("Desktop", "Tile");
        assertFalse(a.getBounds().intersects(b.getBounds()));
        Gui.menu("Desktop", "Hide");
        assertTrue(a.isIcon() && b.isIcon());
        Gui.menu("Desktop", "Show");
        assertFalse(a.isIcon() || b.isIcon());
        Gui.menu("Desktop", "Close All");
        assertTrue(a.isClosed() && b.isClosed());
        assertTrue(ElVis.frameManager.getFrames().isEmpty());
        for (JInternalFrame j : ElVis.desktopPane.getAllFrames()) assertFalse(j instanceof GraphFrame);
    }

    /** J31: holding QuickLook (or the middle button in a graph) shows the selected graph over the desktop. */
    @Test
    public void quickLook() throws Exception {
        GraphFrame f = Gui.plot("look", 1, 1, 2);
        Gui.click(cell(f, 0, 1), 200, 150, 0);
        AbstractButton b = barButton("QuickLook");
        int before = ElVis.desktopPane.getAllFrames().length;
        Gui.mouse(b, MouseEvent.MOUSE_PRESSED, 5, 5, 0, 1);
        JInternalFrame look = ElVis.desktopPane.getAllFrames()[0];
        assertEquals(before + 1, ElVis.desktopPane.getAllFrames().length);
        assertEquals(ElVis.desktopPane.getSize(), look.getSize());
        assertSame(cell(f, 0, 1).graph, ((GraphPanel) Gui.find(look, c -> c instanceof GraphPanel)).graph);
        Gui.mouse(b, MouseEvent.MOUSE_RELEASED, 5, 5, 0, 1);
        assertEquals(before, ElVis.desktopPane.getAllFrames().length);
        Gui.mouse(cell(f, 0, 0), MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON2_DOWN_MASK, 1);
        assertEquals(before + 1, ElVis.desktopPane.getAllFrames().length);
        Gui.mouse(cell(f, 0, 0), MouseEvent.MOUSE_RELEASED, 100, 100, InputEvent.BUTTON2_DOWN_MASK, 1);
        assertEquals(before, ElVis.desktopPane.getAllFrames().length);
    }

    /** J32: while collecting, windows arriving on the socket fill the selected frame; afterwards they open frames. */
    @Test
    public void collect() throws Exception {
        GraphFrame f = Gui.plot("collector", 2, 1, 1);
        Gui.menu("Window", "Start Collecting");
        int frames = ElVis.frameManager.getFrames().size();
        send("first", "second");
        Gui.waitFor(() -> graphs(f) == 3, 5000);
        assertEquals(frames, ElVis.frameManager.getFrames().size());
        Gui.menu("Window", "Stop Collecting");
        send("third");
        Gui.waitFor(() -> ElVis.frameManager.getFrames().size() == frames + 1, 5000);
        assertEquals(3, graphs(f));
    }

    /** Sends one single-graph window per name to ElVis's GraphWindow socket, as another program does. */
    static void send(String... names) throws Exception {
        try (Socket s = new Socket("127.0.0.1", ElVis.myServerPort)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            for (String n : names) {
                GraphWindow gw = new GraphWindow(n);
                Fx fx = new Fx(n);
                fx.addDataset(new Data1D(n, new float[] {0, 1, 2}, new float[] {1, 2, 3}));
                gw.addGraph(fx, 0, 0);
                GraphWindowServer.writeRecord(out, gw);
            }
        }
    }
}
