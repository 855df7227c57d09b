/*
 * Provides a Swing form that drives a Python data-preparation session through a command-line
 * panel: user choices are turned into Python statements and sent with `clpanel.enterText`, and
 * replies such as try numbers and available equilibria are read back with `clpanel.getNextTry`.
 * The buttons unlock in stages. Entering a shot lists the available EFITs and enables Setup; Setup
 * loads the shot data and enables Prepare; Prepare builds the run directory and namelist and
 * enables Run, Edit Namelist and the comment area. Several static fields (namelist mode, paths,
 * try, equilibrium choice, Zeff and boundary codes) hold the selections between these steps and
 * are shared by every instance. Focusing the shot field clears the staged state through `reset`.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sv.cppgservlet.CPPGRequest;

/**
 * One object listens to its own widgets: button and Enter actions come in through
 * `actionPerformed`, combo boxes through `itemStateChanged`, the equilibrium radio buttons through
 * `stateChanged`, and text-field focus through `focusGained`.
 */
public class NumPyParameterPanel extends JPanel implements ActionListener, FocusListener, ChangeListener, ItemListener {

	public JTextField shotTF, tokTF, timeTF, startTF, stopTF, eqSourceTF, edgeNDTF, directoryTF, 
	              deltaTimeTF, stryTF, ttryTF, efit1TF, efit2TF, zeffTF;
	public JTextArea commentArea;
	private JDesktopPane parent;
	private JComboBox templateCB, nameListCB, zeffCB, bdCB;
	private JRadioButton[] eqSourceB;
	private ButtonGroup eqBG;
	private String pshrS, userS;
	/**
	 * Slots 0 and 1 are namelist template names passed as `template=`; slot 2 starts blank and is
	 * replaced by `saveFile` with the edited namelist file name, which switches the panel to
	 * `nmlPath=` mode.
	 */
	private String[] nmlTList = {"  InOut  ", " Outside  ", "         "};
	/**
	 * These statics are class-wide, so a second panel would share and overwrite the namelist mode,
	 * paths, try, equilibrium and parameter choices of the first.
	 */
	private static boolean nmlTemplate = true;
	private static String nmlPath;
	private String[] efitList = {"EFIT01","EFIT02"};                               // combo box string list
	private String[] zeffList = {"CarbonDensity","Flat"};                               // combo box string list
	/**
	 * Codes sent to `ms.ZeffBdry`. `zeffCB` index 0 gives 8 and index 1 gives 1; `bdCB` index 0
	 * gives 1 and index 1 gives 0.
	 */
	private static int nzefmod = 8, nlmdif = 1;
	/**
	 * `eqTS` holds the chosen equilibrium name, or "None" after `reset`. `tr_disk` holds the run
	 * directory relative to `${TR_DISK}`, and `tryS` holds the try last used by Prepare Data.
	 */
	private static String tr_disk, tryS, nmlTS, eqTS, bdTS;                                // template string
	public CLPanel clpanel;
    /**
     * Shared by `getEfit` and Setup Shot Data: whichever runs first prepends the Python imports
     * and creates `ms`, and both later send only their own statements.
     */
    private boolean firstTime = true;
    private JButton editNamelistB = new JButton("Edit Namelist"), 
                  setupB = new JButton("Setup Shot Data"),
                  prepareDataB = new JButton("Prepare Data"),
                 runTranspB = new JButton("Run TRANSP");
    private JRadioButton sliceB = new JRadioButton("Time Slice", true), dependentB = new JRadioButton("Time Dependent", false);
    private String servletS;
    private GraphFrame parentFrame;

    /**
     * The first Retrieve Dataset press sends the imports; later presses send only `data.read()`.
     */
    private boolean firstTimeData = true;
     /**
     * Create a NumPyParameterPanel
     */
	public NumPyParameterPanel(String device, JDesktopPane parent, String pshrS, String userS, String servlet) {
		super(); 
		this.parent = parent;
		this.pshrS = pshrS;
		this.userS = userS;
		servletS = new String(servlet);
        //  Setup Shot data part
		JPanel shotP = topPanel();
		JPanel timeP = timePanel();
		JPanel eqP = eqPanel();
		JPanel parameterP = paramPanel();
		JPanel commentP = commentPanel();
		// `outputPanel` reads `tokTF`, so `topPanel` must run before it, or `tokTF` is still null.
		JPanel outputP = outputPanel();
		JPanel readP = readPanel();
		JPanel writeP = writePanel();
		// Panels are stacked top to bottom in this order, which differs from the order they were
		// built.
		JPanel panelP = new JPanel();
        panelP.setLayout(new BoxLayout(panelP, BoxLayout.Y_AXIS));
		panelP.add(shotP);
		panelP.add(eqP);
		panelP.add(readP);
		panelP.add(timeP);
		panelP.add(parameterP);
		panelP.add(writeP);
		panelP.add(commentP);
		panelP.add(outputP);
		add(panelP);
	}

	public void setClPanel(CLPanel clpanel) { this.clpanel = clpanel; }
	public void setFrame(GraphFrame parent) { this.parentFrame = parent; }

    /**
     * Set up the Shot data panel
     */
    private JPanel topPanel() {
		JLabel deviceL = new JLabel(" Device"), shotL = new JLabel("Shot");
		tokTF = new JTextField("NSTX",4);
		tokTF.setEnabled(true);
		shotTF = new JTextField("",6); 
		// Pressing Enter in the shot field fires "New Shot". Its focus listener makes
		// `focusGained` call `reset` whenever the user returns to this field.
		shotTF.setActionCommand("New Shot");
		shotTF.addActionListener (this);
		shotTF.addFocusListener(this);
		JLabel nameListL = new JLabel(" Namelist ");
		nameListCB = new JComboBox();
		nameListCB.addItem(nmlTList[0]);
		nameListCB.addItem(nmlTList[1]);
		nameListCB.addItem(nmlTList[2]);
		nameListCB.setEnabled(true);
		// The box is editable, so typed text can give a selected index of -1; `itemStateChanged`
		// then leaves `nmlTS` unchanged.
		nameListCB.setEditable(true);
		nameListCB.setSelectedIndex(0);
		// Set directly because `setSelectedIndex` above runs before the item listener is attached.
		nmlTS = nmlTList[0];
		nameListCB.addItemListener (this);
		JPanel nameListP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		nameListP.add(nameListL);
		nameListP.add(nameListCB);
		JPanel shotP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		shotP.add(deviceL); 
		shotP.add(tokTF);
		shotP.add(shotL); 
		shotP.add(shotTF);
		shotP.add(nameListP);
        shotP.setBorder(new TitledBorder("Shot"));
		return shotP;
	 }

    /**
     * Set up the time selection panel
     */
	private JPanel timePanel() {
		ButtonGroup timeBG = new ButtonGroup();
		timeBG.add(sliceB); timeBG.add(dependentB);
//		Time slice
		JLabel timeL = new JLabel("     TOI"), deltaTimeL = new JLabel(" delta"), tryL = new JLabel("Try");
		timeTF = new JTextField("",6); timeTF.addFocusListener(this);
        timeTF.setFocusTraversalKeysEnabled(false);
		deltaTimeTF = new JTextField("",6); deltaTimeTF.addFocusListener(this);
		// Read-only; `getTry` fills these from the Python reply, and Prepare Data reads whichever
		// one matches the selected time mode.
		stryTF = new JTextField("",3); stryTF.setEditable(false);
		JPanel sliceP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		sliceP.add(timeL); sliceP.add(timeTF); sliceP.add(deltaTimeL);sliceP.add(deltaTimeTF); sliceP.add(tryL); sliceP.add(stryTF);
//		Time dependent
		JLabel startL = new JLabel("     Start"), stopL = new JLabel("Stop"), ttryL = new JLabel("Try");
		startTF = new JTextField("",6); startTF.addFocusListener(this);
		stopTF = new JTextField("",6); stopTF.addFocusListener(this);
		ttryTF = new JTextField("",3); ttryTF.setEditable(false);
		JPanel dependentP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		dependentP.add(startL); dependentP.add(startTF); dependentP.add(stopL);dependentP.add(stopTF); dependentP.add(ttryL); dependentP.add(ttryTF);
		JPanel timeP = new JPanel ();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill  = GridBagConstraints.HORIZONTAL;
		timeP.setLayout(gridBag);
		timeP.setBorder(new TitledBorder("Time"));
		// Two rows, each pairing a mode radio button with its fields. Both radio buttons share
		// `timeBG`, so exactly one mode is selected, and Prepare Data branches on `sliceB`.
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gridBag.setConstraints(sliceB,gbc);
		timeP.add(sliceB);
		gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gridBag.setConstraints(sliceP,gbc);
		timeP.add(sliceP);
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gridBag.setConstraints(dependentB,gbc);
		timeP.add(dependentB);
		gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 3; gridBag.setConstraints(dependentP,gbc);
		timeP.add(dependentP);
		return timeP;
	}

    /**
     * Set up the equilibrium source panel
     */
	private JPanel eqPanel() {
		JButton buildB = new JButton("Retrieve Dataset"), 
                killB = new JButton("killall");
        buildB.addActionListener (this);
		buildB.setActionCommand("Retrieve Dataset");
		buildB.setEnabled(true);
		killB.addActionListener (this);
		killB.setActionCommand("killall");
		killB.setEnabled(true);
		JPanel eqP = new JPanel ();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		eqP.setLayout(gridBag);
		efit1TF = new JTextField(" ",1);
		efit2TF = new JTextField(" ",1);
		eqBG = new ButtonGroup();
		eqSourceB = new JRadioButton[efitList.length];
		// The buttons stay disabled until `getEfit` finds the matching equilibrium. The indices
		// line up with `efitList`, `efit1TF` and `efit2TF`.
		for(int i=0; i < 2; i++) {
		    eqSourceB[i] = new JRadioButton(efitList[i], false);
		    eqSourceB[i].addChangeListener(this);
		    eqBG.add(eqSourceB[i]);
            eqSourceB[i].setEnabled(false);
            eqSourceB[i].setRolloverEnabled(false);
		}
        // The narrow Y/N indicator fields take no extra space, while the radio buttons beside them
        // absorb it.
        gbc.weighty = 0.0; gbc.weightx = 0;
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gridBag.setConstraints(efit1TF,gbc);
		eqP.add(efit1TF);
        gbc.weighty = 1.0; gbc.weightx = 1.0;
		gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 9; gridBag.setConstraints(eqSourceB[0],gbc);
		eqP.add(eqSourceB[0]);
        gbc.weighty = 0.0; gbc.weightx = 0;
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gridBag.setConstraints(efit2TF,gbc);
		eqP.add(efit2TF);
        gbc.weighty = 1.0; gbc.weightx = 1.0;
		gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 9; gridBag.setConstraints(eqSourceB[1],gbc);
		eqP.add(eqSourceB[1]);
		eqP.setBorder(BorderFactory.createEmptyBorder());
		JLabel bdL = new JLabel("Boundary");
		bdCB = new JComboBox();
		// Index 0 sets `nlmdif` to 1 and index 1 sets it to 0 (see `itemStateChanged`).
		bdCB.addItem("Boundary Only"); 
		bdCB.addItem("Boundary + Internal");
		bdCB.setEnabled(true); 
		bdCB.setSelectedIndex(0); 
		bdCB.addItemListener(this);
		JPanel bdP = new JPanel ();
		bdP.setLayout(new BoxLayout(bdP, BoxLayout.Y_AXIS));
		bdP.add(bdCB);
		JPanel butP = new JPanel(new FlowLayout(FlowLayout.CENTER,30,5));
        butP.setBorder(new TitledBorder("Equilibrium"));
		butP.add(buildB);
		butP.add(killB);
		butP.add(eqP);
		butP.add(bdP);
		return butP;
	}

    /**
     * Set up the parameter definition panel
     */
    private JPanel paramPanel() {
		JLabel edgeNDL = new JLabel("Edge Neutral Density");
		edgeNDTF = new JTextField("5e11",6);
		edgeNDTF.setEnabled(true);
		JPanel edgeNDP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		edgeNDP.add(edgeNDL);
		edgeNDP.add(edgeNDTF);
//		Zeff Panel
		JLabel zeffL = new JLabel(" Zeff");
		zeffCB = new JComboBox();
		zeffCB.addItem(zeffList[0]);
		zeffCB.addItem(zeffList[1]);
		zeffCB.setEnabled(true);
		zeffCB.setSelectedIndex(0);
		zeffCB.addItemListener (this);
		JLabel zeffTL = new JLabel(" Constant Zeff");
		zeffTF = new JTextField("1.00",5);
		// Enabled only when the Flat Zeff mode is chosen, because only that mode passes `xzeffi`
		// in `getParams`.
		zeffTF.setEnabled(false);
		JPanel zeffP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		zeffP.add(zeffL);
		zeffP.add(zeffCB);
		zeffP.add(zeffTL);
		zeffP.add(zeffTF);
		JPanel parameterP = new JPanel();
        parameterP.setBorder(new TitledBorder("Parameters"));
		parameterP.add(edgeNDP);
		parameterP.add(zeffP);
		return parameterP;
	}

    /**
     * Set up the comment data panel
     */
	private JPanel commentPanel() {
		commentArea = new JTextArea(6, 30);
		// Enabled by Prepare Data; Run refuses to start while it is empty.
		commentArea.setEnabled(false);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		commentArea.addFocusListener(this);
		JScrollPane commentSP = new JScrollPane(commentArea);
		commentSP.setVerticalScrollBarPolicy(
                  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		commentSP.setPreferredSize(new Dimension(300, 50));
		commentSP.setBorder(new EtchedBorder());
		JPanel commentP = new JPanel();
        commentP.setLayout(new BoxLayout(commentP, BoxLayout.Y_AXIS));
        commentP.setBorder(new TitledBorder("Comments"));
		commentP.add(commentSP);
		return commentP;
	}
    /**
     * Set up the output panel
     */
	private JPanel outputPanel() {
		JLabel templateL = new JLabel("Graph Template");
		templateCB = new JComboBox();
		templateCB.addItem("1"); templateCB.addItem("2");
		// Disabled and has no listener, so its selection is never read here.
		templateCB.setEnabled(false);
		JPanel templateP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		templateP.add(templateL); templateP.add(templateCB);
//		Buttons
		runTranspB.addActionListener(this);
		runTranspB.setActionCommand("Run TRANSP");
		runTranspB.setEnabled(false);
		JButton exitB = new JButton("Exit Data Prep");
		exitB.addActionListener (this);
		exitB.setActionCommand("Exit Data Prep");
		JPanel buttonP = new JPanel();
		BoxLayout buttonsL = new BoxLayout(buttonP,BoxLayout.X_AXIS);
		buttonP.add(runTranspB); buttonP.add(exitB);
		JPanel directoryP = new JPanel();
		BoxLayout directoryL = new BoxLayout(directoryP,BoxLayout.X_AXIS);
		directoryP.add(new JLabel("Data Prep Directory:   ")); 
		directoryP.add(new JLabel("${TR_DISK}/")); 
		System.out.println( tokTF.getText() + "/  /      /   ");
		// Placeholder path shown until "New Shot" and Prepare Data fill in the real directory
		// parts.
		directoryTF = new JTextField(tokTF.getText() + "/  /      /   ",18);
		directoryTF.setEditable(false);
		directoryP.add(directoryTF); 
		JPanel outputP = new JPanel();
        outputP.setLayout(new BoxLayout(outputP,BoxLayout.Y_AXIS));
		outputP.setBorder(new TitledBorder("Output"));
		outputP.add(templateP); 
		outputP.add(directoryP);
		outputP.add(buttonP);
		return outputP;
	}

    /**
     * Set up the data read buttons panel
     */
	private JPanel readPanel() {
		// Enabled by `getEfit` once at least one EFIT is found.
		setupB.setEnabled(false);
		setupB.addActionListener (this);
		setupB.setActionCommand("Setup Shot Data");
        JPanel readP = new JPanel();
        BoxLayout buttonsL = new BoxLayout(readP,BoxLayout.X_AXIS);
        readP.add(setupB);
        readP.setLayout(buttonsL);
        readP.setBorder(BorderFactory.createEmptyBorder(20,5,15,5));
        return readP;
	}

    /**
     * Set up the data write buttons panel
     */
	private JPanel writePanel() {
		prepareDataB.addActionListener (this);
		prepareDataB.setActionCommand("Prepare Data");
		// Enabled by Setup Shot Data. `stateChanged` disables it again if the equilibrium choice
		// changes.
		prepareDataB.setEnabled(false);
		editNamelistB.setActionCommand("Edit Namelist");
		editNamelistB.addActionListener(this);
		editNamelistB.setEnabled(false);
        JPanel writeP = new JPanel();
        BoxLayout buttonsL = new BoxLayout(writeP, BoxLayout.X_AXIS);
        writeP.add(prepareDataB);
        writeP.add(editNamelistB);
        writeP.setLayout(buttonsL);
        writeP.setBorder(BorderFactory.createEmptyBorder(20,5,15,5));
        return writeP;
	}

    /**
     * Disposes the given frame seven seconds after start, so the wait does not block the Swing
     * event thread.
     */
    private class CloseThread extends Thread {

        GraphFrame g;

        CloseThread(GraphFrame g) {
            this.g = g;
        }

        public void run () {
            // Any interruption is ignored and the frame is disposed at once.
            try { sleep(7000); } catch(Exception e) {};
            g.dispose();
        }
    }

    /**
     * Implements methods to handle Events
     * @param evt      Event generated by Button
     */
	public void actionPerformed (ActionEvent evt) {
        String edge;
        String commands;
        edge = new String();
        // Sends `quit()` to the Python session, then lets `CloseThread` dispose the frame after a
        // delay.
        if(evt.getActionCommand().equals("Exit Data Prep")) {
            clpanel.enterText("quit()", false);
            new CloseThread(parentFrame).start();
            return;
         } else if(evt.getActionCommand().equals("New Shot")) {
            // For example, device NSTX and shot 1234 show "NSTX/  / 1234". `getEfit` then asks
            // Python which EFIT trees exist for the shot.
            directoryTF.setText(tokTF.getText() + "/  / " + shotTF.getText());
            getEfit();
         } else if(evt.getActionCommand().equals("Retrieve Dataset")) {
            // The first press loads the modules; each later press only re-reads.
            if(firstTimeData) {
              clpanel.enterText("import data; import numpy; import scipy; import netcdf; from scipy import *", false);
            } else {
              clpanel.enterText("data.read();", false);
            }
            firstTimeData = false;
            // short pause before reading the frame data
            try { Thread.sleep(200); } catch(Exception e) { }
            // Blocks the event thread for 200 ms, then sends the current frame's X/Y arrays and
            // name to the servlet as user `userS`.
            float[][] data = new float[2][];
            data[0] = ElVis.frameManager.getDataX();
            data[1] = ElVis.frameManager.getDataY();
            String name = ElVis.frameManager.getName(true);
            CPPGRequest request = new CPPGRequest(servletS);
            request.sendPython(userS, data, name);
        } else if(evt.getActionCommand().toLowerCase().equals("killall")) {
            // Runs a shell script through Python's `os.system`, then closes the frame like Exit.
            clpanel.enterText("import os; os.system(\"" + "/u/transp/pshr0016/killproc.sh" +  "\")", false);
            new CloseThread(parentFrame).start();
            return;
		} else if(evt.getActionCommand().equals("Run TRANSP")) {
		    String temp;
		    temp = commentArea.getText();
		    // A missing comment turns the area red and aborts. `focusGained` clears the red when
		    // the area is clicked again.
		    if(temp == null || temp.isEmpty()) {
		        commentArea.setBackground(Color.red);
		        return;
		    }
	        DataExchange comments = new DataExchange();
	        comments.addLine(commentArea.getText());
	        // For example, directory "NSTX/67/1234/345", shot 1234 and try "345" give
	        // "${TR_DISK}/NSTX/67/1234/345/1234345CC.TMP".
	        temp = "${TR_DISK}/" + directoryTF.getText()+ "/" + shotTF.getText() + tryS + "CC.TMP";
            CPPGRequest request = new CPPGRequest(servletS);
            System.out.println("Comment File = " + temp);
	        request.saveFile(temp, userS, comments);
	        // The start command is passed shot, try, directory and user, in that order, as one
	        // `os.system` shell string.
	        temp = "os.system(\"" + "tr_start_nstx " + shotTF.getText() + " " + tryS + " " + directoryTF.getText() + " " + userS +  "\")";
	        System.out.println(temp);
            clpanel.enterText(temp,false);
  		} else if(evt.getActionCommand().equals("Setup Shot Data")) {
  		    // On the first use this also creates `ms`; either way `get_next_try` is run so
  		    // `getTry` can read the new try numbers.
  		    if(firstTime) {
                commands = new String("from trload import *; import transp.prep.transpMasterPrep as transpMasterPrep; ms = transpMasterPrep.MasterPrep();");
                commands = commands.concat("import os;");
                firstTime = false;
                commands = commands.concat("os.system(\"" +  "get_next_try " + shotTF.getText() + " " + tokTF.getText()+ "\")");
  		    } else {
                commands = "os.system(\"" +  "get_next_try " + shotTF.getText() + " " + tokTF.getText()+ "\")";
  		    }
            clpanel.enterText(commands,true);
            getTry();
  			System.out.println("Efit = " + eqTS);
  			// If no radio-button change has set `eqTS`, fall back to whichever radio button is
  			// selected. If none is selected, the EFIT indicators turn red and setup stops.
  			if(eqTS.equals("None")) for(int i = 0; i < efitList.length; i++) {
  			    if(eqSourceB[i].isSelected()) 
                    eqTS = efitList[i];
  			}
  			if(eqTS.equals("None")) {
  			    efit1TF.setBackground(Color.red); efit2TF.setBackground(Color.red);
  			    return;
  			}
            if(nmlTemplate) 
                commands = "ms.setup(" + shotTF.getText() +", template=\""+ nmlTS + 
                        "\", scrunchTree=\"" + eqTS + "\"); ms.load(); ms.plotLoad()";
            else 
                commands = "ms.setup(" + shotTF.getText() +", nmlPath=\"" + nmlPath + 
                        "\", scrunchTree=\"" + eqTS + "\"); ms.load(); ms.plotLoad()";
            // In template mode `nmlTS` is sent as `template=`; after an edited namelist is chosen,
            // `nmlPath` is sent instead. Both use the chosen EFIT as `scrunchTree`.
            System.out.println(commands);
            clpanel.enterText(commands,false);
  			// Prepare Data is unlocked only after a successful setup command has been sent.
  			prepareDataB.setEnabled(true);
  		} else if(evt.getActionCommand().equals("Prepare Data")) {
  			// `edge` is empty, so this is just the `get_next_try` call; `getTry` then rebuilds
  			// `tr_disk` from scratch.
  			commands = edge.concat("os.system(\"" +  "get_next_try " + shotTF.getText() + " " + tokTF.getText() + "\")");
            clpanel.enterText(commands,true);
            // Because `tr_disk` is rebuilt here, appending "/" + try below does not pile up across
            // repeated presses.
            getTry();
            String tempS;
  			if(sliceB.isSelected()) {
  // Time Slice Mode
                tempS = new String(timeTF.getText());
                String deltaS = new String(deltaTimeTF.getText());
                // Both fields must be non-empty. Each empty one turns red and nothing is sent; the
                // text itself is not checked as a number.
                if(tempS == null || tempS.isEmpty() ||
                   deltaS == null || deltaS.isEmpty()) {
  			    	if(tempS == null || tempS.isEmpty()) timeTF.setBackground(Color.red);
  			    	if(deltaS == null || deltaS.isEmpty()) deltaTimeTF.setBackground(Color.red);
  			    	return;
  			    }
                tryS = stryTF.getText();
                // Continuing the `getTry` example, "NSTX/67/1234" becomes "NSTX/67/1234/345",
                // which is also shown as the directory.
                tr_disk = tr_disk.concat("/" + tryS);
		        directoryTF.setText(tr_disk);
                tempS = new String("\"" + tr_disk + "\""); 
                // For example, TOI 0.5 and delta 0.02 send `ms.build(0.5,0.02)` and
                // `ms.plotBuild(0.5)`, with the field text inserted as typed.
                commands = new String("ms.setDir(" + tempS + "); " + "ms.build(" + timeTF.getText() + "," + deltaTimeTF.getText() + "); ms.plotBuild(" + timeTF.getText() + "); ");
  			} else { // Time dependent mode
                tempS = new String(startTF.getText());
                String stopS = new String(stopTF.getText());
                if(tempS == null || tempS.isEmpty() ||
                   stopS == null || stopS.isEmpty()) {
  			    	if(tempS == null || tempS.isEmpty()) startTF.setBackground(Color.red);
  			    	if(stopS == null || stopS.isEmpty()) stopTF.setBackground(Color.red);
  			    	return;
  			    }
                tryS = ttryTF.getText();
                tr_disk = tr_disk.concat("/" + tryS);
		        directoryTF.setText(tr_disk);
                tempS = new String("\"" + tr_disk + "\""); 
                // Time-dependent mode uses the other try field and passes the range as
                // `tmin`/`tmax`.
                commands = new String("ms.setDir(" + tempS + "); " + "ms.build(tmin=" + startTF.getText() + ",tmax=" + stopTF.getText() + "); ms.plotBuild();");
  			}
            // The edge-density and Zeff settings follow the build, and the namelist is written
            // under the chosen try.
            commands = commands.concat(getParams()).concat("; ms.writeNamelist(\"" + tryS + "\")");
            System.out.println(commands);
			clpanel.enterText(commands,false);
            // Run, Edit Namelist and the comment area unlock only after a namelist has been
            // written.
            runTranspB.setEnabled(true);
		    commentArea.setEnabled(true);
            editNamelistB.setEnabled(true);
  		} else if(evt.getActionCommand().equals("Plot Loaded Time Data")) {
			// Replots loaded data at the TOI typed in `timeTF`.
			commands = new String("ms.plotLoad(" + timeTF.getText() +")");
            System.out.println(commands);
			clpanel.enterText(commands, false);
 		} else if(evt.getActionCommand().equals("Edit Namelist")) {
  		    CPPGRequest request = new CPPGRequest(servletS);
		    // The namelist path uses the same directory, shot and try pattern as the comment file,
		    // with the "TR.DAT" suffix.
		    String file = "${TR_DISK}/" + directoryTF.getText()+ "/" + shotTF.getText() + tryS + "TR.DAT";
            System.out.println("Edit Namelist: " + file);
            DataExchange dataExchange = request.getFile(file);
		    String tempS = directoryTF.getText()+ "/" + shotTF.getText() + tryS + "TR.DAT";
		    String tempS1 = "${TR_DISK}/" + tempS;
            // The editor gets the fetched contents, the full path, the open request, the user and
            // this panel, and is shown as an internal frame of the desktop.
            FileEditor pf = new FileEditor(dataExchange, file, 
                    tempS1, request, userS, this);
            parent.add(pf);
            pf.setVisible(true);
            pf.show();
            pf.moveToFront();
 		}
	}

    /**
     * Reload the edited namelist and select it as the namelist source
     */
	public void saveFile() { 
	    System.out.println(">>> TranspParameterPanel.saveFile");
        // Has Python reload the namelist from the current directory, then puts its file name into
        // slot 2 of the namelist box.
        String tempS = shotTF.getText() + tryS + "TR.DAT";
        String temp = directoryTF.getText() + "/" + tempS;
        String commands = "ms.nprep.setup(" + shotTF.getText() + ", file=\"" + temp + "\"); ms.nprep.load()";
        clpanel.enterText(commands, true);
        // Removing and selecting slot 2 fires `itemStateChanged`, which sets `nmlTS` to the file
        // name and `nmlTemplate` to false. `nmlPath` must be built after that so it uses the new
        // name.
        nameListCB.removeItemAt(2);
        nameListCB.insertItemAt(tempS, 2);
        nameListCB.setSelectedIndex(2);
		nmlPath = "${TR_DISK}/" + directoryTF.getText() + "/" + nmlTS;
        System.out.println("saveFile: " + nameListCB.getSelectedItem());
        System.out.println("nmlPath =" + nmlPath);
    }

    /**
     * Get the next try numbers from python through the command line panel
     */
	private void getTry() {
        String nextTry = new String();
        // Expects a reply of at least 10 characters. Characters 0–2 fill the time-dependent try,
        // 4–6 fill the slice try, and 8–9 form the middle of `tr_disk`. For example, "012 345 67"
        // with shot 1234 gives "012", "345" and "NSTX/67/1234".
        nextTry = clpanel.getNextTry("Next-Run-Id-Trys:",10);
        String ttry = nextTry.substring(0,3);
        ttryTF.setText(ttry);
        String stry = nextTry.substring(4,7);
        stryTF.setText(stry);
        tr_disk = "NSTX/" + nextTry.substring(8,10) + "/" + shotTF.getText();
        System.out.println("nextTry = " + stry + " " + ttry);
		return;
	}

    /**
     * Get the EFIT information from python through the command line panel
     */
	private void getEfit() {
        String commands;
        String tempS = new String();
        String tempS1 = new String();
        String efitString = new String();
        // Sets up `ms` with the current namelist source and asks it to list the EFITs for the
        // shot.
        if(firstTime) {
            commands = new String("from trload import *; import transp.prep.transpMasterPrep as transpMasterPrep; ms = transpMasterPrep.MasterPrep();");
            commands = commands.concat("import os;");
            if(nmlTemplate)
                commands = commands.concat("ms.setup(" + shotTF.getText() +", template=\"" + nmlTS + "\"); ms.list_efit(" + shotTF.getText() + ")");
            else
                commands = commands.concat("ms.setup(" + shotTF.getText() +", nmlPath=\"" + nmlPath + "\"); ms.list_efit(" + shotTF.getText() + ")");
            firstTime = false;
        } else  {
            if(nmlTemplate)
                commands = "ms.setup(" + shotTF.getText() +", template=\"" + nmlTS + "\"); ms.list_efit(" + shotTF.getText() + ")";
            else
                commands = "ms.setup(" + shotTF.getText() +", nmlPath=\"" + nmlPath + "\"); ms.list_efit(" + shotTF.getText() + ")";
        }
        System.out.println( commands );
		clpanel.enterText(commands, true);
        // The expected reply is 13 characters: "EFIT01" in characters 0–5 and "EFIT02" in 7–12
        // when present. Any other length leaves the indicators and buttons unchanged.
        efitString = clpanel.getNextTry("EFIT-LIST:",13);
        System.out.println("efitString = " + efitString + " " + efitString.length());
        if(efitString.length() == 13) {
        	tempS = efitString.substring(0,6);
        	tempS1 = efitString.substring(7,13);
    		if(tempS.equals("EFIT01")) {
                efit1TF.setText("Y"); efit1TF.setBackground(Color.green);
                eqSourceB[0].setEnabled(true);
                setupB.setEnabled(true);
    		}
    		else {
                efit1TF.setText("N"); efit1TF.setBackground(Color.red);
                eqSourceB[0].setEnabled(false);
                setupB.setEnabled(false);
            }
    		int default_efit;
    		// This check runs after the EFIT01 check, so finding EFIT02 re-enables Setup even when
    		// EFIT01 is missing. A missing EFIT02 leaves the earlier Setup state as it was.
    		if(tempS1.equals("EFIT02")) {
                efit2TF.setText("Y"); efit2TF.setBackground(Color.green);
                eqSourceB[1].setEnabled(true);
                setupB.setEnabled(true);
        		default_efit = 1;
    		}
    		else {
                efit2TF.setText("N"); efit2TF.setBackground(Color.red);
                eqSourceB[1].setEnabled(false);
        		default_efit = 0;
    		}
    		// EFIT02 is the default when available. Selecting the button fires `stateChanged`,
    		// which updates `eqTS`.
    		eqSourceB[default_efit].setSelected(true);
        } else {
        	efitString = "             "; 
        	System.out.println("no efitString");
        	}
        System.out.println("Efit: " + tempS + " " + tempS1);
        return;
	}

    /**
     * Returns the panel to the state before a shot is chosen: indicators blank, equilibrium
     * unchosen, try fields cleared, and every staged button locked again.
     */
    private void reset() {
        directoryTF.setText(tokTF.getText() + "/  /      ");
        efit1TF.setText(" "); efit2TF.setText(" ");
        efit1TF.setBackground(Color.white); efit2TF.setBackground(Color.white);
        eqSourceB[0].setEnabled(false);
        eqSourceB[1].setEnabled(false);
        // "None" makes Setup Shot Data fall back to the selected radio button.
        eqTS = "None";
        setupB.setEnabled(false);
        prepareDataB.setEnabled(false);
        runTranspB.setEnabled(false);
        setupB.setEnabled(false);
        editNamelistB.setEnabled(false);
        stryTF.setText("   "); ttryTF.setText("   ");
    }

    /**
     * Implements methods to handle Focus Events
     */
	public void focusLost(FocusEvent e) { }

    /**
     * Implements methods to handle Focus Events
     */
	public void focusGained(FocusEvent e) {
	    // Entering a field that validation marked red turns it white again.
	    if(e.getSource().equals(timeTF)) {
	   	    this.timeTF.setBackground(Color.white);
	    } else if(e.getSource() == deltaTimeTF) {
	   	    this.deltaTimeTF.setBackground(Color.white);
	    } else if(e.getSource() == startTF) {
	   	    this.startTF.setBackground(Color.white);
	    } else if(e.getSource() == stopTF) {
	   	    this.stopTF.setBackground(Color.white);
	    } else if(e.getSource() == commentArea) {
	   	    this.commentArea.setBackground(Color.white);
	    } else if(e.getSource().equals(shotTF) && e.getCause() != FocusEvent.Cause.ACTIVATION) {
            reset();
        }
	}

	/**
	 * The handler reacts to both the deselect and the select event and always reads the current
	 * selection, so a change ends up in the newly selected state.
	 */
	public void itemStateChanged(ItemEvent e) {
     	int action;
		if(e.getSource().equals(nameListCB)) {       // Namelist selection
    		action = nameListCB.getSelectedIndex();
	    	// Slots 0–1 mean template mode and slot 2 means namelist-path mode. A typed, unlisted
	    	// entry gives index -1 and is only printed.
	    	if(action >= 0 && action <= 2) {
				nmlTS = (String)nameListCB.getSelectedItem();
				if(action == 2) nmlTemplate = false;
				else			nmlTemplate = true;
   				System.out.println(" itemStateChanged: nmlTS = " + nmlTS + " " + action);
	    	} else {
    			System.out.println(" itemStateChanged: nameListCB index = " + action);
    		}
		} else if(e.getSource().equals(zeffCB)) {       // Zeff selection
    		action = zeffCB.getSelectedIndex();
	    	// Index 0 sends code 8 with no constant. Index 1 sends code 1 and enables the constant
	    	// Zeff field.
	    	if(action == 0) {
	    		nzefmod = 8; zeffTF.setEnabled(false);
	    	} else if(action == 1) {
	    		nzefmod = 1; zeffTF.setEnabled(true);
	    	}
    		System.out.println("Zeff selection =" + action + ":" + nzefmod);
		} else if(e.getSource().equals(bdCB)) {       // Boundary selection
    		action = bdCB.getSelectedIndex();
	    	// This value is sent as the second argument of `ms.ZeffBdry`.
	    	if (action == 0)		nlmdif =1;
	    	else if (action == 1)	nlmdif =0;
    		System.out.println("Bdry selection =" + action + " : " + nlmdif);
		}
	}

	/**
	 * On selection, records the matching EFIT name in `eqTS`. Changing it from the previous value
	 * locks Prepare Data until Setup is run again.
	 */
	public void stateChanged(ChangeEvent e) {
        JRadioButton button2;
        button2 = (JRadioButton) e.getSource();
        if(button2.isSelected()) {
        	for(int i = 0; i < efitList.length; i++) {
				if(eqSourceB[i] == button2) {
					if(!eqTS.equals(efitList[i])) {
						prepareDataB.setEnabled(false);				
					} 
					eqTS = efitList[i];
					return;
				}
			}
		}
	}

    /**
     * For example, edge "5e11", Flat Zeff, Boundary Only and constant "1.00" give
     * `ms.nprep.__setitem__("DN0OUT",5e11); ms.ZeffBdry(1, 1, xzeffi=1.00)`. Any code other than 1
     * or 8 adds no Zeff call.
     */
    private String getParams() {
        String commands = "ms.nprep.__setitem__(\"DN0OUT\","  + edgeNDTF.getText() + ")";
        switch(nzefmod) {
        case(1):
            commands = commands.concat("; ms.ZeffBdry(" + nzefmod + ", " + nlmdif + ", xzeffi=" + zeffTF.getText() + ")");
        	break;
        case(8):
            commands = commands.concat("; ms.ZeffBdry(" + nzefmod + ", " + nlmdif + ")");
        	break;
        default:
    	}
        System.out.println("getParams = " + commands);
        return commands;
    }	
}
