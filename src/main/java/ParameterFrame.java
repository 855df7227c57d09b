/*
 * Builds a parameter-entry window for two run setups, shaped and circular, each on its own tab as
 * a vertical stack of titled panels. The constructor calls one builder method per panel. Each
 * builder creates its input widgets, stores them in package-visible fields so other code can read
 * the entered values, and lays most of them out through the shared newRow helper, which also
 * writes each field's default text. Clicks on the Run buttons go to the parent object, which must
 * be an ActionListener. Pressing Enter in a geometry field asks the attached ProfileFrame to
 * recompute kappa, the q profile or both, so setProfileFrame must be called before such input
 * arrives.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sv.cppgservlet.HtmlTip;

/**
 * The frame is itself the KeyListener, so a single listener instance is registered on every
 * geometry field and routes Enter presses by comparing the event source against the stored fields.
 */
public class ParameterFrame extends JInternalFrame
implements KeyListener {
	//----------
	Object parent;
	/**
	 * Supplies tooltip text: getTip is called with a key such as "Time_Steps" and its result is
	 * set as a tooltip, so this object must exist before any builder that reads tooltips runs.
	 */
	HtmlTip htmlTip;
	/**
	 * Receives the Enter-key recomputations. It stays null until setProfileFrame is called, and
	 * keyReleased uses it directly, so it must be set before the user presses Enter in a geometry
	 * field.
	 */
	ProfileFrame profileFrame;
	
	/**
	 * parent is stored untyped here but is cast to ActionListener when each Run button is built,
	 * so an object that does not implement ActionListener causes a ClassCastException during
	 * construction.
	 */
	public ParameterFrame(String title, Object parent) {
		// In the order JInternalFrame's constructor takes them, the flags make the frame
		// resizable, not closable, maximizable and iconifiable.
		super(title, true, false, true, true);	
		this.parent = parent;
		setSize(505, 800);

		// This is created before the builders because runPanel and runSPanel read tooltips from it
		// while they build.
		htmlTip = new HtmlTip("http://gtc.example/parameters.html", "</h6>");
		// Each builder is called once and assigns the fields it owns. Calling one again would
		// replace those fields with new widgets that are not on screen.
		JPanel circularRun = runPanel();
		JPanel circularSize = sizePanel();
		JPanel circularGeometry = geometryPanel();
		JPanel circularSpecies = speciesPanel();
		JPanel circularPhysical = physicalPanel();
		JPanel circularDiagnostic = diagnosticPanel();
				
		JPanel circularPanel = new JPanel();
		circularPanel.setLayout(new BoxLayout( circularPanel, BoxLayout.Y_AXIS) );
		circularPanel.add(circularRun);
		circularPanel.add(circularSize);
		circularPanel.add(circularGeometry);
		circularPanel.add(circularSpecies);
		circularPanel.add(circularPhysical);
		circularPanel.add(circularDiagnostic);
		
		JPanel shapedRun = runSPanel();
		JPanel shapedSize = sizeSPanel();
		JPanel shapedGeometry = geometrySPanel();
		JPanel shapedSpecies = speciesSPanel();
		JPanel shapedPhysical = physicalSPanel();
		JPanel shapedDiagnostic = diagnosticSPanel();
		// Density, temperature and flow panels exist only on the shaped tab. The add order below
		// decides their place in the stack and puts them before diagnostics, even though they are
		// built after it.
		JPanel shapedDensity = densityPanel();
		JPanel shapedTemperature = temperaturePanel();
		JPanel shapedFlow = flowPanel();
		
		JPanel shapedPanel = new JPanel();
		shapedPanel.setLayout(new BoxLayout( shapedPanel, BoxLayout.Y_AXIS) );
		shapedPanel.add(shapedRun);
		shapedPanel.add(shapedSize);
		shapedPanel.add(shapedGeometry);
		shapedPanel.add(shapedSpecies);
		shapedPanel.add(shapedPhysical);
		shapedPanel.add(shapedDensity);
		shapedPanel.add(shapedTemperature);
		shapedPanel.add(shapedFlow);
		shapedPanel.add(shapedDiagnostic);
		
		// The shaped tab is added first, so JTabbedPane shows it selected when the frame opens.
		JTabbedPane pane = new JTabbedPane();
		pane.add("Shaped GTC", shapedPanel);
		pane.add("Circular GTC", circularPanel);
		
		getContentPane().add(pane);
	}

	//----------
	JTextField snapshotsTF, gtcRunTF, timeStepsTF, movieStepsTF;
	/**
	 * The restart selectors start with no items, and nothing in this class fills them.
	 */
	JComboBox restartCB;
	JCheckBox linearCB, parallelCB, mode0CB;

	//----------
	private JPanel runPanel() {
		//--- Run
		JButton runButton = new JButton("Run");
		// The parent's listener tells the circular Run apart from the shaped one by this command;
		// the shaped button sends "Run gtcS".
		runButton.setActionCommand("Run circular");
		runButton.addActionListener((ActionListener)parent);
		// Run Number
		gtcRunTF = new JTextField("###", 6);
		// Shows the run number read-only, starting with the text "###".
		gtcRunTF.setEditable(false);
		// Restart
		restartCB = new JComboBox();
		JPanel subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(runButton);
		subPanel.add(gtcRunTF);
		subPanel.add(restartCB);
		
		//--- Steps
		JLabel steps = new JLabel("Time Steps");
		timeStepsTF = new JTextField("100", 5);
		timeStepsTF.setToolTipText( htmlTip.getTip("Time_Steps") );
		
		JLabel snapshotslb = new JLabel("Snapshots");
		snapshotsTF = new JTextField("1", 5);
		snapshotsTF.setToolTipText( htmlTip.getTip("Snapshots") );
		
		JPanel subPanel2 = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel2.add(steps);
		subPanel2.add(timeStepsTF);
		subPanel2.add(new JLabel("   "));
		subPanel2.add(snapshotslb);
		subPanel2.add(snapshotsTF);
		
		//--- Linear
		linearCB = new JCheckBox("Non-Linear", true);
		linearCB.setToolTipText( htmlTip.getTip("Linear") );
		
		// Parallel Non-linear
		parallelCB = new JCheckBox("Parallel Non-Linear", true);
		parallelCB.setToolTipText( htmlTip.getTip("Parallel_Linear") );
		
		// Mode 0 0
		mode0CB = new JCheckBox("Mode ( 0, 0 )", true);
		mode0CB.setToolTipText( htmlTip.getTip("Mode_0_0") );
		
		// All three mode checkboxes start selected.
		JPanel subPanel3 = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel3.add(linearCB);
		subPanel3.add(parallelCB);
		subPanel3.add(mode0CB);
		
		//----
		JPanel runPanel = new JPanel();
		// BoxLayout must be given the same panel it lays out, so runPanel is both the owner and
		// the constructor argument.
		runPanel.setLayout( new BoxLayout( runPanel, BoxLayout.Y_AXIS) );
		runPanel.setBorder(new TitledBorder("Control"));
		runPanel.add(subPanel);
		runPanel.add(subPanel2);
		runPanel.add(subPanel3);
		return runPanel;
	}
	//----------
	JTextField gtcRunSTF, snapshotsSTF, timeStepsSTF;
	JComboBox restartSCB;
	JCheckBox linearSCB, parallelSCB, mode0SCB;
	//----------
	private JPanel runSPanel() {
		//--- Run
		JButton runButton = new JButton("Run");
		// This is the shaped counterpart of runPanel with its own widgets. It differs only in this
		// action command and the extra Movie Steps field.
		runButton.setActionCommand("Run gtcS");
		runButton.addActionListener((ActionListener)parent);
		// Run Number
		gtcRunSTF = new JTextField("###", 6);
		gtcRunSTF.setEditable(false);
		// Restart
		restartSCB = new JComboBox();
		JPanel subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(runButton);
		subPanel.add(gtcRunSTF);
		subPanel.add(restartSCB);
		
		//--- Steps
		JLabel steps = new JLabel("Time Steps");
		timeStepsSTF = new JTextField("100", 5);
		timeStepsSTF.setToolTipText( htmlTip.getTip("Time_Steps") );
		
		JLabel snapshotslb = new JLabel("Snapshots");
		snapshotsSTF = new JTextField("1", 5);
		snapshotsSTF.setToolTipText( htmlTip.getTip("Snapshots") );
		
		JPanel subPanel2 = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel2.add(steps);
		subPanel2.add(timeStepsSTF);
		subPanel2.add(new JLabel("   "));
		subPanel2.add(snapshotslb);
		subPanel2.add(snapshotsSTF);
		
		JLabel movieSteps = new JLabel("Movie Steps");
		// movieStepsTF is declared with the circular fields but is created only here, with default
		// "0" and no tooltip.
		movieStepsTF = new JTextField("0", 5);
		subPanel2.add(movieSteps);
		subPanel2.add(movieStepsTF);
		
		//--- Linear
		linearSCB = new JCheckBox("Non-Linear", true);
		linearSCB.setToolTipText( htmlTip.getTip("Linear") );
		
		// Parallel Non-linear
		parallelSCB = new JCheckBox("Parallel Non-Linear", true);
		parallelSCB.setToolTipText( htmlTip.getTip("Parallel_Linear") );
		
		// Mode 0 0
		mode0SCB = new JCheckBox("Mode ( 0, 0 )", true);
		mode0SCB.setToolTipText( htmlTip.getTip("Mode_0_0") );
		
		JPanel subPanel3 = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel3.add(linearSCB);
		subPanel3.add(parallelSCB);
		subPanel3.add(mode0SCB);
		
		//----
		JPanel runPanel = new JPanel();
		runPanel.setLayout( new BoxLayout( runPanel, BoxLayout.Y_AXIS) );
		runPanel.setBorder(new TitledBorder("Control"));
		runPanel.add(subPanel);
		runPanel.add(subPanel2);
		runPanel.add(subPanel3);
		return runPanel;
	}
		
	/**
	 * Each circular run-size input is created with only a column width and gets its default text
	 * from newRow.
	 */
	JTextField timeStepTF, ionsTF, electronsTF;
	JTextField radialTF, poloidalTF, toroidalTF; 
	JTextField subcycleTF, trackTF;
	//----------
	private JPanel sizePanel() {
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout( new BoxLayout( sizePanel, BoxLayout.Y_AXIS) );
		sizePanel.setBorder(new TitledBorder("Run Size"));
		timeStepTF = new JTextField(5);		
		ionsTF = new JTextField(5);
		electronsTF = new JTextField(5);

		// The row defaults are time step 0.15, ions 10 and electrons 10. newRow overwrites any
		// text the fields held before.
		JPanel subPanel1 = newRow("Time Step", timeStepTF, "0.15", "Ions", ionsTF, "10", 
								  "Electrons", electronsTF, "10");
						
		radialTF = new JTextField(5);
		poloidalTF = new JTextField(5);
		toroidalTF = new JTextField(5);
		// Several defaults carry leading spaces, such as "    90", and setText keeps them.
		// Integer.parseInt rejects such text unless it is trimmed, while Double.parseDouble
		// ignores the spaces.
		JPanel subPanel2 = newRow("Radial", radialTF, "    90", "Poloidal", poloidalTF, "      640", 
								  "Toroidal", toroidalTF, "       32");
		
		subcycleTF = new JTextField(5);
		
		trackTF = new JTextField(5);
		// With only two label and field pairs, this uses the six-argument newRow, so the row has
		// no third group.
		JPanel subPanel3 = newRow("Substeps", subcycleTF, "     0", "Track Particles", trackTF, "      0");
		
		sizePanel.add(subPanel1);
		sizePanel.add(subPanel2);
		sizePanel.add(subPanel3);
		return sizePanel;
	}
	
	JTextField timeStepSTF, ionsSTF, electronsSTF;
	JTextField radialSTF, poloidalSTF, toroidalSTF; 
	JTextField subcycleSTF, trackSTF, ipsiSTF;
	//----------
	private JPanel sizeSPanel() {
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout( new BoxLayout( sizePanel, BoxLayout.Y_AXIS) );
		sizePanel.setBorder(new TitledBorder("Run Size"));
		timeStepSTF = new JTextField(5);		
		ionsSTF = new JTextField(5);
		electronsSTF = new JTextField(5);

		JPanel subPanel1 = newRow("Time Step", timeStepSTF, "0.15", "Ions", ionsSTF, "10", 
								  "Electrons", electronsSTF, "10");
						
		radialSTF = new JTextField(5);
		poloidalSTF = new JTextField(5);
		toroidalSTF = new JTextField(5);
		JPanel subPanel2 = newRow("Radial", radialSTF, "    90", "Poloidal", poloidalSTF, "      640", 
								  "Toroidal", toroidalSTF, "       32");
		
		subcycleSTF = new JTextField(5);		
		trackSTF = new JTextField(5);
		ipsiSTF = new JTextField(5);
		// The shaped size panel has a third value, ipsi with default 9, that the circular panel
		// lacks.
		JPanel subPanel3 = newRow("Substeps", subcycleSTF, "     0", "Track Particles", trackSTF, "      0", 
								  "ipsi", ipsiSTF, "      9");
		
		sizePanel.add(subPanel1);
		sizePanel.add(subPanel2);
		sizePanel.add(subPanel3);
		return sizePanel;
	}
	
	JTextField innerTF, outerTF, minorRadiusTF;
	JTextField q0TF, q1TF, q2TF;
	JTextField rcTF, rwTF;
	//----------
	private JPanel geometryPanel() {
		JPanel geoPanel = new JPanel();
		geoPanel.setLayout( new BoxLayout( geoPanel, BoxLayout.Y_AXIS) );
		geoPanel.setBorder(new TitledBorder("Geometry"));
		//--- Plasma Minor Radius
		innerTF = new JTextField(5);
		// The minor radius and radial bound fields match neither the kappa nor the q fields in
		// keyReleased, so Enter in any of them reaches the else branch and recomputes both.
		innerTF.addKeyListener(this);
		outerTF = new JTextField(5);
		outerTF.addKeyListener(this);
		minorRadiusTF = new JTextField(5);
		minorRadiusTF.addKeyListener(this);
		JPanel subPanel1 = newRow("Minor Radius", minorRadiusTF, "   0.358", "Inner Bound", innerTF, "    0.1", 
								  "Outer Bound", outerTF, "    0.9");
		//--- q profile
		q0TF = new JTextField(5);
		q0TF.addKeyListener(this);
		q1TF = new JTextField(5);
		q1TF.addKeyListener(this);
		q2TF = new JTextField(5);
		q2TF.addKeyListener(this);
		// Enter in q0TF, q1TF or q2TF recomputes only the q profile.
		JPanel subPanel = newRow("q0", q0TF, "   0.854", "q1", q1TF, "     0.0", "q2", q2TF, "   2.184");
		// Kappa
		rcTF = new JTextField(5);
		rcTF.addKeyListener(this);
		rwTF = new JTextField(5);
		rwTF.addKeyListener(this);
		// Enter in rcTF or rwTF recomputes only kappa.
		JPanel kappaPanel = newRow("Kappa rc", rcTF, "   0.5", "Kappa rw", rwTF, "   0.35");

		geoPanel.add(subPanel1);
		geoPanel.add(subPanel);
		geoPanel.add(kappaPanel);
		return geoPanel;
	}
	
	JTextField innerSTF, outerSTF;
	//----------
	private JPanel geometrySPanel() {
		JPanel geoPanel = new JPanel();
		geoPanel.setLayout( new BoxLayout( geoPanel, BoxLayout.Y_AXIS) );
		geoPanel.setBorder(new TitledBorder("Geometry"));
		//--- Radial bounds
		innerSTF = new JTextField(5);
		// The shaped radial bounds use the same listener. Because they are not kappa or q fields,
		// Enter here also triggers both recomputations.
		innerSTF.addKeyListener(this);
		outerSTF = new JTextField(5);
		outerSTF.addKeyListener(this);
		JPanel subPanel1 = newRow("Inner Bound", innerSTF, "    0.1", "Outer Bound", outerSTF, "    0.9");
		geoPanel.add(subPanel1);
		return geoPanel;
	}
	
	//----------
	private JPanel speciesPanel() {
		JPanel speciesPanel = new JPanel();
		speciesPanel.setLayout( new BoxLayout( speciesPanel, BoxLayout.Y_AXIS) );
		speciesPanel.setBorder(new TitledBorder("Species"));
		//----
		String[] sName = {"H", "DT", "Tr", "He"};
		// A JComboBox built from an array selects its first item, here "H", by default.
		speciesCB = new JComboBox(sName);
		
		// These species fields take their padded defaults from the constructor text, not from
		// newRow.
		aelectronTF = new JTextField("  0.000544", 8);
		titeTF = new JTextField("      1.0", 5);
		qionTF = new JTextField("   1.0", 5);
		
		JPanel subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(speciesCB);
		subPanel.add(new JLabel("    a-electron"));
		subPanel.add(aelectronTF);
		subPanel.add(new JLabel("    Ti/Te"));
		subPanel.add(titeTF);
		subPanel.add(new JLabel("    qion"));
		subPanel.add(qionTF);
		
		speciesPanel.add(subPanel);

		kappaTiTF = new JTextField(5);		
		kappaTeTF = new JTextField(5);
		kappaNTF = new JTextField(5);
		
		JPanel kappaPanel = newRow("Kappa ti", kappaTiTF, "    6.9", "Kappa te", kappaTeTF, "    6.9",
								   "Kappa n", kappaNTF, "  2.2");
		
		flow0TF = new JTextField(5);
		flow1TF = new JTextField(5);
		flow2TF = new JTextField(5);
		JPanel flowPanel = newRow("Flow 0", flow0TF, "     0.0", "Flow 1", flow1TF, "     0.0",
								  "Flow 2", flow2TF, "     0.0");
		speciesPanel.add(kappaPanel);
		speciesPanel.add(flowPanel);
		
		return speciesPanel;
	}
	
	JCheckBox loadCB, loadSCB;
	/**
	 * These declarations hold the species and physical widgets for both tabs; names with an S
	 * before the suffix, such as aelectronSTF or loadSCB, belong to the shaped tab.
	 */
	JTextField aelectronTF, aelectronSTF, titeTF, titeSTF, kappaTiTF, kappaTeTF, kappaNTF, flow0TF, flow1TF, flow2TF, qionTF, qionSTF;
	JComboBox speciesCB, speciesSCB;
	//----------
	private JPanel speciesSPanel() {
		JPanel speciesPanel = new JPanel();
		speciesPanel.setLayout( new BoxLayout( speciesPanel, BoxLayout.Y_AXIS) );
		speciesPanel.setBorder(new TitledBorder("Species"));
		//----
		String[] sName = {"H", "DT", "Tr", "He"};
		speciesSCB = new JComboBox(sName);
		
		aelectronSTF = new JTextField("  0.000544", 8);
		titeSTF = new JTextField("      1.0", 5);
		qionSTF = new JTextField("   1.0", 5);
		
		JPanel subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		// The shaped species row shows only the species selector, a-electron and qion.
		subPanel.add(speciesSCB);
		subPanel.add(new JLabel("    a-electron"));
		subPanel.add(aelectronSTF);
		subPanel.add(new JLabel("    qion"));
		subPanel.add(qionSTF);
		
		speciesPanel.add(subPanel);		
		
		return speciesPanel;
	}
	
	JTextField majorRadiusTF, vacuumFieldTF, TeTF, densityTF, collisionsTF, diagnosticTF;
	JTextField boundsTF, velocityTF;
	JCheckBox collisionsCB;
	JCheckBox collisionsSCB;
	JTextField collisionsSTF;
	//----------
	private JPanel physicalPanel() {
		JPanel subPanel, physicalPanel;
		
		physicalPanel = new JPanel();
		physicalPanel.setLayout( new BoxLayout( physicalPanel, BoxLayout.Y_AXIS) );
		physicalPanel.setBorder(new TitledBorder("Physical Unit"));
		
		majorRadiusTF = new JTextField(5);
		vacuumFieldTF = new JTextField(5);		
		// Major radius, vacuum field, Te, density, bounds and velocity exist only on the circular
		// tab; the shaped physical panel carries just the collisions and load controls.
		subPanel = newRow("Major Radius", majorRadiusTF, "    93.2", "Vacuum Field", vacuumFieldTF, "19100");
		physicalPanel.add(subPanel);
		
		TeTF = new JTextField(5);
		densityTF = new JTextField(6);		
		subPanel = newRow("Te", TeTF, "    2500", "Electron Density", densityTF, "4.6e13");
		physicalPanel.add(subPanel);
		
		boundsTF = new JTextField(5);
		velocityTF = new JTextField(5);		
		subPanel = newRow("Bounds", boundsTF, "        4", "Max. Velocity", velocityTF, "        4");
		physicalPanel.add(subPanel);
		
		//---
		collisionsCB = new JCheckBox("Collisions");
		// The collisions field starts as blanks with its checkbox unchecked, while Uniform Load
		// starts checked.
		collisionsTF = new JTextField("         ", 5);
		loadCB = new JCheckBox("Uniform Load", true);
		
		subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(collisionsCB);
		subPanel.add(collisionsTF);
		subPanel.add(new JLabel("   "));
		subPanel.add(loadCB);
		
		physicalPanel.add(subPanel);

		return physicalPanel;
	}
	
	//----------
	private JPanel physicalSPanel() {
		JPanel subPanel, physicalPanel;
		
		physicalPanel = new JPanel();
		physicalPanel.setLayout( new BoxLayout( physicalPanel, BoxLayout.Y_AXIS) );
		physicalPanel.setBorder(new TitledBorder("Physical Unit"));
		
		//---
		collisionsSCB = new JCheckBox("Collisions");
		collisionsSTF = new JTextField("         ", 5);
		loadSCB = new JCheckBox("Uniform Load", true);
		
		subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(collisionsSCB);
		subPanel.add(collisionsSTF);
		subPanel.add(new JLabel("   "));
		subPanel.add(loadSCB);
		
		physicalPanel.add(subPanel);

		return physicalPanel;
	}
	
	JTextField nmodeTF, mmodeTF;
	JTextField diagnosticSTF, nmodeSTF, mmodeSTF;
	//----------
	private JPanel diagnosticPanel() {
		JPanel subPanel, diagnosticPanel;
		
		diagnosticPanel = new JPanel();
		diagnosticPanel.setLayout( new BoxLayout( diagnosticPanel, BoxLayout.Y_AXIS) );
		diagnosticPanel.setBorder(new TitledBorder("Diagnostics"));
		//--- 
		diagnosticTF = new JTextField("         2", 5);
		subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(new JLabel("Diagnostic"));
		subPanel.add(diagnosticTF);
		diagnosticPanel.add(subPanel);	
		//---
		nmodeTF = new JTextField(14);
		mmodeTF = new JTextField(14);
		// Each mode list is comma-separated text in one 14-column field. Both default lists have
		// eight entries.
		subPanel = newRow("n mode", nmodeTF, "5,7,9,11,13,15,18,20", "m mode", 
				mmodeTF, "7,10,13,15,18,21,25,28");
		diagnosticPanel.add(subPanel);

		return diagnosticPanel;
	}
	
	/**
	 * This builds the same layout as diagnosticPanel but stores its widgets in the S-suffixed
	 * fields, so the two tabs keep separate values.
	 */
	private JPanel diagnosticSPanel() {
		JPanel subPanel, diagnosticPanel;
		
		diagnosticPanel = new JPanel();
		diagnosticPanel.setLayout( new BoxLayout( diagnosticPanel, BoxLayout.Y_AXIS) );
		diagnosticPanel.setBorder(new TitledBorder("Diagnostics"));
		//--- 
		diagnosticSTF = new JTextField("         2", 5);		
		subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(new JLabel("Diagnostic"));
		subPanel.add(diagnosticSTF);
		diagnosticPanel.add(subPanel);	
		//---
		nmodeSTF = new JTextField(14);
		mmodeSTF = new JTextField(14);
		subPanel = newRow("n mode", nmodeSTF, "5,7,9,11,13,15,18,20", "m mode", 
				mmodeSTF, "7,10,13,15,18,21,25,28");
		diagnosticPanel.add(subPanel);

		return diagnosticPanel;
	}
	
	JTextField n_0TF, dnTF, xnTF, AnTF, BnTF;
	JTextField T_0TF, dTemiTF, xtTF, AtTF, BtTF;
	JTextField u_0TF, duTF, xuTF, AuTF, BuTF;
	//----------
	private JPanel densityPanel() {
		//----
		JPanel densityPanel = new JPanel();
		densityPanel.setLayout( new BoxLayout( densityPanel, BoxLayout.Y_AXIS) );
		densityPanel.setBorder(new TitledBorder("Density"));
		
		n_0TF = new JTextField(5);
		dnTF = new JTextField(5);
		xnTF = new JTextField(5);
		// In the density, temperature and flow panels, the A and B defaults each add to one: .26 +
		// .74, .3 + .7 and 0. + 1.
		JPanel subPanel = newRow("n_0", n_0TF, ".8e14", "dn", dnTF, "1.0", "xn", xnTF, "2.0");
		
		AnTF = new JTextField(5);
		BnTF = new JTextField(5);
		JPanel an = newRow("An", AnTF, ".26", "Bn", BnTF, ".74");
		
		densityPanel.add(subPanel);
		densityPanel.add(an);
		return densityPanel;
	}
	
	//----------
	private JPanel temperaturePanel() {
		//----
		JPanel temperaturePanel = new JPanel();
		temperaturePanel.setLayout( new BoxLayout( temperaturePanel, BoxLayout.Y_AXIS) );
		temperaturePanel.setBorder(new TitledBorder("Temperature"));
		
		T_0TF = new JTextField(5);
		dTemiTF = new JTextField(5);
		xtTF = new JTextField(5);
		JPanel subPanel = newRow("T_0", T_0TF, "8.", "dTemi", dTemiTF, "6.", 
											   "xt",   xtTF,   "3."         );

		AtTF = new JTextField(5);
		BtTF = new JTextField(5);
		JPanel at = newRow("At", AtTF, ".3", "Bt", BtTF, ".7");
		
		temperaturePanel.add(subPanel);
		temperaturePanel.add(at);
		return temperaturePanel;
	}
	
	//----------
	private JPanel flowPanel() {
		//----
		JPanel flowPanel = new JPanel();
		flowPanel.setLayout( new BoxLayout( flowPanel, BoxLayout.Y_AXIS) );
		flowPanel.setBorder(new TitledBorder("Parallel Flow"));
		
		u_0TF = new JTextField(5);
		duTF = new JTextField(5);
		xuTF = new JTextField(5);
		JPanel subPanel = newRow("u_0", u_0TF, ".5",  "du", duTF, "10.968965", 
											   "xu", xuTF,   "4."         );
		
		AuTF = new JTextField(5);
		BuTF = new JTextField(5);
		JPanel au = newRow("Au", AuTF, "0.", "Bu", BuTF, "1.");
				
		flowPanel.add(subPanel);
		flowPanel.add(au);
		return flowPanel;
	}
	
	//----------
	private JPanel newRow(String l1, JTextField tf1, String default1, 
						  String l2, JTextField tf2, String default2 ) {

		// The third label is passed as null, and that is what newRow checks to skip the third
		// group; tf3 and default3 are then never used.
		return newRow(l1,  tf1,  default1,
					  l2,  tf2,  default2,
				null, null, null);
	}

	//----------
	private JPanel newRow(String l1, JTextField tf1, String default1, 
						  String l2, JTextField tf2, String default2,
						  String l3, JTextField tf3, String default3) {
		JLabel lb1 = new JLabel(l1);
		// setText replaces whatever the field held, so the defaults passed here win over any text
		// the field was built with.
		tf1.setText(default1);
		
		JLabel lb2 = new JLabel(l2);
		tf2.setText(default2);
		
		JPanel subPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5) );
		subPanel.add(lb1);
		subPanel.add(tf1);
		
		// A three-space label acts as a spacer between groups, in addition to FlowLayout's 5-pixel
		// gap.
		subPanel.add(new JLabel("   "));
		
		subPanel.add(lb2);
		subPanel.add(tf2);
		
		// Only l3 decides whether the third group is added, so whenever l3 is given, tf3 must be
		// given too.
		if (l3 != null) {
			subPanel.add(new JLabel("   "));
			JLabel lb3 = new JLabel(l3);
			tf3.setText(default3);
			
			subPanel.add(lb3);
			subPanel.add(tf3);
		}
		
		return subPanel;
	}
	
	/**
	 * Sets the frame whose computeKappa and computeQProfile run on Enter; a later call replaces
	 * it.
	 */
	public void setProfileFrame(ProfileFrame profileFrame) {
		this.profileFrame = profileFrame;
	}
	//interface ----------
    public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent event) {}
    /**
     * Only the release of Enter is acted on, and other keys do nothing. For example, Enter in q1TF
     * calls computeQProfile alone, Enter in rwTF calls computeKappa alone, and Enter in
     * minorRadiusTF or innerSTF calls both.
     */
    public void keyReleased(KeyEvent e) {
    	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
    		// The source checks compare by identity against the exact field objects the builders
    		// stored.
    		if (e.getSource() == rcTF  ||  e.getSource() == rwTF)   profileFrame.computeKappa();
    		else if (e.getSource() == q0TF  ||  e.getSource() == q1TF  ||  e.getSource() == q2TF)
    									profileFrame.computeQProfile();
    		else {
    			// When both recomputations run, kappa is computed before the q profile.
    			profileFrame.computeKappa();
    			profileFrame.computeQProfile();
    		}
    	}
    }
}
