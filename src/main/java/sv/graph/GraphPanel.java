package sv.graph;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sv.whiteboard.WhiteBoardFrame;

/**
 * One cell of a ScopePanel. It shows one graph (or the NetCDF panel, or a table) and turns mouse
 * gestures into selection, zoom, pan, crosshair, label/legend moves, surface rotation, whiteboard
 * drawing and quick look, sending the collaboration messages (10, 20, 21, 22) that
 * GraphFrame.processInteraction replays.
 * <p>
 * Left drag in the plot: zoom box. Ctrl+drag: pan. Shift+drag: crosshair. Double click: autoscale.
 * Drag a free label or the legend: move it. Drag the right/bottom edge: resize the cell.
 * Middle button: quick look. Right button: popup menu.
 */
public class GraphPanel extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 2716059480812536721L;
	public int row, column;
	/** Panel size in pixels, kept equal to the real size (Fx reads these). */
	public int width, height;
	/** The graph shown (null = empty cell); the typed views are null unless it is of that class. */
	public Fx graph;
	public Fxi graphIndexed;
	public Fxt graphTimeIndexed;
	public Surface graphSurface;
	public FxiMonitor graphIndexedMonitor;
	/** The 2-D graph whose presentation is shown in graph. */
	public Fx2D graph2d;
	public GraphEditor graphEditor;
	public ScopePanel scopePanel;
	public GWPopupMenu gwPopupMenu;
	public boolean isNetCDF = false;
	/** Set while a collaborator's action is replayed, so it is not sent back. */
	public boolean receivedBroadcast = false;

	private GraphWindow graphWindow;
	private CollaboratorFrame collaboratorFrame;
	private WhiteBoardFrame whiteBoardFrame;
	private boolean borderSelected = false;
	private JSlider zoomSlider;
	private boolean settingSlider = false;

	private static final int NONE = 0, ZOOM = 1, PAN = 2, CROSS = 3, LABEL = 4, LEGEND = 5, ROTATE = 6,
			DRAW = 7, LOOK = 8, EDGE = 9;
	private int mode = NONE;
	private int edge;		// 1 right edge, 2 bottom edge, 3 corner
	private int lastX, lastY;
	private double panX, panY;
	private Vector<Point> stroke = new Vector<Point>();

	public GraphPanel(int width, int height) {
		this.width = width;
		this.height = height;
		setPreferredSize(new Dimension(width, height));
		setSize(width, height);
		setBackground(Color.white);
		addMouseListener(this);
		addMouseMotionListener(this);
		gwPopupMenu = new GWPopupMenu(this);
	}

	/** Keeps the public width/height fields equal to the real size. */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		width = w;
		height = h;
	}

	/**
	 * Shows a graph. A Fx2D shows its current presentation; a NetCDFPanel shows its controls and
	 * starts (init); a DataTable shows its table.
	 */
	public void setGraph(Fx f) {
		removeAll();
		setLayout(new BorderLayout());
		setBorder(null);
		zoomSlider = null;
		graph2d = f instanceof Fx2D ? (Fx2D) f : null;
		graph = graph2d != null ? graph2d.getPresentationGraph() : f;
		graphIndexed = graph instanceof Fxi ? (Fxi) graph : null;
		graphTimeIndexed = graph instanceof Fxt ? (Fxt) graph : null;
		graphSurface = graph instanceof Surface ? (Surface) graph : null;
		graphIndexedMonitor = graph instanceof FxiMonitor ? (FxiMonitor) graph : null;
		graph.setGraphPanel(this);
		if (graph2d != null) graph2d.setGraphPanel(this);
		graph.setSelected(borderSelected);
		if (f instanceof NetCDFPanel) {
			isNetCDF = true;
			add(((NetCDFPanel) f).mainPanel);
			((NetCDFPanel) f).init();
		}
		else if (graph instanceof DataTable) {
			DataTable t = (DataTable) graph;
			setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
			add(textBox(t.getTitle(), t.topText), BorderLayout.NORTH);
			add(new JScrollPane(t.table), BorderLayout.CENTER);
			add(textBox(null, t.bottomText), BorderLayout.SOUTH);
		}
		else if (graphSurface != null) {
			zoomSlider = new JSlider(JSlider.VERTICAL, 10, 500, (int) Math.round(graphSurface.zoom * 100));
			zoomSlider.setOpaque(false);
			zoomSlider.setToolTipText("Surface zoom");
			zoomSlider.addChangeListener(e -> {
				if (settingSlider || scopePanel == null) return;
				Surface s = graphSurface;
				s.zoom = zoomSlider.getValue() / 100.0;
				scopePanel.graphFrame.setSurfaceView(s.drawingType, (float) s.zoom, (float) s.rotationAngle, (float) s.elevationAngle);
			});
			add(zoomSlider, BorderLayout.WEST);
		}
		gwPopupMenu = new GWPopupMenu(this);
		revalidate();
		repaint();
	}

	/** The table's title and header/footer strings as plain labels. */
	private Box textBox(String first, Vector<JTextField> texts) {
		Box b = Box.createVerticalBox();
		if (first != null) b.add(new JLabel(first));
		if (texts != null) for (JTextField t : texts) b.add(new JLabel(t.getText()));
		return b;
	}

	/** Empties the cell and takes its graph out of the window model. */
	public void setEmpty() {
		if (window() != null && graph != null) window().graphV.remove(graph2d != null ? graph2d : graph);
		graph = null;
		graphIndexed = null;
		graphTimeIndexed = null;
		graphSurface = null;
		graphIndexedMonitor = null;
		graph2d = null;
		zoomSlider = null;
		isNetCDF = false;
		removeAll();
		setBorder(null);
		selectBorder(false);
		gwPopupMenu = new GWPopupMenu(this);
		revalidate();
		repaint();
	}

	/** Clears what is drawn (children, zoom box, crosshair); setEmpty follows. */
	public void erase() {
		removeAll();
		if (graph != null) graph.mouseUse = 0;
		repaint();
	}

	/** Puts the "_blank" placeholder in the cell (painted as background only). */
	public void setBlankGraph() {
		setGraph(new Fx("_blank"));
	}

	/** 0 empty, 1 Fx, 2 Fxi, 3 Fxt, 4 Surface, 5 Contour, 6 TriMesh, 7 DataTable, 8 Fxm, 9 NetCDF panel, 12 ColorMap. */
	public int getGraphType() {
		if (graph == null) return 0;
		if (graph2d != null) return graph2d.getGraphType();
		if (isNetCDF) return 9;
		if (graph instanceof ColorMap) return 12;
		if (graph instanceof Fxm) return 8;
		if (graph instanceof Surface) return 4;
		if (graph instanceof Fxt) return 3;
		if (graph instanceof Contour) return 5;
		if (graph instanceof DataTable) return 7;
		if (graph instanceof TriMesh) return 6;
		if (graph instanceof Fxi) return 2;
		return 1;
	}

	/** Largest step index of an indexed graph (slider maximum), else 0. */
	public int getMaxIndex() {
		return graph instanceof Fxi ? ((Fxi) graph).maxIndexElement : 0;
	}

	public boolean getBorderSelected() {
		return borderSelected;
	}

	public void selectBorder(boolean b) {
		borderSelected = b;
		repaint();
	}

	/**
	 * Selects or unselects this cell only. Selecting loads the graph into the editor, points the
	 * frame's NetCDF panel at this cell and tells collaborators (type 10).
	 */
	public void setSelected(boolean b) {
		if (graph != null) graph.setSelected(b);
		selectBorder(b);
		if (!b || isNetCDF) return;
		if (graph != null && graphEditor != null) graphEditor.setFields(graph, getGraphType(), scopePanel);
		if (scopePanel != null && scopePanel.graphFrame.netCDFPanel != null) scopePanel.graphFrame.netCDFPanel.setSelectedGraph(row, column);
		GraphWindow m = message(10);
		if (m != null) collaborator().sendGraphWindow(m);
	}

	public void setRow(int r) { row = r; }
	public void setColumn(int c) { column = c; }
	public int getRow() { return row; }
	public int getColumn() { return column; }

	public void setWidth(int w) {
		setPreferredSize(new Dimension(w, height));
		setSize(w, height);
		revalidate();
	}

	public void setHeight(int h) {
		setPreferredSize(new Dimension(width, h));
		setSize(width, h);
		revalidate();
	}

	public void setScopePanel(ScopePanel sp) { scopePanel = sp; }
	public void setGraphEditor(GraphEditor ge) { graphEditor = ge; }
	public void setGraphWindow(GraphWindow gw) { graphWindow = gw; }
	public void setCollaboratorFrame(CollaboratorFrame cf) { collaboratorFrame = cf; }
	public void setWhiteBoardFrame(WhiteBoardFrame wbf) { whiteBoardFrame = wbf; }

	/** Moves a surface cell's zoom slider without acting on the change. */
	public void setZoomSlider(float zoom) {
		if (zoomSlider == null) return;
		settingSlider = true;
		zoomSlider.setValue(Math.round(zoom * 100));
		settingSlider = false;
	}

	/** Sends this graph's whiteboard to collaborators (type 22). */
	public void sendCollaborationWhiteBoard() {
		GraphWindow m = message(22);
		if (m == null || graph == null) return;
		m.whiteboard = graph.whiteboard;
		collaborator().sendGraphWindow(m);
	}

	/** Puts a copy of the clipboard's graph into this cell. */
	public void paste(GraphWindow clip) {
		if (clip == null || clip.graphV.isEmpty()) return;
		Fx copy = (Fx) GraphEditor.deepCopy(clip.graphV.get(0));
		if (copy == null) return;
		copy.setLocation(row, column);
		setGraph(copy);
		if (window() != null) window().addGraph(copy, row, column);
		if (scopePanel != null) scopePanel.graphFrame.updateVCR();
		repaint();
	}

	/**
	 * Prints the graph without selection marks. Called by ScopePanel with one Graphics for all
	 * cells, so it moves to this cell's place unless the cell itself is being printed.
	 */
	public void printComponent(Graphics g) {
		boolean shift = !isPaintingForPrint();
		if (shift) g.translate(getX(), getY());
		if (graph instanceof DataTable) ((DataTable) graph).drawTable(g, (Graphics2D) g, width, height);
		else if (graph != null && !isNetCDF && !"_blank".equals(graph.name)) graph.draw(g, (Graphics2D) g);
		if (shift) g.translate(-getX(), -getY());
	}

	/** Children (table view, slider) are not printed; printComponent draws the content. */
	protected void printChildren(Graphics g) {
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isNetCDF) return;
		Graphics2D g2 = (Graphics2D) g;
		if (graph != null && !(graph instanceof DataTable) && !"_blank".equals(graph.name)) graph.draw(g, g2);
		Rectangle2D r = new Rectangle2D.Float(1, 1, width - 3, height - 3);
		if (graph != null) {
			graph.selectRectangle = r;
			graph.drawSelectArea(g2);
		}
		else if (borderSelected) {
			g2.setColor(Color.magenta);
			g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {30, 10, 10, 10}, 0f));
			g2.draw(r);
		}
		if (mode == DRAW && stroke.size() > 1) drawStroke(g2);
	}

	/** Outline of the whiteboard shape being drawn. */
	private void drawStroke(Graphics2D g2) {
		int tool = whiteBoardFrame.getMode();
		Point a = stroke.firstElement(), b = stroke.lastElement();
		int x = Math.min(a.x, b.x), y = Math.min(a.y, b.y), w = Math.abs(b.x - a.x), h = Math.abs(b.y - a.y);
		g2.setColor(whiteBoardFrame.getColor());
		g2.setStroke(new BasicStroke(1f));
		if (tool == WhiteBoardFrame.SELECT) g2.drawRect(x, y, w, h);
		else if (tool == WhiteBoardFrame.FREEHAND) {
			for (int i = 1; i < stroke.size(); i++) g2.drawLine(stroke.get(i - 1).x, stroke.get(i - 1).y, stroke.get(i).x, stroke.get(i).y);
		}
		else g2.drawLine(a.x, a.y, b.x, b.y);
	}

	/** The frame's window model and collaborators (cells made by Add Row/Column are not given them). */
	private GraphWindow window() {
		return graphWindow == null && scopePanel != null ? scopePanel.graphFrame.graphWindow : graphWindow;
	}

	private CollaboratorFrame collaborator() {
		return collaboratorFrame == null && scopePanel != null ? scopePanel.graphFrame.collaboratorFrame : collaboratorFrame;
	}

	/** A collaboration message for this cell, or null when nothing is to be sent. */
	private GraphWindow message(int type) {
		if (collaborator() == null || window() == null || receivedBroadcast) return null;
		GraphWindow m = new GraphWindow(window().name);
		m.isInteraction = true;
		m.interaction.setType(type);
		m.interaction.row = row;
		m.interaction.column = column;
		return m;
	}

	/** Which cell edge (1 right, 2 bottom, 3 corner) the point is on, 0 for none. */
	private int edgeAt(Point p) {
		if (scopePanel == null || isNetCDF) return 0;
		return (p.x >= width - 4 ? 1 : 0) | (p.y >= height - 4 ? 2 : 0);
	}

	/** Panel pixel to axis value (log10 on a log axis), the space whiteboard items are kept in. */
	private float[] axis(int px, int py) {
		Fx f = graph;
		return new float[] {
			f.valueFromUnitOffset((float) px / width, f.plotOriginX, f.plotWidth, f.zoomXMin, f.zoomXMax, f.getXScaleStyle()),
			f.valueFromUnitOffset(1f - (float) py / height, f.plotOriginY, f.plotHeight, f.zoomFXMin, f.zoomFXMax, f.getYScaleStyle()) };
	}

	private void crosshair(Point p) {
		double x = graph.setCrossHair(p.x, p.y, width, height);
		graph.mouseUse = 6;
		if (scopePanel != null) scopePanel.setCrosshair(this, x, p.y, height);
	}

	/** Zooms into the dragged box (log axes widened to a decade) and tells collaborators (type 20). */
	private void zoomTo(DrawRectangle z) {
		if (z.uw * width < 3 || z.uh * height < 3) return;
		DrawRectangle r = graph.getBoundingZoomRectangle(z);
		double tx = graph.getXScalable() ? (r.ux + r.uw / 2 - graph.plotOriginX) / graph.plotWidth - 0.5 : 0;
		double ty = graph.getYScalable() ? (r.uy + r.uh / 2 - graph.plotOriginY) / graph.plotHeight - 0.5 : 0;
		double[] factor = {graph.plotWidth / r.uw, graph.plotHeight / r.uh};
		if (!graph.canZoom(factor) || !graph.hasPrecisionFor(tx, ty)) return;
		graph.translate(tx, ty);
		graph.zoom(factor);
		GraphWindow m = message(20);
		if (m == null) return;
		m.interaction.translate = new double[] {tx, ty};
		m.interaction.zoom = factor;
		collaborator().sendGraphWindow(m);
	}

	/** Turns the finished stroke into a whiteboard item, selection or highlight. */
	private void finishDrawing() {
		int tool = whiteBoardFrame.getMode();
		Point a = stroke.firstElement(), b = stroke.lastElement();
		if (tool == WhiteBoardFrame.SELECT) {
			if (a.distance(b) < 3) { // a click selects within 5 pixels
				a = new Point(a.x - 5, a.y - 5);
				b = new Point(a.x + 10, a.y + 10);
			}
			float[] p = axis(a.x, a.y), q = axis(b.x, b.y);
			graph.whiteboard.select(new Rectangle2D.Float(Math.min(p[0], q[0]), Math.min(p[1], q[1]), Math.abs(q[0] - p[0]), Math.abs(q[1] - p[1])));
			return;
		}
		if (tool == WhiteBoardFrame.HIGHLIGHT) {
			if (!highlight(a, b)) return;
		}
		else {
			Vector<Point> pts = new Vector<Point>();
			if (tool == WhiteBoardFrame.FREEHAND) pts = stroke;
			else { pts.add(a); pts.add(b); }
			float[] xs = new float[pts.size()], ys = new float[pts.size()];
			for (int i = 0; i < pts.size(); i++) {
				float[] v = axis(pts.get(i).x, pts.get(i).y);
				xs[i] = v[0];
				ys[i] = v[1];
			}
			Data1D d = new Data1D("whiteboard", xs, ys);
			d.setColor(whiteBoardFrame.getColor());
			d.setThickness(whiteBoardFrame.getThickness());
			d.setStyle(whiteBoardFrame.getStyle());
			if (tool == WhiteBoardFrame.ARROW) d.setArrow(Math.max(1, whiteBoardFrame.getArrow()));
			graph.whiteboard.addDataset(d);
		}
		sendCollaborationWhiteBoard();
	}

	/** Highlights the x range a..b of the indexed profile nearest to a. */
	private boolean highlight(Point a, Point b) {
		if (graphIndexed == null || graphIndexed.stepV.isEmpty()) return false;
		Point2D.Float p = graph.panelToData(a.x, a.y), q = graph.panelToData(b.x, b.y);
		if (p == null || q == null) return false;
		int k = graphIndexed.getIndexOfClosestDataset(new double[] {p.x, p.y});
		Data1D d = graphIndexed.getDatasetByIndex(k);
		graph.whiteboard.addHighlight(k, nearest(d, Math.min(p.x, q.x)), nearest(d, Math.max(p.x, q.x)),
				whiteBoardFrame.getStyle(), whiteBoardFrame.getColor(), whiteBoardFrame.getThickness());
		return true;
	}

	private static int nearest(Data1D d, float x) {
		int best = 0;
		for (int i = 1; i < d.nPoints; i++) if (Math.abs(d.x[i] - x) < Math.abs(d.x[best] - x)) best = i;
		return best;
	}

	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		lastX = p.x;
		lastY = p.y;
		mode = NONE;
		if (isNetCDF) return;
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			gwPopupMenu.show(this, p.x, p.y);
			return;
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {
			mode = LOOK;
			PButton.startQuickLook(this, (JDesktopPane) SwingUtilities.getAncestorOfClass(JDesktopPane.class, this));
			return;
		}
		edge = edgeAt(p);
		if (edge != 0) {
			mode = EDGE;
			return;
		}
		if (!e.isControlDown() && !e.isShiftDown() && scopePanel != null) scopePanel.unselectAll();
		setSelected(true);
		if (graph == null || graph.plotArea == null || graph instanceof DataTable) return;
		if (whiteBoardFrame != null && whiteBoardFrame.isDrawing()) {
			mode = DRAW;
			stroke = new Vector<Point>();
			stroke.add(p);
		}
		else if (graphSurface != null) {
			mode = ROTATE;
			if (scopePanel != null) scopePanel.setSurfaceSkipping(true);
		}
		else if (e.isShiftDown()) {
			mode = CROSS;
			crosshair(p);
		}
		else if (e.isControlDown()) {
			mode = PAN;
			panX = panY = 0;
		}
		else {
			graph.selectLabelAt(p);
			if (graph.selectedLabel != null) mode = LABEL;
			else if (graph.showLegendB && graph.legendArea.contains(p)) mode = LEGEND;
			else if (graph.plotArea.contains(p)) {
				mode = ZOOM;
				graph.zoomRectangle = new DrawRectangle((float) p.x / width, 1f - (float) p.y / height, 0, 0);
				graph.mouseUse = 5;
			}
		}
		repaint();
	}

	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		int dx = p.x - lastX, dy = p.y - lastY;
		switch (mode) {
		case EDGE:
			if ((edge & 1) != 0) scopePanel.setColumnWidth(column, dx);
			if ((edge & 2) != 0) scopePanel.setRowHeight(row, dy);
			break;
		case ZOOM:
			graph.zoomRectangle.dragTo((float) p.x / width, 1f - (float) p.y / height);
			break;
		case PAN:
			double tx = -dx / graph.plotArea.getWidth(), ty = dy / graph.plotArea.getHeight();
			if (graph.hasPrecisionFor(tx, ty)) {
				graph.translate(tx, ty);
				panX += tx;
				panY += ty;
			}
			break;
		case CROSS:
			crosshair(p);
			break;
		case LABEL:
			graph.selectedLabel.setLocation(graph.selectedLabel.originX + (float) dx / width, graph.selectedLabel.originY - (float) dy / height);
			break;
		case LEGEND:
			graph.legend.originX += (float) dx / width;
			graph.legend.originY -= (float) dy / height;
			break;
		case ROTATE:
			Surface s = graphSurface;
			s.rotationAngle += dx / 2.0;
			s.elevationAngle = Math.max(-90, Math.min(90, s.elevationAngle - dy / 2.0));
			if (scopePanel != null) scopePanel.graphFrame.setSurfaceView(s.drawingType, (float) s.zoom, (float) s.rotationAngle, (float) s.elevationAngle);
			break;
		case DRAW:
			if (whiteBoardFrame.getMode() == WhiteBoardFrame.FREEHAND || stroke.size() < 2) stroke.add(p);
			else stroke.set(1, p);
			break;
		default:
			return;
		}
		lastX = p.x;
		lastY = p.y;
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		switch (mode) {
		case LOOK:
			PButton.endQuickLook();
			break;
		case ZOOM:
			zoomTo(graph.zoomRectangle);
			graph.mouseUse = 0;
			break;
		case PAN:
			GraphWindow m = message(20);
			if (m != null && (panX != 0 || panY != 0)) {
				m.interaction.translate = new double[] {panX, panY};
				m.interaction.zoom = new double[] {1, 1};
				collaborator().sendGraphWindow(m);
			}
			break;
		case CROSS:
			if (scopePanel != null) scopePanel.hideCrosshair();
			graph.mouseUse = 0;
			break;
		case ROTATE:
			if (scopePanel != null) scopePanel.setSurfaceSkipping(false);
			break;
		case DRAW:
			finishDrawing();
			break;
		}
		mode = NONE;
		repaint();
	}

	/** Double click autoscales the graph and tells collaborators (type 21). */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e) || graph == null || graph.plotArea == null || isNetCDF
				|| (whiteBoardFrame != null && whiteBoardFrame.isDrawing())) return;
		graph.autoscale(true, true);
		repaint();
		GraphWindow m = message(21);
		if (m == null) return;
		m.interaction.autoScaleX = true;
		m.interaction.autoScaleY = true;
		collaborator().sendGraphWindow(m);
	}

	/** Resize cursor on a cell edge; legend/value exploration under the pointer. */
	public void mouseMoved(MouseEvent e) {
		if (isNetCDF) return;
		int at = edgeAt(e.getPoint());
		setCursor(Cursor.getPredefinedCursor(at == 3 ? Cursor.SE_RESIZE_CURSOR : at == 2 ? Cursor.S_RESIZE_CURSOR
				: at == 1 ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
		if (graph == null || graph.plotArea == null || graph.legendArea == null || graph instanceof DataTable) return;
		graph.setDataExplore(e.getX(), e.getY());
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
