package sv.graph;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sv.whiteboard.WhiteBoardFrame;

/**
 * Keeps the GraphFrames of one desktop: opens a frame for each incoming GraphWindow (or appends it
 * to a collecting frame), replays desktop-wide interactions, knows the selected frame, and runs
 * the Window/Desktop commands that act on several frames (tile, hide/show, close, duplicate).
 */
public class JFrameManager {

	private JDesktopPane desktop;
	private Vector<GraphFrame> frames = new Vector<GraphFrame>();
	private GraphFrame selected;
	private GraphFrame collector;
	private GraphEditor graphEditor;
	private WhiteBoardFrame whiteBoardFrame;
	private String name;
	private Dimension preferredSize;

	public JFrameManager(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	/**
	 * Shows a window: an interaction is replayed, a window from a collector's source (or any window
	 * while the user collects) is appended to that frame, anything else gets a new frame, which
	 * becomes the selected one. Returns the frame that received it (null for interactions).
	 */
	public GraphFrame addGraphWindow(final GraphWindow gw) {
		if (!SwingUtilities.isEventDispatchThread()) {
			final GraphFrame[] result = new GraphFrame[1];
			try {
				SwingUtilities.invokeAndWait(() -> result[0] = addGraphWindow(gw));
			} catch (Exception e) {
				System.out.println("JFrameManager.addGraphWindow: " + e);
			}
			return result[0];
		}
		if (gw == null) return null;
		if (gw.isInteraction) {
			int type = gw.interaction.type;
			if (type == -1) tile();
			else if (type < 0) iconify(type == -2);
			else for (GraphFrame f : getFrames()) {
				if (f.graphWindow != null && f.graphWindow.name != null && f.graphWindow.name.equals(gw.name)) {
					f.processInteraction(gw);
					break;
				}
			}
			return null;
		}
		GraphFrame target = null;
		for (GraphFrame f : getFrames()) if (f.isCollector(gw)) target = f;
		if (target == null && collector != null && !collector.isClosed()) target = collector;
		if (target == null) return newFrame(gw);
		target.append(gw);
		target.updateVCR();
		return target;
	}

	/**
	 * A new frame on the desktop, cascaded, its indexed graphs at their last step (slider at the
	 * end), wired to the shared editor/whiteboard/collaborators and selected.
	 */
	private GraphFrame newFrame(GraphWindow gw) {
		Dimension d = preferredSize != null ? preferredSize : desktop.getSize();
		if (d.width <= 0 || d.height <= 0) {
			Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
			d = new Dimension(s.width * 3 / 4, s.height * 3 / 4);
		}
		int offset = 24 * (getFrames().size() % 10);
		GraphFrame f = new GraphFrame(gw, d.width, d.height, this);
		f.updateVCR();
		frames.add(f);    // before the desktop: getFrames() would add a frame it finds there again
		desktop.add(f);
		f.setLocation(offset, offset);
		f.setGraphEditor(graphEditor);
		f.setWhiteBoardFrame(whiteBoardFrame);
		if (ElVis.collaboratorFrame != null) f.setCollaboratorFrame(ElVis.collaboratorFrame);
		select(f);
		return f;
	}

	private void select(GraphFrame f) {
		selected = f;
		f.show();
		try {
			f.setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}

	/** Adds a ready-made (command-line) frame. */
	public void receivedDataSet(GraphFrame f) {
		if (!frames.contains(f)) frames.add(f);
		if (f.getParent() == null) desktop.add(f);
		f.setGraphEditor(graphEditor);
		f.setWhiteBoardFrame(whiteBoardFrame);
		select(f);
	}

	/**
	 * Shows every window of a server snapshot in turn, later on the event thread: the console's
	 * reader calls this while CLPanel.enterText may hold that thread until the reader goes on.
	 */
	public void addVisualState(VisualState vs) {
		SwingUtilities.invokeLater(() -> {
			for (Object o : vs.graphWindowV) addGraphWindow((GraphWindow) o);
		});
	}

	/** The frame last activated or opened if still open, else the desktop's selected GraphFrame. */
	public GraphFrame getSelected() {
		if (selected != null && !selected.isClosed()) return selected;
		JInternalFrame f = desktop.getSelectedFrame();
		return f instanceof GraphFrame ? (GraphFrame) f : null;
	}

	/** Open GraphFrames of the desktop (including ones added to it directly), in order of arrival. */
	public synchronized Vector<GraphFrame> getFrames() {
		for (JInternalFrame f : desktop.getAllFrames()) {
			if (f instanceof GraphFrame && !frames.contains(f)) frames.add((GraphFrame) f);
		}
		frames.removeIf(f -> f.isClosed());
		return new Vector<GraphFrame>(frames);
	}

	public JDesktopPane getDesktop() {
		return desktop;
	}

	public void setGraphEditor(GraphEditor ge) {
		graphEditor = ge;
	}

	public GraphEditor getGraphEditor() {
		return graphEditor;
	}

	public void setWhiteBoardFrame(WhiteBoardFrame wbf) {
		whiteBoardFrame = wbf;
	}

	/** This program's client name (user@host:port), stamped on windows it sends. */
	public void setName(String s) {
		name = s;
	}

	public String getName() {
		return name;
	}

	/**
	 * With selectedData: the name of the selected dataset (else of the selected frame), spaces
	 * made '_'; the client name when there is none. Without: the client name.
	 */
	public String getName(boolean selectedData) {
		if (!selectedData) return name;
		Data1D d = selectedDataset();
		GraphFrame f = getSelected();
		String s = d != null ? d.name : f != null && f.graphWindow != null ? f.graphWindow.name : null;
		return s == null ? name : s.replace(' ', '_');
	}

	/** x values of the selected dataset (empty when none). */
	public float[] getDataX() {
		Data1D d = selectedDataset();
		return d == null ? new float[0] : Arrays.copyOf(d.x, d.nPoints);
	}

	/** f(x) values of the selected dataset (empty when none). */
	public float[] getDataY() {
		Data1D d = selectedDataset();
		return d == null ? new float[0] : Arrays.copyOf(d.fx, d.nPoints);
	}

	/**
	 * The editor's dataset (else the first) of the first selected graph, looking in the selected
	 * frame first and then in the others.
	 */
	private Data1D selectedDataset() {
		Vector<GraphFrame> v = getFrames();
		GraphFrame s = getSelected();
		if (s != null && v.remove(s)) v.add(0, s);
		for (GraphFrame f : v) {
			for (Object o : f.graphPanelV) {
				GraphPanel p = (GraphPanel) o;
				if (p.graph == null || !p.getBorderSelected() || p.graph.dataset == null || p.graph.dataset.isEmpty()) continue;
				Data1D d = graphEditor == null ? null : p.graph.getDataset(graphEditor.selectedDataset);
				return d != null ? d : p.graph.getDataset(0);
			}
		}
		return null;
	}

	/** Start Collecting: every incoming window goes into f. */
	public void setCollector(GraphFrame f) {
		if (f == null) return;
		f.collector = true;
		collector = f;
	}

	/** Stop Collecting. */
	public void stopCollector(GraphFrame f) {
		if (f != null) f.collector = false;
		if (f == null || collector == f) collector = null;
	}

	/** A new frame holding a copy of every graph of the selected frame. */
	public void duplicate() {
		GraphFrame s = getSelected();
		if (s == null || s.scopePanel == null) return;
		GraphWindow w = s.graphWindow;
		GraphWindow copy = new GraphWindow(w.name + " (copy)");
		copy.setType(w.getType());
		copy.setLayout(w.getRows(), w.getColumns());
		for (Object o : w.graphV) {
			Fx g = (Fx) GraphEditor.deepCopy(o);
			if (g == null) {
				JOptionPane.showInternalMessageDialog(desktop, "This frame's graphs cannot be copied.", "Duplicate", JOptionPane.WARNING_MESSAGE);
				return;
			}
			copy.addGraph(g, g.getRow(), g.getColumn());
		}
		newFrame(copy);
	}

	/**
	 * A new frame with one indexed graph whose step k holds the datasets of the selected frame's
	 * k-th plain Fx graph.
	 */
	public void fxToFxi() {
		GraphFrame s = getSelected();
		if (s == null || s.graphWindow == null) return;
		Fxi fxi = null;
		int k = 0;
		for (Fx g : s.graphWindow.graphV) {
			if (g.getClass() != Fx.class || "_blank".equals(g.name)) continue;
			if (fxi == null) {
				fxi = new Fxi(s.graphWindow.name);
				fxi.setTitleLabel(g.getTitle());
				fxi.setXLabel(g.getXLabelText());
				fxi.setYLabel(g.getYLabelText());
			}
			for (Data1D d : g.dataset) fxi.addDataset(new Data1DIndex(d, k, d.name));
			k++;
		}
		if (fxi == null) {
			JOptionPane.showInternalMessageDialog(desktop, "The selected frame has no plain Fx graphs.", "Fx -> Fxi", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		fxi.globalMinMax();
		GraphWindow w = new GraphWindow(s.graphWindow.name + " (Fxi)");
		w.setType(2);
		w.setLayout(1, 1);
		w.addGraph(fxi, 0, 0);
		newFrame(w);
	}

	/** Lays the open (not iconified) frames out in a grid over the desktop and fills their graphs. */
	public void tile() {
		Vector<GraphFrame> v = getFrames();
		v.removeIf(f -> f.isIcon());
		int n = v.size();
		if (n == 0) return;
		int cols = (int) Math.ceil(Math.sqrt(n)), rows = (n + cols - 1) / cols;
		int w = desktop.getWidth() / cols, h = desktop.getHeight() / rows;
		for (int i = 0; i < n; i++) {
			GraphFrame f = v.get(i);
			f.setBounds((i % cols) * w, (i / cols) * h, w, h);
			f.validate();
			if (f.scopePanel != null) f.fillGraphs();
		}
	}

	/** Hide (true) or Show (false) every frame. */
	public void iconify(boolean b) {
		for (GraphFrame f : getFrames()) {
			try {
				f.setIcon(b);
			} catch (PropertyVetoException e) {
			}
		}
	}

	/** Closes the frames; unless all, command-line frames whose program still runs stay open. */
	public void killAllFrames(boolean all) {
		for (GraphFrame f : getFrames()) {
			if (!all && f.prog != null && f.programRunning) continue;
			f.dispose();
			frames.remove(f);
		}
		selected = null;
		collector = null;
	}

	/** Unselects the graphs of every frame (the frames stay as they are). */
	public void unselectAll() {
		for (GraphFrame f : getFrames()) f.unselectAll(graphEditor);
	}

	/** Size used for new frames instead of the desktop size. */
	public void setMinimumSize(Dimension d) {
		preferredSize = d;
	}

	/** Puts the scope editor on the desktop, restored and in front. */
	public void show(ScopeEditor se) {
		if (se == null) return;
		if (se.getParent() == null) desktop.add(se);
		se.show();
		try {
			se.setIcon(false);
			se.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		se.moveToFront();
	}

	/**
	 * A selected graph's crosshair position. No frame follows another frame's crosshair: the
	 * graphs of its own frame follow it through ScopePanel.setCrosshair.
	 */
	public void fireCrosshairEvent(CrosshairEvent e) {
	}

	/** The desktop activated f (from EDesktopManager). */
	public void frameActivated(JInternalFrame f) {
		if (f instanceof GraphFrame) selected = (GraphFrame) f;
	}

	/** The desktop closed f (from EDesktopManager). */
	public void frameClosed(JInternalFrame f) {
		frames.remove(f);
		if (selected == f) selected = null;
		if (collector == f) collector = null;
	}
}
