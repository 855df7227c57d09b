/*
 * Builds a Swing panel that lists the variables of an open NetCDF file as toggle buttons, grouped
 * by rank. Each group has radio buttons, Transpose and Plot 3D boxes, and dimension spinners that
 * decide how the selection is drawn into one cell of the surrounding GraphFrame. The Plot button
 * captures the controls into a NetCDFPlotData through store, keeps it in polotData keyed by row
 * and column, and queues plot, which reads, slices or transposes the arrays and hands them to
 * plot1D, plot2D or plot3D. XML templates in user.home/Elvis save and rebuild the list of plots
 * and the frame's grid, and init chooses one at start-up. A Swing Timer reopens the file at an
 * adaptive rate, detects changed shapes through the button labels and replots every stored cell;
 * init must run before any plotting because it creates the progress frame that plotting uses.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class NetCDFPanel extends Fx implements ActionListener, KeyListener {

	private static final long serialVersionUID = 459777858962073241L;

	/**
	 * Root panel holding, top to bottom, graph location and file monitor side by side, the
	 * variable list, the template row and the Hide button.
	 */
	public JPanel mainPanel;
	/**
	 * The handle that every read goes through; updateNetCDF and closeFile swap in a freshly opened
	 * handle, so code must read this field each time rather than keep its own copy.
	 */
	private NetcdfFile nc;
	// allows us to select current graph
	private GraphFrame gframe;
	/**
	 * At most one NetCDFPlotData per graph cell, because storePlotData removes a cell's entry
	 * before appending the new one; the last element is therefore the plot most recently stored,
	 * which the Plot button relies on.
	 */
	private Vector polotData = new Vector();
	private JLabel dimInL, dimYAxL;
	private JPanel vPanel;
	/**
	 * Entry i of rbAx1V, rbIn1V and rbYAx1V belongs to rank-1 toggle i of tb1V; store and restore
	 * walk these Vectors by that shared index.
	 */
	private Vector rbAx1V = new Vector();
	/**
	 * Y axis radio buttons, enabled by enableControls only while some selected higher-rank
	 * variable has Plot 3D ticked.
	 */
	private Vector rbYAx1V = new Vector();
	/**
	 * Index radio buttons, enabled by enableControls while any rank-2 or higher variable is
	 * selected.
	 */
	private Vector rbIn1V = new Vector();

	// 1D Dimension Variable selectors
	private Vector tb1V = new Vector();

	// 2D Dimension Variable Selectors
	private Vector tb2V = new Vector();

	// N Dimension Variable Selectors
	private Vector tbNV = new Vector();

	// transposes
	private Vector cbT2V = new Vector();

	// Plot 3D check boxes
	private Vector cb3V = new Vector();

	// controls which dimension of the variable is your X axis
	private Vector cbAxNV = new Vector();

	// controls which dimension of the variable is your Index
	private Vector cbInNV = new Vector();

	// transposes
	private Vector cbTNV = new Vector();

	// holds labels for specifc dimension scale options
	private Vector lblNV = new Vector();

	// holds spinners for specific dimension scale options
	private Vector spNV = new Vector();

	/**
	 * controlKey true means selecting a toggle keeps the other selections; restore sets it on
	 * purpose. clicked is a one-shot flag: when false, ToggleButtonListener ignores the next item
	 * event and sets it back to true.
	 */
	private boolean shiftKey = false, controlKey = false, clicked = true;
	private JSpinner rowsSP, columnsSP;
	/**
	 * Cleared while setSelectedGraph moves both spinners, so that SpinnerListener does not react
	 * to its own programmatic changes and re-enter setSelectedGraph.
	 */
	private boolean fireSpinner = true;
	public static int pres = -1;

	// various templates saved are referenced by this ComboBox
	private File dirElvisSettings;
	/**
	 * Editable combo whose text names the file <text>.xml in the settings directory for loading,
	 * saving and deleting.
	 */
	private JComboBox openCB;
	private JCheckBox showNCP;
	/**
	 * While false, selections in openCB do not load a template; init and the template listener
	 * clear it while they set or refill the combo programmatically.
	 */
	private boolean opentemplate = true;

	/**
	 * A new Timer is built on each Start; it ticks once a second and counts ticks against delay.
	 */
	private Timer fileMonitor; // timer
	/**
	 * Seconds between monitor updates; it is saved in templates as the FileMonitor rate, and while
	 * monitoring it is lowered toward 10 on changes and raised on quiet periods.
	 */
	private int delay = 10; // delay for use in timer
	private JSpinner delaySP;
	private JButton controlMonitor;
	private static final Color MONITOR_ON_COLOR = new Color(0, 255, 0);
	private static final Color MONITOR_OFF_COLOR = new Color(200, 255, 200);
	/**
	 * Number of consecutive updateNetCDF calls that found no change; the timer resets it after
	 * lengthening the delay, and updateNetCDF resets it when a change is found.
	 */
	private int noChanges = 0;
	private int timezoneOffset = 0; // converts offset to timezone for jspinner
									// which must start at 00:00:00
	public static boolean globalInd = false;

	/**
	 * Created in init, so plotting before init would use a null field.
	 */
	private ProgressFrame progressFrame;

	/**
	 * Creates a new NetCDFPanel variable selector.
	 */
	public NetCDFPanel(GraphFrame theFrame, NetcdfFile netcdfFile) {
		// Builds every control from the file's variable list. Nothing is read from the arrays or
		// plotted here; templates and the monitor are applied later by init.
		super("Select Variables");
		this.nc = netcdfFile;
		this.gframe = theFrame;

		// panel for choosing the destination graph
		JPanel graphSelection = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		graphSelection.setMaximumSize(new Dimension(32767, 80));
		graphSelection.setBorder(new TitledBorder("Graph Location"));

		// add jspinner for row and column
		ChangeListener graphListener = new SpinnerListener();
		// Spinner maxima start at the frame's current grid size; setRows and setColumns raise them
		// when the grid grows.
		rowsSP = new JSpinner(new SpinnerNumberModel(1, 1, gframe.nRows, 1));
		rowsSP.addChangeListener(graphListener);
		columnsSP = new JSpinner(new SpinnerNumberModel(1, 1, gframe.nColumns, 1));
		columnsSP.addChangeListener(graphListener);
		JLabel rowsL = new JLabel("Row");
		JLabel columnsL = new JLabel("Column");
		graphSelection.add(rowsL);
		graphSelection.add(rowsSP);
		graphSelection.add(columnsL);
		graphSelection.add(columnsSP);

		// builds the panel for the file monitor with jspinners and start button
		JPanel fileControl = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		fileControl.setBorder(new TitledBorder("File Monitor"));

		ActionListener monitorFile = new FileMonitorListener(); // listener for
																// jbutton and
																// jspinner

		timezoneOffset = new GregorianCalendar().getTimeZone().getRawOffset();
		System.out.println("time zone offset = "+timezoneOffset);

		JLabel intervalL = new JLabel("Rate");
		// Encodes delay seconds as a Date that reads 00:00:<delay> in local time, because a date
		// spinner counts from the epoch. With timezoneOffset 3,600,000 (one hour east of UTC) and
		// delay 10, the value is -3,590,000 ms, which the mm:ss editor shows as 00:10.
		delaySP = new JSpinner(new SpinnerDateModel(new Date(-timezoneOffset + (delay) * 1000), null, null,
				Calendar.SECOND));
		// Every change of the rate spinner goes to FileMonitorListener.stateChanged, which turns
		// the spinner's Date back into delay seconds.
		delaySP.addChangeListener((ChangeListener) monitorFile);
		JSpinner.DateEditor dataeditor = new JSpinner.DateEditor(delaySP, "mm:ss");
		delaySP.setEditor(dataeditor);
		delaySP.setToolTipText("Double click on minutes or seconds.  Then click on up or down arrow");
		controlMonitor = new JButton("Start");
		controlMonitor.setActionCommand("Start Monitor");
		controlMonitor.addActionListener(monitorFile);
		controlMonitor.setToolTipText("Stop monitoring to change the rate");

		fileControl.add(intervalL);
		fileControl.add(delaySP);
		fileControl.add(controlMonitor);

		// sets variable names to what is read in from the netcdfFile
		Variable v;
		// Collects the names and ranks of variables of rank at least 1 whose primitive type name
		// compares equal to int, float or double; scalars and other types get no button.
		Iterator vit = netcdfFile.getVariables().iterator();
		Vector varNameV = new Vector();
		Vector rankV = new Vector();
		while (vit.hasNext()) {
			v = (Variable) vit.next();
			int rank = v.getRank();
			String typeName = v.getDataType().getPrimitiveClassType().getName();

			if (rank >= 1)
				if (typeName == "int" || typeName == "float" || typeName == "double") {
					varNameV.addElement(v.getName());
					rankV.addElement(new Integer(rank));
					System.out.println(v.getName() + " " + v.getRank());
				}
		}

		// This will be the panel to display added variables
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gridc = new GridBagConstraints();
		gridc.fill = gridc.HORIZONTAL;
		gridc.gridx = 0;
		gridc.gridy = 0;

		vPanel = new JPanel();
		vPanel.setLayout(gridbag);

		// one button group each for the x axis, index and y axis selectors
		ButtonGroup rbAx1g = new ButtonGroup();
		ButtonGroup rbAx2g = new ButtonGroup();
		ButtonGroup rbAx3g = new ButtonGroup();
		ToggleButtonListener tbull = new ToggleButtonListener();

		JToggleButton vB;
		boolean first = true;

		// Three passes over the same collected list place rank-1, then rank-2, then higher-rank
		// variables, each group in file order and separated by a JSeparator.
		for (int i = 0; i < rankV.size(); i++) {
			Integer rank = (Integer) rankV.elementAt(i);
			Variable vtemp = netcdfFile.findVariable((String) varNameV.elementAt(i));

			if (vtemp != null) {
				String dimString = getDimensionString(vtemp.getShape());
				if (rank.intValue() == 1) {
					String tempName = getVariableString(vtemp, false);
					vB = new JToggleButton(tempName + "  " + dimString);
					vB.setToolTipText(getDimensionNameString(vtemp));
					vB.setActionCommand((String) varNameV.elementAt(i));
					vB.setHorizontalAlignment(SwingConstants.LEFT);

					vB.addItemListener(new ToggleButtonListener());
					vB.addKeyListener(this);

					// gridy is raised before each add, so row 0 stays free for the header labels
					// added after all the loops.
					gridc.gridy++;
					gridc.gridx = 0;
					gridc.weightx = 1.0;
					vPanel.add(vB, gridc);
					tb1V.addElement(vB);

					// Each rank-1 row gets an X axis, an Index and a Y axis radio button, each in
					// its own ButtonGroup; passing first preselects the first rank-1 variable in
					// all three groups.
					JRadioButton rbAx1 = new JRadioButton("", first);
					rbAx1.setMinimumSize(new Dimension(60, rbAx1.getMinimumSize().height));
					rbAx1.setPreferredSize(new Dimension(60, rbAx1.getMinimumSize().height));
					rbAx1.setHorizontalAlignment(SwingConstants.CENTER);
					rbAx1.setActionCommand((String) varNameV.elementAt(i));
					rbAx1V.addElement(rbAx1);
					rbAx1g.add(rbAx1);

					gridc.gridx++;
					vPanel.add(rbAx1, gridc);

					// Starts disabled; enableControls turns the Index column on once a 2D or ND
					// variable is selected, since 1D plots use no index.
					JRadioButton rbIn1 = new JRadioButton("", first);
					rbIn1.setMinimumSize(new Dimension(60, rbIn1.getMinimumSize().height));
					rbIn1.setPreferredSize(new Dimension(60, rbIn1.getMinimumSize().height));
					rbIn1.setHorizontalAlignment(SwingConstants.CENTER);
					rbIn1.setActionCommand((String) varNameV.elementAt(i));
					rbIn1.setEnabled(false);
					rbIn1V.addElement(rbIn1);
					rbAx2g.add(rbIn1);

					gridc.gridx++;
					vPanel.add(rbIn1, gridc);

					JRadioButton rbAx2 = new JRadioButton("", first);
					rbAx2.setMinimumSize(new Dimension(60, rbAx2.getMinimumSize().height));
					rbAx2.setPreferredSize(new Dimension(60, rbAx2.getMinimumSize().height));
					rbAx2.setHorizontalAlignment(SwingConstants.CENTER);
					rbAx2.setActionCommand((String) varNameV.elementAt(i));
					rbAx2.setEnabled(false);
					rbYAx1V.addElement(rbAx2);
					rbAx3g.add(rbAx2);

					gridc.gridx++;
					vPanel.add(rbAx2, gridc);

					// Only the first listed rank-1 variable starts selected, so each of the three
					// groups always has a default choice.
					first = false;

				}
			}
		}

		// for second section
		JSeparator jsep1 = new JSeparator();
		// The separator spans all four columns; gridwidth is set back to 1 so later cells take one
		// column each.
		gridc.gridx = 0;
		gridc.gridy++;
		gridc.gridwidth = 4;
		vPanel.add(jsep1, gridc);
		gridc.gridwidth = 1;

		for (int i = 0; i < rankV.size(); i++) {
			Integer rank = (Integer) rankV.elementAt(i);
			Variable vtemp = netcdfFile.findVariable((String) varNameV.elementAt(i));

			if (vtemp != null) {
				String dimString = getDimensionString(vtemp.getShape());
				if (rank.intValue() == 2) {
					String tempName = getVariableString(vtemp, false);
					vB = new JToggleButton(tempName + "  " + dimString);
					vB.setToolTipText(getDimensionNameString(vtemp));
					vB.setActionCommand((String) varNameV.elementAt(i));
					vB.addItemListener(tbull);
					vB.addKeyListener(this);
					vB.setHorizontalAlignment(SwingConstants.LEFT);
					gridc.gridy++;
					gridc.gridx = 0;
					vPanel.add(vB, gridc);
					tb2V.addElement(vB);

					JCheckBox cbT = new JCheckBox("Transpose");
					cbT.setActionCommand((String) varNameV.elementAt(i));
					cbT.setHorizontalAlignment(SwingConstants.LEFT);
					cbT.setEnabled(false);
					gridc.gridx++;
					// The Transpose box takes the three columns to the right of the button, which
					// on rank-1 rows hold the three radio buttons.
					gridc.gridwidth = 3;
					vPanel.add(cbT, gridc);
					gridc.gridwidth = 1;
					cbT2V.addElement(cbT);
				}
			}
		}

		JSeparator jsep2 = new JSeparator();
		gridc.gridx = 0;
		gridc.gridy++;
		gridc.gridwidth = 4;
		vPanel.add(jsep2, gridc);
		gridc.gridwidth = 1;

		for (int i = 0; i < rankV.size(); i++) {
			Integer rank = (Integer) rankV.elementAt(i);
			Variable vtemp = netcdfFile.findVariable((String) varNameV.elementAt(i));

			if (vtemp != null) {
				String dimString = getDimensionString(vtemp.getShape());
				if (rank.intValue() > 2) {
					String tempName = getVariableString(vtemp, false);
					vB = new JToggleButton(tempName + "  " + dimString);
					vB.setToolTipText(getDimensionNameString(vtemp));
					vB.setActionCommand((String) varNameV.elementAt(i));
					vB.addItemListener(tbull);
					vB.addKeyListener(this);
					vB.setHorizontalAlignment(SwingConstants.LEFT);
					gridc.gridy++;
					gridc.gridx = 0;
					vPanel.add(vB, gridc);
					tbNV.addElement(vB);

					JCheckBox cbT = new JCheckBox("Transpose");
					cbT.setActionCommand((String) varNameV.elementAt(i));
					cbT.setHorizontalAlignment(SwingConstants.LEFT);
					cbT.setEnabled(false);
					gridc.gridx++;
					// Transpose spans columns 1 and 2, and gridx += 2 moves from 1 to 3 so the
					// Plot 3D box sits in the last column.
					gridc.gridwidth = 2;
					vPanel.add(cbT, gridc);
					gridc.gridwidth = 1;
					cbTNV.addElement(cbT);

					JCheckBox cb3 = new JCheckBox("Plot 3D");
					cb3.setActionCommand((String) varNameV.elementAt(i));
					cb3.setHorizontalAlignment(SwingConstants.LEFT);
					cb3.setEnabled(false);
					cb3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							enableControls();
						}
					});
					gridc.gridx += 2;

					vPanel.add(cb3, gridc);
					cb3V.add(cb3);

					// Dimension names in declaration order; position j in this list is dimension
					// j, the same position used by the spinners, the combos and the slicing in
					// plot.
					List dimensions = vtemp.getDimensions();
					Vector dimNames = new Vector(dimensions.size());
					int cnt = 0;
					for (Iterator dimit = dimensions.iterator(); dimit.hasNext();) {
						ucar.nc2.Dimension dim = (ucar.nc2.Dimension) dimit.next();
						dimNames.add(dim.getName());
						cnt++;
					}

					// combo boxes choosing which dimension of the variable is
					// the axis and which is the index
					JComboBox cbAxN = new JComboBox(dimNames);
					// Both combos, and the labels and spinners below, stay hidden until
					// enableControls shows them for a selected variable without Plot 3D.
					cbAxN.setVisible(false);
					cbAxN.setActionCommand(vtemp.getName());
					cbAxN.addActionListener(new ComboBoxListener());
					gridc.gridx = 1;
					gridc.gridy++;
					vPanel.add(cbAxN, gridc);
					cbAxNV.add(cbAxN);

					JComboBox cbInN = new JComboBox(dimNames);
					cbInN.setVisible(false);
					// The index combo starts on dimension 1 while the axis combo starts on
					// dimension 0, so the two always begin on different dimensions; rank above 2
					// ensures index 1 exists.
					cbInN.setSelectedIndex(1);
					cbInN.setActionCommand(vtemp.getName());
					cbInN.addActionListener(new ComboBoxListener());
					gridc.gridx++;
					vPanel.add(cbInN, gridc);
					cbInNV.add(cbInN);

					// One label and one spinner per dimension; arrays are kept in lblNV and spNV
					// at the same index as the variable's toggle in tbNV.
					JLabel[] tlblv = new JLabel[dimNames.size()];
					JSpinner[] tspv = new JSpinner[dimNames.size()];

					for (int j = 0; j < dimNames.size(); j++) {
						JLabel lbl = new JLabel(dimNames.get(j) + ":  ");
						lbl.setVisible(false);
						lbl.setHorizontalAlignment(SwingConstants.RIGHT);
						gridc.gridx = 1;
						gridc.gridy++;
						vPanel.add(lbl, gridc);

						// The spinner picks one position along dimension j, from 0 to length-1;
						// for a dimension of length 24 the range is 0 to 23.
						JSpinner sp = new JSpinner(new SpinnerNumberModel(0, 0, ((int) vtemp.getDimension(j).getLength()) - 1, 1));
						// The spinner is named after its dimension so that restore can match saved
						// positions by dimension name instead of by order.
						sp.setName(vtemp.getDimension(j).getName());
						sp.setVisible(false);
						gridc.gridx++;
						vPanel.add(sp, gridc);

						// The axis and index dimensions are kept whole in the plot, so their
						// spinners are disabled; every other dimension is cut at its spinner
						// value.
						if (j == cbAxN.getSelectedIndex() || j == cbInN.getSelectedIndex()) {
							lbl.setEnabled(false);
							sp.setEnabled(false);
						}

						tlblv[j] = lbl;
						tspv[j] = sp;
					}

					lblNV.add(tlblv);
					spNV.add(tspv);
				}

			}
		}

		// gridx starts at -1 and is raised before each add, so the headers land in columns 0 to 3
		// of the row 0 left free above.
		gridc.gridx = -1;
		gridc.gridy = 0;
		int width = 80;
		JLabel vrbLabel1 = new JLabel("Graph Variables");
		vrbLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		gridc.gridx++;
		vPanel.add(vrbLabel1, gridc);
		// Requires at least one listed rank-1 variable: firstElement on an empty Vector throws
		// NoSuchElementException, and the same holds for the three radio Vectors below.
		vrbLabel1.setBounds(((JComponent) tb1V.firstElement()).getX(), 0, ((JComponent) tb1V.firstElement()).getWidth(), 20);

		JLabel vrbLabel2 = new JLabel("X Axis");
		vrbLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		gridc.gridx++;
		vPanel.add(vrbLabel2, gridc);
		vrbLabel2.setBounds(((JComponent) rbAx1V.firstElement()).getX(), 0, width, 20);

		dimInL = new JLabel("Index");
		dimInL.setHorizontalAlignment(SwingConstants.CENTER);
		dimInL.setEnabled(false);
		gridc.gridx++;
		vPanel.add(dimInL, gridc);
		dimInL.setBounds(((JComponent) rbIn1V.firstElement()).getX(), 0, width, 20);

		dimYAxL = new JLabel("Y Axis");
		dimYAxL.setHorizontalAlignment(SwingConstants.CENTER);
		dimYAxL.setEnabled(false);
		gridc.gridx++;
		vPanel.add(dimYAxL, gridc);
		dimYAxL.setBounds(((JComponent) rbYAx1V.firstElement()).getX(), 0, width, 20);

		JScrollPane sp = new JScrollPane(vPanel);
		// Preferred height grows by 26 pixels per listed variable plus two rows, e.g. 10 variables
		// give 312 pixels.
		sp.setPreferredSize(new Dimension(400, 26 * (varNameV.size() + 2)));
		sp.setBorder(new EtchedBorder());

		JButton bPlot = new JButton("Plot");
		bPlot.addActionListener(this);
		bPlot.setAlignmentX(Component.LEFT_ALIGNMENT);
		JButton bClear = new JButton("Clear");
		bClear.addActionListener(this);
		bClear.setAlignmentX(Component.CENTER_ALIGNMENT);
		JButton bClearAll = new JButton("Clear All");
		bClearAll.addActionListener(this);
		bPlot.setAlignmentX(Component.RIGHT_ALIGNMENT);

		JPanel bclear = new JPanel();
		bclear.setLayout(new BoxLayout(bclear, BoxLayout.X_AXIS));
		bclear.add(bPlot);
		bclear.add(new JLabel("          "));
		bclear.add(bClear);
		bclear.add(new JLabel("          "));
		bclear.add(bClearAll);

		JPanel sp2 = new JPanel();
		sp2.setLayout(new BoxLayout(sp2, BoxLayout.PAGE_AXIS));
		sp2.setBorder(new TitledBorder("Variables"));
		sp2.add(sp);
		sp2.add(bclear);

		/**** TEMPLATE SELECTION STUFF *****/
		JPanel templatePanel = new JPanel();
		templatePanel.setBorder(new TitledBorder("Templates"));
		templatePanel.setLayout(new BoxLayout(templatePanel, BoxLayout.Y_AXIS));
		ItemListener cbItemListener = new TemplateListener();
		// make the directory path for storing settings
        try {
        	// Templates live in user.home/Elvis; mkdir simply returns false when the directory
        	// already exists, and if anything throws the whole template panel is left out.
        	dirElvisSettings = new File(System.getProperty("user.home"), "Elvis");
        	dirElvisSettings.mkdir();
        } catch (Exception e) {
        	dirElvisSettings = null;
        }
		if(dirElvisSettings != null) {
			// read all the imported templates as strings and strip out .xml
			String[] templName = dirElvisSettings.list(new FilenameFilter(){
		           public boolean accept(File dir, String name) {
		               if(name.endsWith(".xml")) return true; else return false;
		           }} );
			// Combo entries are the file names with the pattern .xml removed; load, save and
			// delete append .xml again.
			for(int i = 0; i < templName.length; i++)
				templName[i] = templName[i].replaceAll(".xml","");

			openCB = new JComboBox(templName);
			// Editable so a new template name can be typed before pressing Save.
			openCB.setEditable(true);
			openCB.addItemListener((ItemListener) cbItemListener);

			// load the button to save templates
			JButton saveTemplate = new JButton("Save");
			saveTemplate.setActionCommand("Save Template");
			saveTemplate.addActionListener((ActionListener) cbItemListener);

			//load the button to delete templates
			JButton deleteTemplate = new JButton("Delete");
			deleteTemplate.setActionCommand("Delete Template");
			deleteTemplate.addActionListener((ActionListener) cbItemListener);

			// build a panel
			JPanel templateRow = new JPanel();
			templateRow.setLayout(new BoxLayout(templateRow, BoxLayout.X_AXIS));
			templateRow.setMaximumSize(new Dimension(32767, 100));
			templateRow.add(openCB);
			templateRow.add(Box.createRigidArea(new Dimension(10, 5)));
			templateRow.add(saveTemplate);
			templateRow.add(Box.createRigidArea(new Dimension(10, 5)));
			templateRow.add(deleteTemplate);

			// need a checkbox to hide or show this panel
			showNCP = new JCheckBox("Show Panel in Template", true);
			JPanel showPanelP = new JPanel();
			showPanelP.add(showNCP);
			templatePanel.add(templateRow);
			templatePanel.add(showPanelP);
		}

		// the hide button at the very bottom
		JButton hide = new JButton("Hide");
		hide.setActionCommand("Hide");
		hide.addActionListener(this);

		columnsSP.setValue(new Integer(1));
		// creates Jpanel and all elements just initialized
		mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gridbc = new GridBagConstraints();
		gridbc.fill = GridBagConstraints.BOTH;
		gridbc.weightx = 1.0;

		gridbc.gridx = 0;
		gridbc.gridy = 0;
		mainPanel.add(graphSelection, gridbc);
		gridbc.gridx = 1;
		mainPanel.add(fileControl, gridbc);
		gridbc.gridx = 0;
		gridbc.gridy = 1;
		gridbc.gridwidth = 2;
		gridbc.weighty = 1.0;
		mainPanel.add(sp2, gridbc);
		gridbc.weighty = 0.0;
		gridbc.gridy = 2;
		// The template row is only added when the settings directory could be set up; the Hide
		// button keeps row 3 either way.
		if(dirElvisSettings != null) mainPanel.add(templatePanel, gridbc);
		gridbc.gridy = 3;
		mainPanel.add(hide, gridbc);
		mainPanel.addKeyListener(this);

	}

	/**
	 * Runs after construction: creates the progress frame, then applies at most one template and
	 * finally starts the monitor if the file asks for it. The order matters because templates plot
	 * through progressFrame.
	 */
	public void init() {

		// init progress bar for if a large array is being read
		progressFrame = new ProgressFrame(gframe);
		// Kept false while templates are chosen below, so openCB.setSelectedItem does not make
		// TemplateListener load the same template a second time.
		opentemplate = false;

		// loads a template if found as a global attribute
		URL tempURL0 = null;
		// A global attribute elvis_template may hold a URL to a template; a malformed value is
		// reported and ignored.
		Attribute ta = nc.findGlobalAttribute("elvis_template");
		if (ta != null) {
			String s = ta.getStringValue();
			try {
				tempURL0 = new URL(s);
			} catch (MalformedURLException e) {
				System.out.println("Elvis Template URL invalid");
			}
		}

		// a template stored next to the file (location + "t") is applied if it
		// is XML
		URL fileURL0 = null;
		URL fileURL1 = null;
		// The file location may already be a URL; otherwise it is treated as a local path and
		// converted.
		String fn = nc.getLocation();
		try {
			fileURL1 = new URL(fn);
		} catch (Exception exx) {
			try {
				fileURL1 = new File(fn).toURL();
			} catch (MalformedURLException e) {
			}
		}
		try {
			// A template next to the data file has the same location plus "t", e.g. data.nc pairs
			// with data.nct. It counts only if its first 20 bytes contain "<?xml"; a missing or
			// unreadable file leaves fileURL0 null.
			fileURL0 = new URL(fileURL1.toString()+"t");
			BufferedInputStream elvisTemplate = new BufferedInputStream(fileURL0.openStream());
			byte[] check = new byte[20];
			elvisTemplate.read(check);
			if(new String(check).indexOf("<?xml") == -1) fileURL0 = null;
		} catch (Exception e) {
			fileURL0 = null;
		}

		// if the template exists on the server, place on your local user.home
		if (tempURL0 != null && dirElvisSettings != null) {
			try {
				// The remote template is copied line by line into the settings directory under the
				// file name taken from the URL path.
				BufferedReader temperin = new BufferedReader(new InputStreamReader(tempURL0.openStream()));
				File tempFile = new File(dirElvisSettings, new File(tempURL0.getPath()).getName());

				boolean overwrite = true;
				// An existing local copy is replaced only if the user confirms; if they decline,
				// tempURL0 still points at the remote URL, and that remote template is opened
				// below.
				if (tempFile.exists()) {
					overwrite = false;
					int returnVal = JOptionPane.showInternalConfirmDialog(gframe, "This template already exists on your local machine.  Click Yes to Overwrite.",
							"Overwrite?", JOptionPane.YES_NO_OPTION);
					if (returnVal == JOptionPane.YES_OPTION)
						overwrite = true;
				}

				if (overwrite) {
					BufferedWriter tempout = new BufferedWriter(new FileWriter(tempFile));
					String line;
					while ((line = temperin.readLine()) != null) {
						tempout.write(line);
						tempout.newLine();
					}
					tempout.close();
					// After copying, the local copy is the one opened and selected in the combo.
					tempURL0 = tempFile.toURL();
				}
			} catch (IOException e) {
				System.out.println("Error Saving Template to Local User Home");
			}
		}


		// the template next to the file comes first, then the one named in
		// the attribute, then the saved default template
		if (fileURL0 != null) {
			openTemplate(fileURL0);
		} else if (tempURL0 != null) {
			// The combo shows the template by its file name without .xml, matching how entries
			// were built in the constructor.
			File templateFile = new File(dirElvisSettings, new File(tempURL0.getPath()).getName());
			openTemplate(tempURL0);
			if(dirElvisSettings != null){openCB.setSelectedItem(templateFile.getName().replaceAll(".xml", "")); }
		} else if (Preferences.properties.getProperty("default_template") != null) {
			// default_template holds a bare file name inside the settings directory; saving or
			// opening a template by file updates it.
			File templateFile = new File(dirElvisSettings, Preferences.properties.getProperty("default_template"));
			if (templateFile.exists()) {
				openTemplate(templateFile);
				openCB.setSelectedItem(templateFile.getName().replaceAll(".xml", ""));
			}
		}
		opentemplate = true;

		// turn on file monitor if marked to run in the netcdf attribute
		if (nc.findGlobalAttribute("running") != null) {
			applyMonitorHighlight();
			if (nc.findGlobalAttribute("running").getStringValue().equals("true")) {
				// doClick runs FileMonitorListener's Start branch exactly as a user click would,
				// including the first updateNetCDF.
				controlMonitor.doClick();
			}
		}
	}

	// updates the rows spinner and total graphs
	protected void setRows(int rows) {
		// Raises or lowers the row spinner's upper bound and relayouts the graph window with the
		// new row count.
		Integer val = new Integer(rows);
		((SpinnerNumberModel) rowsSP.getModel()).setMaximum(val);
		gframe.graphWindow.setLayout(rows, gframe.graphWindow.getColumns());
	}

	// updates the columns spinner and total graphs
	protected void setColumns(int columns) {
		Integer val = new Integer(columns);
		((SpinnerNumberModel) columnsSP.getModel()).setMaximum(val);
		gframe.graphWindow.setLayout(gframe.graphWindow.getRows(), columns);
	}

	// changes rows and columns spinner to select different graph
	protected void setSelectedGraph(int row, int column) {
		// fireSpinner is false while both spinners move, then the controls are filled from the
		// plot data stored for that cell, if any.
		fireSpinner = false;
		rowsSP.setValue(new Integer(row + 1));
		columnsSP.setValue(new Integer(column + 1));
		fireSpinner = true;
		restorePlotData(row, column);
	}

	protected void setSelected(boolean s) {
	}

	// saves the graph template
	protected void saveTemplate(File path) {

		// A name of exactly ".xml" means the combo text was empty, so nothing is written.
		String templatePath = path.getName();
		if (templatePath.equals(".xml")) {
			JOptionPane.showMessageDialog(null, "Please enter a valid file name");
			return;
		}

		try {
			FileOutputStream xmlTemplate = new FileOutputStream(path);


			OutputStreamWriter xmlTemplateWriter = new OutputStreamWriter(xmlTemplate, "UTF-8");

			xmlTemplateWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			// Root element carries the grid size and the inverse of the Show Panel box;
			// openTemplate reads the same three attributes.
			xmlTemplateWriter.write("<ElvisGraphFrame rows=\"" + gframe.nRows + "\" columns=\"" + gframe.nColumns + "\" hidepanel=\"" + !showNCP.isSelected() + "\">\r\n");
			xmlTemplateWriter.write("<FileMonitor rate=\"" + delay + "\" />" + "\r\n");

			NetCDFPlotData pd;
			for (Iterator pdit = polotData.iterator(); pdit.hasNext();) {
				pd = (NetCDFPlotData) pdit.next();
				// The plot element's closing tag is removed so any graph2d XML can be written
				// inside it before the tag is restored; openTemplate then finds that content as
				// the plot's fx element.
				xmlTemplateWriter.write(pd.toXML(gframe).replaceAll("</plot>", ""));

				// save the fx2d, fx3d features if GraphPanel contains a graph2d
				// object
				if (gframe.scopePanel.getGraphPanel(pd.row, pd.column).graph2d != null)
					xmlTemplateWriter.write(gframe.scopePanel.getGraphPanel(pd.row, pd.column).graph2d.toXML());

				xmlTemplateWriter.write("</plot>" + "\r\n");
			}
			xmlTemplateWriter.write("</ElvisGraphFrame>" + "\r\n");
			xmlTemplateWriter.close();

			// A saved template becomes the default that init loads next time when no other
			// template applies.
			Preferences.properties.setProperty("default_template", path.getName());
			Preferences.save(null, false);

		} catch (IOException e) {
			System.out.println("Error Saving Template");
		}
	}

	protected void openTemplate(File path) {
		try {
			// Even if the File cannot become a URL, the file's name is still recorded as the
			// default template.
			openTemplate(path.toURL());
		} catch (MalformedURLException e) {
			System.out.println("Error Converting File to URL");
		}
		Preferences.properties.setProperty("default_template", path.getName());
		Preferences.save(null, false);
	}

	protected void openTemplate(URL path) {

		System.out.println("Loading Template: " + path);

		try {
			// External entities and external DTDs are turned off before parsing, since the
			// template URL may point outside the settings directory.
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setValidating(false);
			// templates may come from remote locations, so no external entities
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			Document doc = domBuilder.parse(path.openStream());

			Element elvisgf = (Element) doc.getElementsByTagName("ElvisGraphFrame").item(0);
			NodeList plotNL = doc.getElementsByTagName("plot");

			// validate the template before clearing existing graphs
			for (int i = 0; i < plotNL.getLength(); i++) {
				// Every plot must share at least one selected variable name with this panel; one
				// mismatch aborts the load before any graph is cleared.
				if (!validate(new NetCDFPlotData((Element) plotNL.item(i)))) {
					System.out.println("Template File Mismatch");
					return;
				}
			}

			// Selecting cell (0,0) and shrinking the frame to 1x1 comes before growing it, so the
			// grid ends exactly at the template's size.
			setSelectedGraph(0, 0);
			gframe.netCDFReset();
			setRows(1);
			setColumns(1);

			int rows = Integer.parseInt(elvisgf.getAttribute("rows").toString());
			int columns = Integer.parseInt(elvisgf.getAttribute("columns").toString());
			Element fileMonitorE = (Element) doc.getElementsByTagName("FileMonitor").item(0);
			if (fileMonitorE != null) {
				// The rate is stored in seconds and pushed to the spinner with the same offset
				// encoding as the constructor; the spinner's change listener then derives the same
				// delay again.
				delay = Integer.parseInt(fileMonitorE.getAttribute("rate"));
				delaySP.setValue(new Date(-timezoneOffset + (delay) * 1000));
			}
			boolean hidepanel = elvisgf.getAttribute("hidepanel").equals("true");

			// Hiding is queued on the event thread, so it happens after the rest of this method.
			Runnable r = new Runnable() {
				public void run() {
					gframe.hideNetCDFPanel();
				}
			};
			if (hidepanel)
				SwingUtilities.invokeLater(r);

			// understanding width and height of frame outside graphPanel
			// elements
			int wdiff = gframe.getWidth() - gframe.scopePanel.getWidth();
			// wdiff and hdiff are the frame's margins around scopePanel, measured before rows and
			// columns are added, so the target size is the grown scopePanel plus the same margins.
			int hdiff = gframe.getHeight() - gframe.scopePanel.getHeight();

			// resize graphframe to the width and height of NetCDFPanel and
			// window
			while (rows > gframe.nRows)
				gframe.addRow();
			while (columns > gframe.nColumns)
				gframe.addColumn();
			int targetwidth = gframe.scopePanel.getWidth() + wdiff;
			int targetheight = gframe.scopePanel.getHeight() + hdiff;

			// scale the frame down so it fits the desktop while keeping its
			// aspect ratio
			double scaleW = ((double) targetwidth) / ((double) gframe.getDesktopPane().getWidth());
			// The larger of the two ratios scales both sides. A target of 1600x900 on a 1200x900
			// desktop gives ratios 1.33 and 1.0, and a frame of 1200x675; a 600x450 target gives
			// ratios 0.5 and 0.5, and the frame grows to 1200x900.
			double scaleH = ((double) targetheight) / ((double) gframe.getDesktopPane().getHeight());
			gframe.setSize((int) Math.round(((double) targetwidth) / Math.max(scaleW, scaleH)), (int) Math
					.round(((double) targetheight) / Math.max(scaleW, scaleH)));

			// Spinner maxima are set after the grid is filled so they match its final size.
			gframe.fillGraphs();
			setRows(gframe.nRows);
			setColumns(gframe.nColumns);

			// clear all graphs except the netcdf panel itself
			for (int i = 0; i < gframe.nRows; i++)
				for (int j = 0; j < gframe.nColumns; j++)
					if (gframe.scopePanel.getGraphPanel(i, j).getGraphType() != 9)
						gframe.scopePanel.getGraphPanel(i, j).setEmpty();

			// polotData is replaced by the template's plots; restore later reads from this list.
			polotData.clear();
			for (int i = 0; i < plotNL.getLength(); i++) {
				final NetCDFPlotData pd = new NetCDFPlotData((Element) plotNL.item(i));
				polotData.add(pd);

				progressFrame.setVisible(true);
				// The plot's first fx element, if any, holds presentation settings saved by
				// saveTemplate.
				final Element fxe = (Element) ((Element) plotNL.item(i)).getElementsByTagName("fx").item(0);

				// Each plot is queued on the event thread and runs after openTemplate returns; the
				// Fx2D settings are applied after plot, so they reach the graph just created.
				Runnable doLater = new Runnable() {
					public void run() {
						plot(pd);

						progressFrame.setText("Setting Presentation");
						if (fxe != null && fxe.getAttribute("type").equals("Fx2D"))
							gframe.scopePanel.getGraphPanel(pd.row, pd.column).graph2d.readXML(fxe);

						progressFrame.setText("Cleaning Up");
						progressFrame.setVisible(false);
					}
				};
				try {
					SwingUtilities.invokeLater(doLater);
				} catch (Exception ex) {
				}
			}

			// Reselecting the spinners' cell fills the controls from the freshly loaded polotData;
			// the queued plots have not run yet at this point.
			setSelectedGraph(((Integer) rowsSP.getValue()).intValue() - 1, ((Integer) columnsSP.getValue()).intValue() - 1);

		} catch (ParserConfigurationException e) {
			System.out.println("XML Parsing Error: " + e.getMessage());
		} catch (IOException e) {
			System.out.println("XML Parsing Error: " + e.getMessage());
		} catch (SAXException e) {
			System.out.println("XML Parsing Error: " + e.getMessage());
		}
	}

	/**
	 * Updates the monitor icon on every variable button of all three groups.
	 */
	private void applyMonitorHighlight() {
		for (Iterator tbit = tb1V.iterator(); tbit.hasNext();)
			applyMonitorHighlight((JToggleButton) tbit.next());
		for (Iterator tbit = tb2V.iterator(); tbit.hasNext();)
			applyMonitorHighlight((JToggleButton) tbit.next());
		for (Iterator tbit = tbNV.iterator(); tbit.hasNext();)
			applyMonitorHighlight((JToggleButton) tbit.next());
	}

	private void applyMonitorHighlight(JToggleButton tb) {
		// color code when a file is monitored
		ImageIcon activeMonitor = new ImageIcon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(MONITOR_ON_COLOR);
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
		};
		// Each icon ignores x and y and fills a rectangle as large as the whole button from its
		// origin: bright green while monitoring, pale green otherwise.
		ImageIcon inactiveMonitor = new ImageIcon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(MONITOR_OFF_COLOR);
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
		};

		// The icon appears only on selected buttons whose variable is unlimited, and its colour
		// follows the Start/Stop button's text.
		if (!nc.findVariable(tb.getActionCommand()).isUnlimited()) tb.setIcon(null);
		else if (!tb.isSelected()) tb.setIcon(null);
		else tb.setIcon((controlMonitor.getText().equals("Stop")) ? activeMonitor : inactiveMonitor);

	}

	/**
	 * Reopens the file, refreshes every button label from the new shapes and, if any label
	 * changed, replots every stored cell; otherwise it only counts another quiet check for the
	 * timer.
	 */
	public void updateNetCDF() {
		System.out.println("  updateNetCDF");

		// reopen the netcdf file to pick up new data
		String fn = nc.getLocation();
		try {
			new URL(fn);
		} catch (Exception exx) {
			try {
				new File(fn).toURL();
			} catch (MalformedURLException e) {
			}
		}

		// setting TB listers and looking for changes in variable dimensions...
		// monitor TB and TBN which involve unlimited variables
		boolean changes = false;
		try {
			// The file is reopened so that dimension lengths written since the last read become
			// visible; the previous handle is closed.
			NetcdfFile old = nc;
			// The old handle is closed only after the new one opens; if opening throws, nc keeps
			// the previous handle.
			nc = NetcdfFile.open(fn);
			old.close();
		} catch (IOException e) {
			System.out.println("Update Error");
		}

		// All buttons are checked, selected or not, because each label carries the variable's
		// current shape.
		for (Iterator tbit = tb1V.iterator(); tbit.hasNext();)
			if (updateTB((JToggleButton) tbit.next()))
				changes = true;
		for (Iterator tbit = tb2V.iterator(); tbit.hasNext();)
			if (updateTB((JToggleButton) tbit.next()))
				changes = true;
		for (Iterator tbit = tbNV.iterator(); tbit.hasNext();)
			if (updateTB((JToggleButton) tbit.next()))
				changes = true;

		if (!changes) {
			noChanges++;
			return;
		} // return if nothing to change
		noChanges = 0;

		// replot all stored graphs
		System.out.println("Updating Plots");
		for (Iterator pdit = polotData.iterator(); pdit.hasNext();) {

			final NetCDFPlotData pd = (NetCDFPlotData) pdit.next();
			final GraphPanel gp = gframe.scopePanel.getGraphPanel(pd.row, pd.column);
			// -1 marks a cell without a graph2d; the graph type is captured now so the user's
			// chosen type can be put back after replotting.
			int tmpgtype = -1;
			if (gp.graph2d != null)
				tmpgtype = gp.getGraphType();
			final int gtype = tmpgtype;

			progressFrame.setVisible(true);
			// plot builds a new graph, so the saved type is reapplied afterwards.
			Runnable doLater = new Runnable() {
				public void run() {
					plot(pd);
					progressFrame.setText("Setting Presentation");
					if (gp.graph2d != null)
						gp.graph2d.setGraphType(gtype);
					progressFrame.setText("Cleaning Up");
					progressFrame.setVisible(false);
				}
			};
			try {
				SwingUtilities.invokeLater(doLater);
			} catch (Exception ex) {
			}
		}
	}

	/** return flag: true if button's text has changed */
	private boolean updateTB(JToggleButton tb) {
		// The label is rebuilt exactly as in the constructor; a variable shaped time=24, depth=100
		// shows "[100 x 24]" and becomes "[100 x 25]" when one record is added, which counts as a
		// change.
		Variable variable = nc.findVariable(tb.getActionCommand());
		String newname = getVariableString(variable, false) + "  " + getDimensionString(variable.getShape());
		if (tb.getText().equals(newname))
			return false;
		tb.setText(newname);
		return true;
	}

	// combines the selected variable arrays into the correct grouping
	protected void plot(NetCDFPlotData data) {

		// The counts come from the NetCDFPlotData, not from the current buttons, so replotting a
		// stored cell does not depend on the panel's present selection.
		int nselVarsND = data.selVarsND.size(), nselVars2D = data.selVars2D.size();
		int nselVars1D = data.selVars1D.size();

		// 1D variables cannot be mixed with 2D or ND variables
		if (nselVars1D != 0 && (nselVarsND != 0 || nselVars2D != 0))
			return;
		// Nothing selected means nothing to draw, and the cell is left as it is.
		if (nselVars1D == 0 && nselVars2D == 0 && nselVarsND == 0)
			return;

		// array for all the variables being put into one graph
		Variable vList[] = new Variable[nselVars1D + nselVars2D + nselVarsND];
		// vList, varArray and varNameS are filled together; ndim starts at -1 and is
		// pre-incremented, so the first variable lands at position 0 whatever its rank.
		Array varArray[] = new Array[vList.length];
		String varNameS[] = new String[vList.length];

		// allows us to determine how many 3d arrays
		int ndim = -1, num3DSelected = 0;

		// Any exception while reading or plotting is caught at the end and printed; updateVCR
		// still runs.
		try {
			Variable vd1 = null, vd2 = null, vd3 = null;
			Array vdata1 = null, vdata2 = null, vdata3 = null;

			// reads the x axis variable
			progressFrame.setText("Reading Axis Variable " + data.axisScale1D + "");
			// The X axis variable is always read, so axisScale1D must name a variable in the file
			// even for 1D plots.
			vd1 = nc.findVariable(data.axisScale1D);
			vdata1 = vd1.read();

			// read the index axis if any 2D or ND variable is selected
			if ((nselVarsND + nselVars2D) > 0) {
				progressFrame.setText("Reading Index Variable " + data.indexScale1D + "");
				vd2 = nc.findVariable(data.indexScale1D);
				// The index variable gives the values that label each profile of a 2D or sliced
				// plot.
				vdata2 = vd2.read();
			}

			// if the ND variable is flagged for 3D, read the y axis

			if (nselVarsND > 0 && ((Boolean) data.doPlot3DND.firstElement()).equals(new Boolean(true))) {
				progressFrame.setText("Reading Y Axis Variable " + data.yaxisScale1D + "");
				vd3 = nc.findVariable(data.yaxisScale1D);
				vdata3 = vd3.read();
			}

			// Plot1D: for all 1D variables, read axis
			for (int i = 0; i < nselVars1D; i++) {
				Variable v = nc.findVariable((String) data.selVars1D.get(i));
				// Each 1D variable is read whole and plotted against the X axis values.
				vList[++ndim] = v;
				progressFrame.setText("Reading " + data.selVars1D.get(i) + "");
				varArray[ndim] = v.read();
				varNameS[ndim] = getVariableString(v, false);

			}

			// Plot2D: for all 2D variables, read axis
			for (int i = 0; i < nselVars2D; i++) {
				Variable v = nc.findVariable((String) data.selVars2D.get(i));
				vList[++ndim] = v;
				progressFrame.setText("Reading " + data.selVars2D.get(i) + "");
				Array vd = v.read();
				// The array is transposed unless Transpose is ticked. plot2D treats dimension 0 as
				// the x points and dimension 1 as the index, so an unticked variable shaped [a, b]
				// is drawn with b along x.
				if (!((Boolean) data.doTranspose2D.get(i)).booleanValue())
					vd = vd.transpose(0, 1);
				varArray[ndim] = vd;
				varNameS[ndim] = getVariableString(v, false);
			}

			// Plotting ND variables by selecting the right dimensions for i
			// axis and j axis
			// - using this as a slice for a 2D array, putting in specific index
			// values for
			// each dimension

			for (int i = 0; i < nselVarsND; i++) {

				// 3D plot: read the whole variable
				if (((Boolean) data.doPlot3DND.firstElement()).equals(new Boolean(true))) {
					// The first ND variable's Plot 3D flag decides for all selected ND variables
					// whether they are read whole.
					Variable v = nc.findVariable((String) data.selVarsND.get(i));
					vList[++ndim] = v;
					progressFrame.setText("Reading " + data.selVarsND.get(i) + "");
					Array vd = v.read();
					// Here Transpose swaps dimensions 1 and 2, which plot3D uses for y and x;
					// dimension 0 stays the index.
					if (((Boolean) data.doTransposeND.get(i)).booleanValue())
						vd = vd.transpose(1, 2);
					varArray[ndim] = vd;
					varNameS[ndim] = getVariableString(v, false);
					num3DSelected++;
				}

				// otherwise slice a 2D array using the chosen dimension values
				else {

					Variable v = nc.findVariable((String) data.selVarsND.get(i));
					vList[++ndim] = v;
					List dims = v.getDimensions();
					ArrayList dimName = new ArrayList(dims.size());
					for (Iterator dimit = dims.iterator(); dimit.hasNext();) {
						ucar.nc2.Dimension dim = (ucar.nc2.Dimension) dimit.next();
						dimName.add(dim.getName());
					}

					// Positions of the chosen axis and index dimensions in the variable's
					// dimension list, found by name.
					int ji = dimName.indexOf((String) data.axisVarND.get(i));
					int ki = dimName.indexOf((String) data.indexVarND.get(i));

					int[] dtest = (int[]) data.valDimND.get(i);

					progressFrame.setText("Reading " + data.selVarsND.get(i) + "");
					// After a full read, each dimension other than ji and ki is fixed at its
					// spinner value with slice, walking from the last dimension down. Each slice
					// removes one dimension, and going downward keeps lower positions valid: rank
					// 4 with ji=3 and ki=1 slices k=2 then k=0, leaving [old 1, old 3].
					Array vd = v.read();

					for (int k = dtest.length - 1; k >= 0; k--)
						if (k != ji && k != ki)
							vd = vd.slice(k, dtest[k]);

					// Kept dimensions stay in file order, so with the index before the axis the
					// default transpose puts the axis first; ticking Transpose keeps file order.
					if (!((Boolean) data.doTransposeND.get(i)).booleanValue())
						vd = vd.transpose(0, 1);

					// Raising nselVars2D makes the 2D branch below also draw the sliced variables;
					// its result replaces whatever the ND branch built.
					varArray[ndim] = vd;
					varNameS[ndim] = getVariableString(v, false);
					// a sliced ND variable is plotted as a 2D variable
					nselVars2D++;
				}

			}

			// plot 1 or multiple 2D ND arrays with multiple index axis values
			// for each one

			progressFrame.setText("Drawing");
			Fx theFX = new Fx("");

			// Only a single 3D variable is drawn, against the X axis, Y axis and index arrays;
			// with several, a message is printed and the plain graph from above is kept.
			if (num3DSelected > 0) {

				// cannot plot multiple 3D profiles... keep it simple
				if (nselVarsND == 1)
					theFX = plot3D(vdata1, getVariableString(vd1, true), vdata3, getVariableString(vd3, true), vdata2, getUnits(vd2), varArray[0], varNameS[0],
							varNameS[0]);

				else
					System.out.println("3D Variables cannot be plotted with multiple profiles");

			}

			else if (nselVarsND > 0) {

				// With several ND variables the arrays go to the multi-variable plot2D, whose
				// title is fixed.
				if (nselVarsND == 1)
					theFX = plot2D(vdata1, vd1.getName(), getVariableString(vd1, true), vdata2, getUnits(vd2), varArray[0], varNameS[0], getVariableString(vList[0],
							true), getVariableString(vList[0], false));
				else
					theFX = plot2D(vdata1, vd1.getName(), getVariableString(vd1, true), vdata2, getUnits(vd2), varArray, varNameS, "");
			}

			// plot one or more 2D variables (including sliced ND variables)

			if (nselVars2D > 0) {

				// A single 2D or sliced variable is labelled from its own name and units; several
				// share one graph, labelled from the first variable.
				if (nselVars2D == 1)
					theFX = plot2D(vdata1, vd1.getName(), getVariableString(vd1, true), vdata2, getVariableString(vd2, true), varArray[0], varNameS[0],
							getVariableString(vList[0], true), getVariableString(vList[0], false));
				else {
					for (int i = 0; i < varArray.length; i++)
						;
					// will show multiple 2dprofiles and disregard multiple 2d
					// parameters
					theFX = plot2D(vdata1, vd1.getName(), getVariableString(vd1, true), vdata2, getVariableString(vd2, true), varArray, varNameS, getVariableString(vList[0],
							true));

				}

			}

			// plot one or more 1D variables
			else if (nselVars1D > 0) {
				// The 1D branch only runs when no 2D or sliced ND variable was counted, which
				// holds here because 1D and higher ranks are never mixed.
				if (nselVars1D == 1)
					theFX = plot1D(vdata1, vd1.getName(), getVariableString(vd1, true), varArray[0], varNameS[0], getVariableString(vList[0], true),
							getVariableString(vList[0], false));
				else if (nselVars1D > 1) {
					theFX = plot1D(vdata1, vd1.getName(), getVariableString(vd1, true), varArray, varNameS, "", "");
				}
			}

			// actually gets appropriate GraphPanel, and resizes fx
			GraphPanel gpanel = gframe.scopePanel.getGraphPanel(data.row, data.column);
			// The new graph is told its cell, then globalMinMax runs before it is placed in the
			// panel.
			theFX.setLocation(gpanel.getRow(), gpanel.getColumn());
			theFX.globalMinMax();

			// removes empty from GraphPanel, adds fx obj, sets is Selected to
			// frame, GraphPanel, Fx
			gpanel.setEmpty();
			// The panel is emptied before the new graph goes in, so the previous graph in this
			// cell is replaced, not overlaid.
			gpanel.setGraph(theFX);
			theFX.setGraphPanel(gpanel);
			theFX.setSelected(true);
			gpanel.setSelected(true);
			gpanel.repaint();

			// An open graph editor is pointed at the new graph so its fields describe what is now
			// shown.
			if (gframe.graphEditor != null)
				gframe.graphEditor.setFields(gpanel.graph, gpanel.getGraphType(), gframe.scopePanel);
			gframe.graphWindow.addGraph(theFX, gpanel.getRow(), gpanel.getColumn());

			// will allow for graphLabel, indexLabel and fxline sizes to be used
			// in netcdf monitoring
			if (gpanel.graphIndexed != null) {
				// Index label text and size saved in the plot data are put back onto indexed
				// graphs, which keeps them across monitor replots.
				if (data.indexLabelS != null) {
					gpanel.graphIndexed.setIndexLabel(data.indexLabelS);
					gpanel.graphIndexed.indexLabel.setIndexValue(gpanel.graphIndexed.currentIndex);
				}
				if (data.indexLabelSize > 0)
					gpanel.graphIndexed.indexLabel.setSize(data.indexLabelSize);
			}

		} catch (Exception e) {
			// A variable name that no longer exists shows up here as a NullPointerException from
			// findVariable's result.
			System.out.println("Error Plotting");
			e.printStackTrace();
		}

		gframe.updateVCR();
	}

	public void diaplayMultiple2DGraphs() {
		System.out.println("Only 1D Variables can be plotted with multiple profiles");
	}

	// resets graph features for 1d
	private void setGraphFeatures(Fx theFX, NetCDFPlotData pd) {
		// changes titleLabel if within NetCDFPlotData
		if (pd.titleLabelS != null)
			theFX.setTitleLabel(pd.titleLabelS);
		// Each label is only overwritten when the plot data holds a value; sizes of 0 or less
		// leave the current size.
		if (pd.xLabelS != null)
			theFX.setXLabel(pd.xLabelS);
		if (pd.yLabelS != null)
			theFX.setYLabel(pd.yLabelS);
		if (pd.titleLabelSize > 0)
			theFX.getTitleLabel().setSize(pd.titleLabelSize);
		if (pd.xLabelSize > 0)
			theFX.getXLabel().setSize(pd.xLabelSize);
		if (pd.yLabelSize > 0)
			theFX.getYLabel().setSize(pd.yLabelSize);

		// Every dataset of the graph is passed to the plot data in order.
		for (int i = 0; i < theFX.dataset.size(); i++)
			pd.setDataset(theFX.dataset.elementAt(i));

		// Legend, outline, full width and fill settings are always copied, with no check for unset
		// values.
		theFX.showLegend(pd.showLegend);
		theFX.showLegendOutline(pd.showOutline);
		theFX.setFullWidth(pd.fullWidth);
		theFX.showLegendFill(pd.fillLegend);

	}

	// resets graph features for 2d and 3d
	private void setGraphFeatures(Fx theFX, NetCDFPlotData pd, int gtype, int dim) {
		// changes titleLabel if within NetCDFPlotData
		if (pd.titleLabelS != null)
			theFX.setTitleLabel(pd.titleLabelS);
		if (pd.xLabelS != null)
			theFX.setXLabel(pd.xLabelS);
		if (pd.yLabelS != null)
			theFX.setYLabel(pd.yLabelS);
		if (pd.titleLabelSize > 0)
			theFX.getTitleLabel().setSize(pd.titleLabelSize);
		if (pd.xLabelSize > 0)
			theFX.getXLabel().setSize(pd.xLabelSize);
		if (pd.yLabelSize > 0)
			theFX.getYLabel().setSize(pd.yLabelSize);

		for (int i = 0; i < theFX.dataset.size(); i++)
			pd.setDataset(theFX.dataset.elementAt(i));

		// for 2d and 3d arrays.graphtype is previously set graph type
		if (dim != 1)
			((Fx2D) theFX).setGraphType(gtype);
	}

	/** MUST USE THIS TO DELETE ONLY SELECTED GRAPH */
	public static void clearSingle(GraphFrame theFrame) {
		// Walks all graph panels and empties the last one whose border is selected; with none
		// selected nothing changes.
		GraphPanel gpans = null, thispan = null;

		int count = 0;

		for (int i = 0; i < theFrame.graphPanelV.size(); i++) {
			thispan = (GraphPanel) theFrame.graphPanelV.get(i);

			count++;
			if (thispan.getBorderSelected()) {
				gpans = thispan;
			}
		}

		if (gpans != null) {
			gpans.setEmpty();
			gpans.repaint();
		}
	}

	protected void storePlotData(int row, int column) {
		// Removing inside the loop is followed by break, so the iterator is not used after the
		// Vector changes.
		int index = 0;
		for (Iterator pdit = polotData.iterator(); pdit.hasNext();) {
			NetCDFPlotData pd = (NetCDFPlotData) pdit.next();
			if (pd.row == row && pd.column == column) {
				polotData.remove(index);
				break;
			}
			index++;
		}
		// store always returns a new object with row and column -1, which are set here to the
		// target cell.
		NetCDFPlotData pd = store();
		pd.row = row;
		pd.column = column;
		polotData.add(pd);

	}

	/**
	 * A cell with no stored plot leaves the controls as they are.
	 */
	protected void restorePlotData(int row, int column) {
		for (Iterator pdit = polotData.iterator(); pdit.hasNext();) {
			NetCDFPlotData pd = (NetCDFPlotData) pdit.next();
			if (pd.row == row && pd.column == column) {
				restore(pd);
				break;
			}
		}
	}

	// nothing to draw for the panel itself
	protected void draw(Graphics g, Graphics2D g2) {
	}

	// ************* Graphics and Plotting Functions ***********************
	protected Fx plot1D(Array indexAxisVar, String xAxisName, String xAxisLabel, Array var, String varName, String yAxisLabel, String graphLabel) {

		// Builds a single-series graph without a legend, labelled from the given strings.
		Fx theFX = new Fx("");
		theFX.showLegend(false);
		theFX.setPlotSize(.84f, .78f);
		theFX.setXName(xAxisName);
		theFX.setXLabel(xAxisLabel);
		theFX.setYLabel(yAxisLabel);
		theFX.setTitleLabel(graphLabel);

		// X and Y are copied separately, element by element as floats, so their lengths come from
		// their own arrays.
		float x_in[] = new float[(int) indexAxisVar.getSize()];
		float y_in[] = new float[(int) var.getSize()];

		Index indX = indexAxisVar.getIndex();
		Index indY = var.getIndex();

		int i = 0;
		for (i = 0; i < (int) indexAxisVar.getSize(); i++)
			x_in[i] = (float) indexAxisVar.getDouble(indX.set(i));

		for (i = 0; i < (int) var.getSize(); i++)
			y_in[i] = (float) var.getDouble(indY.set(i));

		theFX.addDataset(new Data1D(varName, x_in, y_in));

		return theFX;
	}

	protected Fx plot1D(Array indexAxisVar, String xAxisName, String xAxisLabel, Array[] vararray, String[] VarName, String yAxisLabel, String graphLabel) {

		Fx theFX = new Fx("");
		// Several 1D variables share one graph and one X array, with a legend so the series can be
		// told apart.
		theFX.showLegend(true);
		theFX.setPlotSize(.66f, .78f);
		theFX.setXName(xAxisName);
		theFX.setXLabel(xAxisLabel);
		theFX.setYLabel(yAxisLabel);
		theFX.setTitleLabel(graphLabel);

		int i = 0, j = 0;

		// x_in is built once and passed to every dataset.
		float x_in[] = new float[(int) indexAxisVar.getSize()];
		Index indX = indexAxisVar.getIndex();

		for (i = 0; i < (int) indexAxisVar.getSize(); i++)
			x_in[i] = (float) indexAxisVar.getDouble(indX.set(i));

		for (i = 0; i < vararray.length; i++) {
			Array tvdata = vararray[i];
			float y_in[] = new float[(int) tvdata.getSize()];
			Index indY = tvdata.getIndex();

			for (j = 0; j < (int) tvdata.getSize(); j++)
				y_in[j] = (float) tvdata.getDouble(indY.set(j));

			theFX.addDataset(new Data1D(VarName[i], x_in, y_in));

		}

		return theFX;
	}

	protected Fx plot2D(Array indexAxisVar, String xAxisName, String xAxisLabel, Array yAxisVar, String yAxisLabel, Array vdata, String varName, String yaxis, String graphLabel) {

		// One dataset per column of vdata: for vdata shaped [100, 24] the result holds 24 profiles
		// of 100 points, each tagged with one index value.
		Fxi theFX = new Fxi("");

		theFX.setPlotSize(.84f, .78f);
		theFX.setXLabel(xAxisLabel);
		theFX.setIndexLabel(yAxisLabel);
		theFX.setYLabel(yaxis);
		theFX.setTitleLabel(graphLabel);

		int i = 0, j = 0;

		Index indZ = vdata.getIndex();

		Index indX = indexAxisVar.getIndex();
		float x_in[] = new float[(int) indexAxisVar.getSize()];
		for (i = 0; i < (int) indexAxisVar.getSize(); i++)
			x_in[i] = (float) indexAxisVar.getDouble(indX.set(i));

		// The X axis values are resized by Data1D.interpolate to the number of points along
		// dimension 0 of vdata.
		float x_interpin[] = Data1D.interpolate(x_in, indZ.getShape()[0]);

		Index indY = yAxisVar.getIndex();
		float y_in[] = new float[(int) yAxisVar.getSize()];

		for (i = 0; i < y_in.length; i++)
			y_in[i] = (float) yAxisVar.getDouble(indY.set(i));

		// Index values are resized to the number of columns, so each profile gets one index value
		// even if the index variable's length differs.
		float y_interpin[] = Data1D.interpolate(y_in, indZ.getShape()[1]);

		for (i = 0; i < y_interpin.length; i++) {
			float z_interpin[] = new float[indZ.getShape()[0]];
			for (j = 0; j < z_interpin.length; j++)
				z_interpin[j] = (float) vdata.getDouble(indZ.set(j, i));

			theFX.addDataset(new Data1DIndex(varName, z_interpin.length, x_interpin, z_interpin, y_interpin[i]));
		}

		// The indexed graph is wrapped before return; the multi-variable version returns it
		// unwrapped.
		return new Fx2D(theFX);

	}

	protected Fx plot2D(Array indexAxisVar, String xAxisName, String xAxisLabel, Array yAxisVar, String yAxisLabel, Array[] vdata, String[] varName, String yaxis) {

		// Draws every column of every array into one indexed graph, each dataset named after its
		// variable.
		Fxi theFX = new Fxi("");

		theFX.setXLabel(xAxisLabel);
		theFX.setIndexLabel(yAxisLabel);
		theFX.setYLabel(yaxis);
		theFX.setTitleLabel("Multiple 2D Parameters Plotted");

		int i = 0, j = 0;

		Index indX = indexAxisVar.getIndex();
		Index indY = yAxisVar.getIndex();
		float y_in[];
		float x_in[];
		float y_interpin[];
		float x_interpin[];

		// Axes are re-read and resized for each variable, since the arrays may differ in shape.
		for (i = 0; i < vdata.length; i++) {

			x_in = new float[(int) indexAxisVar.getSize()];
			for (j = 0; j < (int) indexAxisVar.getSize(); j++)
				x_in[j] = (float) indexAxisVar.getDouble(indX.set(j));
			x_interpin = Data1D.interpolate(x_in, vdata[i].getShape()[0]);

			y_in = new float[(int) yAxisVar.getSize()];
			for (j = 0; j < y_in.length; j++)
				y_in[j] = (float) yAxisVar.getDouble(indY.set(j));
			y_interpin = Data1D.interpolate(y_in, vdata[i].getShape()[1]);

			Index indz = vdata[i].getIndex();

			for (j = 0; j < y_interpin.length; j++) {
				float z_interpin[] = new float[indz.getShape()[0]];
				for (int k = 0; k < z_interpin.length; k++)
					z_interpin[k] = (float) vdata[i].getDouble(indz.set(k, j));

				// name is set again to the variable's name after construction.
				Data1DIndex tmp = new Data1DIndex(varName[i], z_interpin.length, x_interpin, z_interpin, y_interpin[j]);

				tmp.name = varName[i];
				theFX.addDataset(tmp);
			}

		}

		// The index percent is set to 1.0 for this multi-variable graph.
		theFX.setIndexPercent(1.0f);

		return theFX;
	}

	protected Fx plot3D(Array xAxisVar, String xAxisLabel, Array yAxisVar, String yAxisLabel, Array zAxisVar, String zAxisLabel, Array vdata, String varName, String buttonName) {

		// use this for the index scale and fxi for 3dplot
		Index indX = xAxisVar.getIndex();
		// The value array is indexed [index, y, x]: dimension 2 pairs with xAxisVar, 1 with
		// yAxisVar and 0 with zAxisVar, which plot passes as the index variable.
		Index indY = yAxisVar.getIndex();
		Index indZ = zAxisVar.getIndex();
		Index indVD = vdata.getIndex();
		int i = 0;
		int j = 0;
		int k = 0;
		;

		// *** INTERPOLATING XAXIS
		float x_in[] = new float[(int) xAxisVar.getSize()];
		for (i = 0; i < (int) xAxisVar.getSize(); i++)
			x_in[i] = (float) xAxisVar.getDouble(indX.set(i));
		// X values are resized to the length of dimension 2 of vdata.
		float x_interpin[] = Data1D.interpolate(x_in, indVD.getShape()[2]);

		System.out.println();

		// *** INTERPOLATING YAXIX
		float y_in[] = new float[(int) yAxisVar.getSize()];
		for (i = 0; i < (int) yAxisVar.getSize(); i++)
			y_in[i] = (float) yAxisVar.getDouble(indY.set(i));
		float y_interpin[] = Data1D.interpolate(y_in, indVD.getShape()[1]);

		System.out.println();

		// *** INTERPOLATING ZAXIS
		float z_in[] = new float[(int) zAxisVar.getSize()];
		for (i = 0; i < (int) zAxisVar.getSize(); i++)
			z_in[i] = (float) zAxisVar.getDouble(indZ.set(i));
		// The index values are resized to dimension 0 of vdata.
		float z_interpin[] = Data1D.interpolate(z_in, indVD.getShape()[0]);

		// SETTING DATASET VALUES FOR 3D PLOT
		float values[][][] = new float[z_interpin.length][y_interpin.length][x_interpin.length];
		// Copies the whole array into values[z][y][x] in the same order as the resized axes.
		for (i = 0; i < z_interpin.length; i++) {
			for (j = 0; j < y_interpin.length; j++) {
				for (k = 0; k < x_interpin.length; k++) {
					values[i][j][k] = (float) vdata.getDouble(indVD.set(i, j, k));
				}
			}
		}

		// The Z label carries the variable's name and the index label carries the index axis
		// units.
		ColorMap theFX = new ColorMap(buttonName, values, x_interpin, y_interpin, z_interpin);

		theFX.setXLabel(xAxisLabel);
		theFX.setYLabel(yAxisLabel);
		theFX.setZLabel(varName);
		theFX.setIndexLabel(zAxisLabel);

		theFX.setIndexPercent(1.0F);

		return theFX;
	}

	// function to get proper name for 1D scales or titles
	public String getVariableString(Variable v, boolean AxisInd) {

		// Prefers long_name over the variable name. With AxisInd true and a units attribute such
		// as degC, Temperature becomes "Temperature (degC)"; an empty units value adds nothing.
		String vName = v.getName();
		String vUnits = "";
		Attribute varAtt;

		if ((varAtt = v.findAttribute("long_name")) != null)
			vName = varAtt.getStringValue();
		if ((varAtt = v.findAttribute("units")) != null)
			vUnits = varAtt.getStringValue();

		if (!"".equals(vUnits) && AxisInd)
			vName += " (" + vUnits + ")";

		return vName;
	}

	public String getUnits(Variable v) {
		// Missing units give an empty string.
		String tmp = v.getUnitsString();
		if (tmp != null)
			return tmp;
		return "";

	}

	// gets dimension string for sizing in TB1 and TB2 variable buttons
	private String getDimensionString(int[] shape) {
		// Lists the sizes last dimension first: shape {24, 100} gives "[100 x 24]".
		String sizeStr = new String();

		String dimStr = "[";
		for (int i = shape.length - 1; i >= 0; i--) {
			dimStr += shape[i] + (((i == 0) ? "" : " x "));
		}
		sizeStr = dimStr + "]";
		return sizeStr;
	}

	// gets names of dimensions in TB1 and TB2 buttons for toolTipText
	private String getDimensionNameString(Variable v) {
		String sizeStr = new String();

		// Lists the dimension names in declaration order, e.g. "[time x depth]", which is the
		// reverse of the size order in the label.
		String dimStr = "[";
		Iterator nit = v.getDimensions().iterator();
		while (nit.hasNext()) {
			ucar.nc2.Dimension dim = (ucar.nc2.Dimension) nit.next();
			dimStr += dim.getName() + ((nit.hasNext()) ? " x " : "");
		}
		sizeStr = dimStr + "]";
		return sizeStr;
	}

	// button listener for plot, hide, clear, and clear all functions
	public void actionPerformed(ActionEvent ae) {
		// Rows and columns in the spinners are 1-based; the graph panels are addressed from 0.
		if (ae.getActionCommand().equals("Plot")) {

			// A cell whose graph type is 9 is refused as a plot destination.
			if (gframe.scopePanel.getGraphPanel(((Integer) rowsSP.getValue()).intValue() - 1, ((Integer) columnsSP.getValue()).intValue() - 1).getGraphType() == 9) {
				System.out.println("netcdfpanel cannot be graph destination");
				return;
			}
			// Storing first makes the new plot data the last element of polotData, which the
			// queued task plots.
			storePlotData(((Integer) rowsSP.getValue()).intValue() - 1, ((Integer) columnsSP.getValue()).intValue() - 1);

			// Call plot on most recent graph
			progressFrame.setVisible(true);
			// Plotting is queued so the progress frame can be shown before reading starts.
			Runnable doLater = new Runnable() {
				public void run() {
					plot((NetCDFPlotData) polotData.lastElement());
					progressFrame.setText("Cleaning Up");
					progressFrame.setVisible(false);
				}
			};
			try {
				SwingUtilities.invokeLater(doLater);
			} catch (Exception ex) {
			}
		}

		// confirm dialog to clear all graphs
		else if (ae.getActionCommand().equals("Clear All")) {
			// Clearing all graphs also drops every stored plot, so monitor updates no longer
			// redraw them.
			int valop = JOptionPane.YES_OPTION;
			valop = JOptionPane.showInternalConfirmDialog(gframe, "Are you sure you want to clear all the graphs?", "Clear All?", JOptionPane.YES_NO_OPTION);
			if (valop == JOptionPane.YES_OPTION) {
				gframe.clearAll();
				polotData.clear();
			}
		}

		// confirm dialog to clear the selected graph
		else if (ae.getActionCommand().equals("Clear")) {
			int valop = JOptionPane.YES_OPTION;
			valop = JOptionPane.showInternalConfirmDialog(gframe, "Are you sure you want to clear the selected graph?", "Clear Selected Graph?", JOptionPane.YES_NO_OPTION);
			if (valop == JOptionPane.YES_OPTION) {
				// Clearing one graph leaves its plot data in polotData.
				gframe.clearSingle();
			}
		}

		// hides this panel in the graphFrame
		else if (ae.getActionCommand().equals("Hide")) {
			System.out.println("Hiding");
			gframe.hideNetCDFPanel();

		}
	}

	// keylisteners for shift and ctrl functionality
	public void keyTyped(KeyEvent arg0) {
	}

	public void keyReleased(KeyEvent arg0) {
		// Releasing any key ends both modifiers, even if another key is still held.
		controlKey = false;
		shiftKey = false;
	}

	public void keyPressed(KeyEvent k) {
		// Ctrl is checked first, so Ctrl with Shift counts as Ctrl only.
		if (k.isControlDown())
			controlKey = true;
		else if (k.isShiftDown())
			shiftKey = true;
	}

	public boolean isFocusable() {
		return true;
	}

	// listen for and switches rows and columns to that specific graph/graphframe
	class SpinnerListener implements ChangeListener {
		/**
		 * Selects the chosen cell and loads its stored controls; the row and column values are
		 * 1-based and converted to indices.
		 */
		public void stateChanged(ChangeEvent arg0) {
			if (fireSpinner) {
				try {
					gframe.setSelected(true);
				} catch (Exception ex) {
					System.out.println("Could not select graphFrame");
				}

				int row = ((Integer) rowsSP.getValue()).intValue() - 1;
				int column = ((Integer) columnsSP.getValue()).intValue() - 1;
				GraphPanel gp = gframe.scopePanel.getGraphPanel(row, column);
				if (gp != null) {
					// Choosing a cell of graph type 9 moves the spinners to row 1, column 2
					// instead.
					if (gp.getGraphType() == 9)
						setSelectedGraph(0, 1);
					else {
						gframe.scopePanel.unselectAll();
						gframe.scopePanel.selectGraph(row, column);
						setSelectedGraph(row, column);
					}
				}
			}
		}
	}

	class ComboBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// The source is first looked up among the axis combos; if absent, it is an index combo
			// at the same variable index.
			JComboBox source = (JComboBox) ae.getSource();
			JComboBox mirror = null;
			int selind = -1;
			int selftest = cbAxNV.indexOf(source);
			if (selftest == -1) {
				selftest = cbInNV.indexOf(source);
				mirror = (JComboBox) cbAxNV.get(selftest);
			} else {
				mirror = (JComboBox) cbInNV.get(selftest);
			}

			// Keeps the axis and index on different dimensions: if both pick the same one, the
			// other combo moves to 1 when the source is on 0, and to 0 otherwise.
			if (source.getSelectedIndex() == mirror.getSelectedIndex())
				mirror.setSelectedIndex((source.getSelectedIndex() == 0) ? 1 : 0);

			enableControls();
		}
	}

	// loads, saves and deletes templates
	class TemplateListener implements ItemListener, ActionListener {
		public void itemStateChanged(ItemEvent ie) {
			// Loads a template only on a real selection while opentemplate allows it; the
			// DESELECTED event from the same change is ignored.
			if (opentemplate && ((JComboBox) ie.getItemSelectable()).getSelectedIndex() != -1 && ie.getStateChange() == ItemEvent.SELECTED) {
				openTemplate(new File(dirElvisSettings, (String) ie.getItem() + ".xml"));
			}
		}

		public void actionPerformed(ActionEvent ae) {
			// deletetempl stops the deleted name from being selected again after the refill.
			boolean deletetempl = false;
			if (ae.getActionCommand().equals("Save Template")) {
				saveTemplate(new File(dirElvisSettings, (String) openCB.getSelectedItem() + ".xml"));
			} else if (ae.getActionCommand().equals("Delete Template")) {
				deletetempl = true;
				(new File(dirElvisSettings, (String) openCB.getSelectedItem() + ".xml")).delete();
			}

			// reread directory for new templates
			String[] templName = dirElvisSettings.list(new FilenameFilter(){
		        public boolean accept(File dir, String name) {
		            if(name.endsWith(".xml")) return true; else return false;
		         }} );

			// The combo is refilled with opentemplate false, so removeAllItems, addItem and
			// setSelectedItem do not load any template.
			opentemplate = false;
			String tempt = (String) openCB.getSelectedItem();
			System.out.println("this is the previous n " + tempt);
			openCB.removeAllItems();
			for (int i = 0; i < templName.length; i++) {
				templName[i] = templName[i].replaceAll(".xml", "");
				openCB.addItem(templName[i]);
			}

			// After saving, the typed name is selected again, which now matches the new entry.
			if (!deletetempl)
				openCB.setSelectedItem(tempt);
			opentemplate = true;

		}
	}

	// starts and stops the file monitor and changes its rate
	class FileMonitorListener implements ActionListener, ChangeListener {
		public void actionPerformed(ActionEvent ae) {

			// Start runs one update at once, then a one-second Timer; Stop closes and reopens the
			// file and stops the timer.
			final JButton jb = (JButton) ae.getSource();

			// starts file monitoringSP
			if (ae.getActionCommand().equals("Start Monitor")) {

				// initial update of files
				updateNetCDF();

				// updates TB selections if netcdf has additional data
				fileMonitor = new Timer(1 * 1000, null);

				// ticks every second and updates every delay seconds
				fileMonitor.addActionListener(new ActionListener() {
					// count, currentTime and updateTime belong to this listener, so they start
					// fresh with each new timer; updateTime holds the time of the last update that
					// found a change.
					int count = 0;
					long currentTime;
					long updateTime = System.currentTimeMillis();

					public void actionPerformed(ActionEvent e) {
						// This runs on the event thread, once per second. An update
						// happens when count reaches delay, so delay is measured in seconds. No
						// update happens while globalInd is set.
						count++;

						// only files with a "running" attribute are monitored
						if (nc.findGlobalAttribute("running") != null) {

							// The file is reopened and monitoring ends when the file's running
							// attribute reads false.
							if (nc.findGlobalAttribute("running").getStringValue().equals("false")) {
								// Monitoring ends as soon as the file reports running as false;
								// the file is closed and reopened for further plots.
								System.out.println("Stopping File Monitor: running = false");
								jb.setActionCommand("Start Monitor");
								jb.setText("Start");
								delaySP.setEnabled(true);
								closeFile();
								fileMonitor.stop();
								applyMonitorHighlight();
							}

							// update, speeding up while the file changes and
							// slowing down while it does not
							else if ((count == delay) && !globalInd) {
								// count is reset after each update, so the next one comes delay
								// ticks later.
								updateNetCDF();
								count = 0;

								// A change shortens the delay by one second down to 10, e.g. 13,
								// 12, 11, 10 and then unchanged; a second quiet update in a row
								// adds one second and resets noChanges, so quiet periods raise it
								// by 1 every two updates.
								if (noChanges == 0) {
									if (delay > 10)
										delay--;
									updateTime = System.currentTimeMillis();
								} else if (noChanges >= 2) {
									delay++;
									noChanges = 0;
									System.out.println("delay = " + delay);

									currentTime = System.currentTimeMillis();
									System.out.println(currentTime + " " + updateTime);
									// The monitor also stops when more than 30*60*60*1000 =
									// 108,000,000 ms, or 30 hours, have passed since the last
									// change; this is only checked on the quiet updates that
									// lengthen the delay.
									if ( (currentTime - updateTime) > 30*60*60*1000){
										jb.setActionCommand("Start Monitor");
										fileMonitor.stop();
										jb.setText("Start");
										delaySP.setEnabled(true);
										closeFile();
									}
									

								}
								// The spinner shows the new delay, using the same offset encoding
								// as the constructor.
								delaySP.setValue(new Date(-timezoneOffset + (delay) * 1000));
							}
						}
					}
				});
				// The first tick comes after 1 ms, then once a second.
				fileMonitor.setInitialDelay(1);
				fileMonitor.start();
			
			
			
			
				// With globalInd set, the new timer stops at once, but the button below still
				// switches to Stop.
				if (globalInd) {
					fileMonitor.stop();
					delaySP.setEnabled(false);
				}

				jb.setActionCommand("Stop Monitor");
				jb.setText("Stop");
				// The rate cannot be changed while monitoring runs.
				delaySP.setEnabled(false);
			}

			else if (ae.getActionCommand().equals("Stop Monitor")) {
				// Stopping reopens the file through closeFile so nc stays usable for later plots.
				closeFile();
				fileMonitor.stop();
				jb.setActionCommand("Start Monitor");
				jb.setText("Start");
				delaySP.setEnabled(true);
			}

			// Icons follow the button text, which has just been switched.
			applyMonitorHighlight();

		}

		public void stateChanged(ChangeEvent ce) {
			JSpinner tsp = (JSpinner) ce.getSource();
			// Reverses the constructor's encoding: with timezoneOffset 3,600,000 a spinner showing
			// 00:15 holds -3,585,000 ms, adding the offset gives 15,000 ms, and delay becomes 15.
			delay = (int) (((Date) tsp.getValue()).getTime() + timezoneOffset) / 1000;
			System.out.println( ((Date) tsp.getValue()).getTime());

			System.out.println("stateChanged - delay = "+delay);
		}

		private void closeFile() {
			try {
				// Closing and reopening at the same location leaves nc open on fresh contents.
				nc.close();
				// the panel goes on reading the file for its plots
				nc = NetcdfFile.open(nc.getLocation());
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	// selects variable buttons; without ctrl only one stays selected
	class ToggleButtonListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {
			// Skips events raised by this listener's own setSelected calls.
			if (!clicked) {
				clicked = true;
				return;
			}

			JToggleButton currTB = (JToggleButton) ie.getItemSelectable();
			JToggleButton tempTB;

			// if ctrl is not pressed then unselect other variables
			if (!controlKey) {
				for (int i = 0; i < tb1V.size(); i++) {
					tempTB = (JToggleButton) tb1V.elementAt(i);
					// clicked is cleared before each setSelected, so an item event raised by that
					// call returns at once.
					clicked = false;
					tempTB.setSelected(false);
				}
				for (int i = 0; i < tb2V.size(); i++) {
					tempTB = (JToggleButton) tb2V.elementAt(i);
					clicked = false;
					tempTB.setSelected(false);

				}
				for (int i = 0; i < tbNV.size(); i++) {
					tempTB = (JToggleButton) tbNV.elementAt(i);
					clicked = false;
					tempTB.setSelected(false);
				}

				// Reselecting the clicked button after clearing all of them leaves exactly one
				// selection without Ctrl.
				clicked = false;
				currTB.setSelected(true);

			}

			// Icons and dependent controls follow the new selection.
			applyMonitorHighlight();
			enableControls();
		}
	}

	private void enableControls() {
		// Derives the enabled and visible state of every dependent control from the current
		// toggles and boxes.
		boolean anySel = false;
		boolean any3DSel = false;

		for (int i = 0; i < tb2V.size(); i++) {
			JToggleButton currTB = (JToggleButton) tb2V.elementAt(i);
			((JCheckBox) cbT2V.elementAt(i)).setEnabled(currTB.isSelected());
			if (currTB.isSelected())
				anySel = true;

		}
		for (int i = 0; i < tbNV.size(); i++) {
			JToggleButton currTB = (JToggleButton) tbNV.elementAt(i);
			((JCheckBox) cbTNV.elementAt(i)).setEnabled(currTB.isSelected());
			JCheckBox cb3D = (JCheckBox) cb3V.elementAt(i);
			cb3D.setEnabled(currTB.isSelected());

			// A Plot 3D box counts only when its variable is also selected.
			if (currTB.isSelected() && cb3D.isSelected())
				any3DSel = true;
		}

		// determines which selection boxes to show or hide
		for (int i = 0; i < tbNV.size(); i++) {
			JToggleButton currTB = (JToggleButton) tbNV.elementAt(i);
			boolean threeD = ((JCheckBox) cb3V.elementAt(i)).isSelected();
			// The dimension combos and spinners are shown only for a selected variable drawn as a
			// 2D slice, not for 3D.
			boolean showind = !threeD && currTB.isSelected();
			((JCheckBox) cbTNV.elementAt(i)).setEnabled(currTB.isSelected());
			JComboBox cbAxND = (JComboBox) cbAxNV.elementAt(i);
			JComboBox cbInND = (JComboBox) cbInNV.elementAt(i);
			JLabel[] lblv = (JLabel[]) lblNV.elementAt(i);
			JSpinner[] spv = (JSpinner[]) spNV.elementAt(i);

			cbAxND.setVisible(showind);
			cbInND.setVisible(showind);
			for (int j = 0; j < lblv.length; j++) {
				lblv[j].setVisible(showind);
				spv[j].setVisible(showind);
			}

			for (int j = 0; j < lblv.length; j++) {
				// Spinners for the dimensions chosen as axis and index are disabled, because those
				// dimensions are not cut.
				boolean en = j != cbAxND.getSelectedIndex() && j != cbInND.getSelectedIndex();
				lblv[j].setEnabled(en);
				spv[j].setEnabled(en);
			}

			if (currTB.isSelected())
				anySel = true;
		}

		// The Index column is enabled by any selected 2D or ND variable, the Y axis column only by
		// a selected 3D one.
		for (int i = 0; i < rbIn1V.size(); i++) {
			JRadioButton tempRB = (JRadioButton) rbIn1V.elementAt(i);
			tempRB.setEnabled(anySel);
		}
		dimInL.setEnabled(anySel);

		for (int i = 0; i < rbYAx1V.size(); i++) {
			JRadioButton tempRB = (JRadioButton) rbYAx1V.elementAt(i);
			tempRB.setEnabled(any3DSel);
		}
		dimYAxL.setEnabled(any3DSel);

	}

	// saves all fields on NetCDF Panel into a NetCDFPlotData structure - to be
	// cycled from template handler
	protected NetCDFPlotData store() {
		// Row and column are -1 here; storePlotData fills them in.
		NetCDFPlotData pd = new NetCDFPlotData(-1, -1);
		JRadioButton tempRB;
		JToggleButton currTB;
		JCheckBox cb;

		// The three scale names take the selected radio of each group, whether or not that
		// variable's toggle is selected.
		for (int i = 0; i < tb1V.size(); i++) {
			currTB = (JToggleButton) tb1V.get(i);
			if (currTB.isSelected())
				pd.selVars1D.add(currTB.getActionCommand());

			tempRB = (JRadioButton) rbAx1V.get(i);
			if (tempRB.isSelected())
				pd.axisScale1D = currTB.getActionCommand();

			tempRB = (JRadioButton) rbIn1V.get(i);
			if (tempRB.isSelected())
				pd.indexScale1D = currTB.getActionCommand();

			// adding values to yaxis scale selections
			tempRB = (JRadioButton) rbYAx1V.get(i);
			if (tempRB.isSelected())
				pd.yaxisScale1D = currTB.getActionCommand();

		}
		for (int i = 0; i < tb2V.size(); i++) {
			currTB = (JToggleButton) tb2V.get(i);
			if (currTB.isSelected()) {
				pd.selVars2D.add(currTB.getActionCommand());
				System.out.println(pd.selVars2D.toString());
				cb = (JCheckBox) cbT2V.get(i);
				// doTranspose2D is filled in step with selVars2D, so position i in one list
				// matches position i in the other; restore depends on this.
				pd.doTranspose2D.add(new Boolean(cb.isSelected()));
			}
		}
		for (int i = 0; i < tbNV.size(); i++) {
			currTB = (JToggleButton) tbNV.get(i);
			if (currTB.isSelected()) {
				pd.selVarsND.add(currTB.getActionCommand());
				cb = (JCheckBox) cbTNV.get(i);
				pd.doTransposeND.add(new Boolean(cb.isSelected()));
				cb = (JCheckBox) cb3V.get(i);
				pd.doPlot3DND.add(new Boolean(cb.isSelected()));

				// For each selected ND variable, positions and names of all dimension spinners are
				// stored, including the disabled axis and index ones.
				JSpinner[] spv = (JSpinner[]) spNV.get(i);

				int[] valDim = new int[spv.length];
				String[] nameDim = new String[spv.length];

				for (int k = 0; k < valDim.length; k++) {
					valDim[k] = ((Integer) spv[k].getValue()).intValue();
					nameDim[k] = spv[k].getName();
				}

				pd.valDimND.add(valDim);
				pd.nameDimND.add(nameDim);

				JComboBox cbN = (JComboBox) cbAxNV.get(i);
				// Axis and index are saved as dimension names, which plot looks up by name in the
				// variable's dimensions.
				pd.axisVarND.add(cbN.getSelectedItem());

				JComboBox cbT = (JComboBox) cbInNV.get(i);
				pd.indexVarND.add(cbT.getSelectedItem());
			}
		}
		return pd;
	}

	// applies a NetCDFPlotData structure to the fields of this panel
	protected void restore(NetCDFPlotData pd) {
		try {
			// controlKey is forced on so that selecting several toggles here does not let
			// ToggleButtonListener clear the others.
			controlKey = true;
			JRadioButton tempRB;
			JToggleButton currTB;

			for (int i = 0; i < tb1V.size(); i++) {
				currTB = (JToggleButton) tb1V.get(i);
				if (pd.selVars1D.contains(currTB.getActionCommand()))
					currTB.setSelected(true);
				else
					currTB.setSelected(false);

				if (currTB.getActionCommand().equals(pd.axisScale1D)) {
					tempRB = (JRadioButton) rbAx1V.get(i);
					tempRB.setSelected(true);
				}
				if (currTB.getActionCommand().equals(pd.indexScale1D)) {
					tempRB = (JRadioButton) rbIn1V.get(i);
					tempRB.setSelected(true);
				}
				if (currTB.getActionCommand().equals(pd.yaxisScale1D)) {
					tempRB = (JRadioButton) rbYAx1V.get(i);
					tempRB.setSelected(true);
				}

			}

			for (int i = 0; i < tb2V.size(); i++) {
				currTB = (JToggleButton) tb2V.get(i);
				// ind is -1 when the variable is absent, and it is only used in the branch where
				// the variable is present.
				int ind = pd.selVars2D.indexOf(currTB.getActionCommand());
				if (pd.selVars2D.contains(currTB.getActionCommand())) {
					currTB.setSelected(true);
					((JCheckBox) cbT2V.get(i)).setSelected(((Boolean) pd.doTranspose2D.get(ind)).booleanValue());
				} else
					currTB.setSelected(false);
			}

			for (int i = 0; i < tbNV.size(); i++) {
				currTB = (JToggleButton) tbNV.get(i);
				if (pd.selVarsND.contains(currTB.getActionCommand())) {
					int ind = pd.selVarsND.indexOf(currTB.getActionCommand());
					currTB.setSelected(true);
					((JCheckBox) cbTNV.get(i)).setSelected(((Boolean) pd.doTransposeND.get(ind)).booleanValue());
					((JCheckBox) cb3V.get(i)).setSelected(((Boolean) pd.doPlot3DND.get(ind)).booleanValue());
					JSpinner[] spv = (JSpinner[]) spNV.get(i);

					int[] valDim = (int[]) pd.valDimND.get(ind);
					String[] nameDim = (String[]) pd.nameDimND.get(ind);

					// Saved positions are matched to spinners by dimension name; dimensions with
					// no saved name keep their current value.
					for (int k = 0; k < spv.length; k++)
						for (int l = 0; l < nameDim.length; l++)
							if (spv[k].getName().equals(nameDim[l]))
								spv[k].setValue(new Integer(valDim[l]));

					JComboBox cbN = (JComboBox) cbAxNV.get(i);
					// Selecting these items fires ComboBoxListener, which moves the other combo if
					// both would point at the same dimension.
					cbN.setSelectedItem(pd.axisVarND.get(ind));

					JComboBox cbT = (JComboBox) cbInNV.get(i);
					cbT.setSelectedItem(pd.indexVarND.get(ind));

				} else
					currTB.setSelected(false);
			}
			applyMonitorHighlight();
			controlKey = false;

			enableControls();
		} catch (Exception e) {
			// Any mismatch between the plot data and this panel leaves the controls partly updated
			// and prints a message.
			controlKey = false;
			System.out.println("NetCDFPlotData does not match NetCDFPanel for current file");
		}
	}

	// true if any selected variable of the plot data exists in this panel
	protected boolean validate(NetCDFPlotData pd) {
		// True as soon as any selected variable of the plot data, of any rank, has a button here;
		// a plot with no selected variables is invalid.
		boolean isValid = false;
		JToggleButton currTB;

		for (int i = 0; i < tb1V.size(); i++) {
			currTB = (JToggleButton) tb1V.get(i);
			if (pd.selVars1D.contains(currTB.getActionCommand()))
				isValid = true;
		}
		for (int i = 0; i < tb2V.size(); i++) {
			currTB = (JToggleButton) tb2V.get(i);
			if (pd.selVars2D.contains(currTB.getActionCommand()))
				isValid = true;
		}
		for (int i = 0; i < tbNV.size(); i++) {
			currTB = (JToggleButton) tbNV.get(i);
			if (pd.selVarsND.contains(currTB.getActionCommand()))
				isValid = true;
		}
		return isValid;

	}

}
