/*
 * Edits the look of one graph in a Swing internal frame. setFields fills the widgets from an Fx,
 * with extra entries for a ColorMap (z label, log z, colour scale) or an Fxi (index label,
 * profiles by name). apply copies the widgets into the public fields, calls
 * ScopePanel.setGraphValues and then loads the same graph again, so the widgets show what the
 * graph now holds. While the widgets are being filled, the loading flag stops the combo and
 * checkbox listeners from reacting. copyGraph and deepCopy give the popup menu a clipboard graph
 * by writing the graph out through serialization and reading it back.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The Graph Editor window. setFields loads a graph into the widgets; Apply copies the widgets into
 * the public fields below and hands the editor to ScopePanel.setGraphValues, whose graphs read
 * those fields (the apply contract of Fx, Fxi and ColorMap.setGraphValues).
 */
public class GraphEditor extends JInternalFrame {

	private static final long serialVersionUID = -5203618437190658245L;
	/** Label to change: -1 none, 0 title, 1 x, 2 y, 3 index (Fxi) or z (ColorMap), 4 free label selectedLabel. */
	public int labelID = -1;
	/**
	 * Index of the edited free label in graph.glabelsV; apply leaves it at -1 unless labelID is 4.
	 */
	public int selectedLabel = -1;
	/**
	 * Built by apply only when the label's text, size or colour changed; position, font and
	 * rotation come from the label that was edited.
	 */
	public GLabel currentL;
	/** Dataset (Fx) or profile name (Fxi) the dataset values apply to. */
	public int selectedDataset = 0;
	public boolean showLines = true, showPoints, setMarker;
	public Color color = Color.black;
	public int thickness = 1, style = 0;
	public String legText = "";
	public boolean xShowGrid, yShowGrid, xScalable = true, yScalable = true;
	/**
	 * The listeners set scaleStyleChange or legendChange when the user toggles a log or legend
	 * box; setFields and clearAll clear them, so a receiving graph can tell whether that group was
	 * touched.
	 */
	public boolean scaleStyleChange, xLog, yLog, zLog;
	public boolean legendChange, showLegend = true, showLegendOutline = true, showLegendFill = true, fullWidthGraph;
	public boolean applyGradient;
	/**
	 * Non-null only while a ColorMap is loaded; apply refreshes them from the chooser only in that
	 * case.
	 */
	public float[] colorScalePoints;
	public Color[] colorScaleColors;
	/** Graph copied by the popup's Copy, pasted by its Paste. */
	public GraphWindow clipboardGW;

	private JFrameManager frameManager;
	private ScopePanel target;
	private Fx graph;
	private int graphType;
	/**
	 * True while the code fills the widgets. Filling the combos changes their selection and fires
	 * their listeners, which would otherwise show half-built entries or raise the change flags.
	 */
	private boolean loading = false;
	/**
	 * Parallel to the labelCB entries: entry i edits labels.get(i), and labelIDs.get(i) gives its
	 * kind in the numbering of labelID.
	 */
	private Vector<GLabel> labels = new Vector<GLabel>();
	private Vector<Integer> labelIDs = new Vector<Integer>();
	private JComboBox<String> labelCB = new JComboBox<String>(), dataCB = new JComboBox<String>(),
			styleCB = new JComboBox<String>(new String[] {"Solid", "Dashed", "Dotted", "Dash-Dot"});
	private JTextField labelTF = new JTextField(18), labelSizeTF = new JTextField(4), legendTF = new JTextField(14);
	private JButton labelColorB = new JButton("Color..."), dataColorB = new JButton("Color..."),
			stopColorB = new JButton("Stop Color..."), applyB = new JButton("Apply");
	private JSpinner thicknessSP = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
	private JCheckBox linesCB = new JCheckBox("Lines"), pointsCB = new JCheckBox("Points"), skipCB = new JCheckBox("Skip markers"),
			xGridCB = new JCheckBox("X grid"), yGridCB = new JCheckBox("Y grid"),
			xScaleCB = new JCheckBox("X zoomable"), yScaleCB = new JCheckBox("Y zoomable"),
			xLogCB = new JCheckBox("X log"), yLogCB = new JCheckBox("Y log"), zLogCB = new JCheckBox("Z log"),
			legendCB = new JCheckBox("Legend"), outlineCB = new JCheckBox("Outline"), fillCB = new JCheckBox("Fill"),
			fullCB = new JCheckBox("Full width"), gradientCB = new JCheckBox("Color gradient");
	private ColorScaleChooser colorScale = new ColorScaleChooser();
	private JLabel statusL = new JLabel(" ");

	public GraphEditor() {
		// Arguments: resizable, not closable, not maximizable, iconifiable.
		super("Graph Editor", true, false, false, true);
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(row("Label", labelCB, labelTF, new JLabel("Size"), labelSizeTF, labelColorB));
		p.add(row("Dataset", dataCB, new JLabel("Legend"), legendTF));
		p.add(row(null, linesCB, pointsCB, skipCB, dataColorB, new JLabel("Thickness"), thicknessSP, styleCB));
		p.add(row("Axes", xGridCB, yGridCB, xScaleCB, yScaleCB, xLogCB, yLogCB, zLogCB));
		p.add(row("Legend", legendCB, outlineCB, fillCB, fullCB, gradientCB));
		colorScale.setPreferredSize(new Dimension(440, 110));
		p.add(colorScale);
		p.add(row(null, stopColorB, applyB, statusL));
		getContentPane().add(new JScrollPane(p));
		labelCB.addActionListener(e -> { if (!loading) showLabel(labelCB.getSelectedIndex()); });
		dataCB.addActionListener(e -> { if (!loading) showDataset(dataCB.getSelectedIndex()); });
		labelColorB.addActionListener(e -> chooseColor(labelColorB));
		dataColorB.addActionListener(e -> chooseColor(dataColorB));
		// Recolours only the colour scale's selected stop; a cancelled dialog returns null and
		// changes nothing.
		stopColorB.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, "Stop Color", colorScale.getSelectedColor());
			if (c != null) colorScale.setColorPoint(colorScale.getSelectedPoint(), c);
		});
		for (JCheckBox b : new JCheckBox[] {xLogCB, yLogCB, zLogCB}) b.addItemListener(e -> { if (!loading) scaleStyleChange = true; });
		for (JCheckBox b : new JCheckBox[] {legendCB, outlineCB, fillCB, fullCB}) b.addItemListener(e -> { if (!loading) legendChange = true; });
		applyB.addActionListener(e -> apply());
		// Starts with empty combos and no target, so Apply does nothing until setFields has loaded
		// a graph.
		clearAll();
		pack();
	}

	private static JPanel row(String title, JComponent... cs) {
		JPanel r = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (title != null) r.setBorder(BorderFactory.createTitledBorder(title));
		for (JComponent c : cs) r.add(c);
		return r;
	}

	/**
	 * The chosen colour is kept as the button's background; showLabel, showDataset and apply read
	 * and write the colour there.
	 */
	private void chooseColor(JButton b) {
		Color c = JColorChooser.showDialog(this, "Color", b.getBackground());
		if (c != null) b.setBackground(c);
	}

	public void setFrameManager(JFrameManager fm) {
		frameManager = fm;
	}

	/** Loads the first selected graph of the scope panel, or clears the editor. */
	public void setFields(ScopePanel sp) {
		// With nothing selected, clearAll empties the editor.
		GraphPanel p = sp.getFirstSelected();
		if (p != null) setFields(p.graph, p.getGraphType(), sp);
		else clearAll();
	}

	/** Loads one graph's labels, datasets, axes, legend and colour scale; Apply goes to sp. */
	public void setFields(Fx g, int type, ScopePanel sp) {
		// Raised before removeAllItems and addItem, because both change the combo selection.
		loading = true;
		graph = g;
		graphType = type;
		target = sp;
		setTitle("Graph Editor");
		labels.clear();
		labelIDs.clear();
		labelCB.removeAllItems();
		// Fixed order: title, x and y first, a z or index label only for ColorMap or Fxi, then one
		// entry per free label. From entry 3 on, a combo index therefore no longer equals its
		// labelID.
		addLabel("Title", 0, g.getTitleLabel());
		addLabel("X Label", 1, g.getXLabel());
		addLabel("Y Label", 2, g.getYLabel());
		if (g instanceof ColorMap) addLabel("Z Label", 3, ((ColorMap) g).getZLabel());
		else if (g instanceof Fxi) addLabel("Index Label", 3, ((Fxi) g).indexLabel);
		// Free labels keep their glabelsV order; apply finds them again there with indexOf.
		for (int i = 0; i < g.glabelsV.size(); i++) addLabel("Label " + (i + 1), 4, (GLabel) g.glabelsV.get(i));
		showLabel(0);
		dataCB.removeAllItems();
		// For an Fxi the entries are profile names, not the datasets of the current step;
		// dataset(i) looks them up by name.
		if (g instanceof Fxi) for (Object n : ((Fxi) g).profileNameV) dataCB.addItem((String) n);
		else for (Data1D d : g.dataset) dataCB.addItem(d.name);
		showDataset(0);
		xGridCB.setSelected(g.isXGridlines());
		yGridCB.setSelected(g.isYGridlines());
		xScaleCB.setSelected(g.getXScalable());
		yScaleCB.setSelected(g.getYScalable());
		xLogCB.setSelected(g.getXScaleStyle() == Fx.LOGARITHMIC);
		yLogCB.setSelected(g.getYScaleStyle() == Fx.LOGARITHMIC);
		zLogCB.setSelected(g instanceof ColorMap && ((ColorMap) g).getZScaleStyle() == Fx.LOGARITHMIC);
		zLogCB.setEnabled(g instanceof ColorMap);
		legendCB.setSelected(g.isLegend());
		outlineCB.setSelected(g.isLegendOutline());
		fillCB.setSelected(g.isLegendFill());
		fullCB.setSelected(g.isFullWidth());
		// Always starts unchecked; the graph does not set it.
		gradientCB.setSelected(false);
		colorScalePoints = null;
		colorScaleColors = null;
		if (g instanceof ColorMap) {
			colorScalePoints = ((ColorMap) g).getPointArray();
			colorScaleColors = ((ColorMap) g).getColorArray();
			colorScale.setColorPoints(colorScalePoints, colorScaleColors);
		}
		colorScale.setEnabled(g instanceof ColorMap);
		stopColorB.setEnabled(g instanceof ColorMap);
		// Pending flags from an earlier Apply are dropped, so a fresh load starts with no change.
		scaleStyleChange = legendChange = applyGradient = false;
		loading = false;
	}

	private void addLabel(String title, int id, GLabel l) {
		labels.add(l);
		labelIDs.add(id);
		labelCB.addItem(title);
	}

	private void showLabel(int i) {
		// Ignores an out-of-range index, such as -1 from an empty combo.
		if (i < 0 || i >= labels.size()) return;
		GLabel l = labels.get(i);
		labelTF.setText(l.text);
		labelSizeTF.setText(String.valueOf(l.height));
		labelColorB.setBackground(l.color);
	}

	/** The dataset behind entry i (an Fxi profile is found by name in the current step). */
	private Data1D dataset(int i) {
		// For Fx and ColorMap, entry i is simply dataset i.
		if (!(graph instanceof Fxi)) return graph.getDataset(i);
		Object name = ((Fxi) graph).profileNameV.get(i);
		// The first dataset whose name matches wins; null when the profile is absent from the
		// current step, and showDataset then sets only the legend text.
		for (Data1D d : graph.dataset) if (name.equals(d.name)) return d;
		return null;
	}

	private void showDataset(int i) {
		if (i < 0 || i >= dataCB.getItemCount()) return;
		Data1D d = dataset(i);
		// The legend field starts from the entry's name.
		legendTF.setText(dataCB.getItemAt(i));
		if (d == null) return;
		dataColorB.setBackground(d.getColor());
		// Clamped to the widget ranges: thickness 0 shows as 1, style 5 shows as Dash-Dot (index
		// 3), style -1 as Solid.
		thicknessSP.setValue(Math.max(1, d.getThickness()));
		styleCB.setSelectedIndex(Math.min(3, Math.max(0, d.getStyle())));
		linesCB.setSelected(d.showLine);
		pointsCB.setSelected(d.showMarker);
	}

	/** Copies the widgets into the public fields and applies them to every selected graph. */
	private void apply() {
		if (graph == null || target == null) return;
		// A non-null graph means setFields has added at least the three fixed labels, so entry 0
		// exists even when the combo has no selection.
		int i = Math.max(0, labelCB.getSelectedIndex());
		GLabel old = labels.get(i);
		// A size that cannot be parsed, such as "abc", keeps the old height.
		float size = old.height;
		try {
			size = Float.parseFloat(labelSizeTF.getText().trim());
		} catch (NumberFormatException e) {
		}
		Color lc = labelColorB.getBackground();
		labelID = -1;
		selectedLabel = -1;
		// Builds a label only when something differs. Otherwise labelID stays -1 and the graphs
		// keep their labels; for example, a colour-only change yields currentL with the old text
		// and size and the new colour.
		if (!labelTF.getText().equals(old.text) || size != old.height || !lc.equals(old.color)) {
			currentL = new GLabel();
			currentL.setLabelAttributes(old);
			currentL.setName(labelTF.getText());
			// setSize also resets originalHeight, so later scaling and resetHeight start from the
			// new size.
			currentL.setSize(size);
			currentL.color = lc;
			labelID = labelIDs.get(i);
			// GLabel does not override equals, so indexOf finds this exact object in glabelsV.
			if (labelID == 4) {
				currentL.setType(6);
				selectedLabel = graph.glabelsV.indexOf(old);
			}
		}
		// For an Fxi this is an index into profileNameV, not into the step's datasets.
		selectedDataset = Math.max(0, dataCB.getSelectedIndex());
		showLines = linesCB.isSelected();
		showPoints = pointsCB.isSelected();
		setMarker = skipCB.isSelected();
		color = dataColorB.getBackground();
		thickness = (Integer) thicknessSP.getValue();
		style = styleCB.getSelectedIndex();
		legText = legendTF.getText();
		xShowGrid = xGridCB.isSelected();
		yShowGrid = yGridCB.isSelected();
		xScalable = xScaleCB.isSelected();
		yScalable = yScaleCB.isSelected();
		xLog = xLogCB.isSelected();
		yLog = yLogCB.isSelected();
		zLog = zLogCB.isSelected();
		showLegend = legendCB.isSelected();
		showLegendOutline = outlineCB.isSelected();
		showLegendFill = fillCB.isSelected();
		fullWidthGraph = fullCB.isSelected();
		applyGradient = gradientCB.isSelected();
		// The colour scale is read back only when the loaded graph is a ColorMap.
		if (colorScalePoints != null) {
			colorScalePoints = colorScale.getPointArray();
			colorScaleColors = colorScale.getColorArray();
		}
		target.setGraphValues(this);
		target.repaint();
		// Reloading re-reads the graph into the widgets and clears the change flags, so a second
		// Apply does not repeat them.
		setFields(graph, graphType, target);
	}

	/** Loads the selected frame's first graph; Apply then goes to all its selected graphs. */
	public void selectAll() {
		// Prefers the selected frame's scope panel and falls back to the current target.
		GraphFrame f = frameManager == null ? null : frameManager.getSelected();
		ScopePanel sp = f != null && f.scopePanel != null ? f.scopePanel : target;
		if (sp == null) return;
		for (Object o : sp.graphPanelV) {
			GraphPanel p = (GraphPanel) o;
			// Loads the first panel that has a graph and whose type is not 9. If none qualifies,
			// the fields stay as they were, but the title still changes.
			if (p.graph != null && p.getGraphType() != 9) {
				setFields(p.graph, p.getGraphType(), sp);
				break;
			}
		}
		setTitle("Graph Editor - all selected graphs");
	}

	/** Forgets the loaded graph and resets the fields. */
	public void clearAll() {
		// Guards the listeners while the combos are emptied.
		loading = true;
		graph = null;
		target = null;
		labelID = -1;
		selectedLabel = -1;
		selectedDataset = 0;
		colorScalePoints = null;
		colorScaleColors = null;
		scaleStyleChange = legendChange = applyGradient = false;
		labels.clear();
		labelIDs.clear();
		labelCB.removeAllItems();
		dataCB.removeAllItems();
		labelTF.setText("");
		labelSizeTF.setText("");
		legendTF.setText("");
		setTitle("Graph Editor");
		loading = false;
	}

	/** Puts a copy of the panel's graph on the clipboard. */
	public void copyGraph(GraphPanel p) {
		// graph2d is preferred when the panel has one.
		Fx g = p.graph2d != null ? p.graph2d : p.graph;
		Fx copy = g == null ? null : (Fx) deepCopy(g);
		if (copy == null) return;
		// A new one-graph window in cell 0,0 replaces any earlier clipboard content.
		clipboardGW = new GraphWindow("clipboard");
		clipboardGW.addGraph(copy, 0, 0);
	}

	public void updateFrameRate(int fps) {
		statusL.setText(fps + " frames/s");
	}

	/** A copy made by serializing and reading back; null (and a message) when that fails. */
	static Object deepCopy(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			// Every object the graph reaches must be Serializable; otherwise writeObject throws
			// and the copy is null.
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			System.out.println("GraphEditor: cannot copy " + o.getClass().getName() + ": " + e);
			return null;
		}
	}
}
