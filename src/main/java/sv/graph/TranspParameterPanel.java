/*
 * Collects the settings for one analysis run of a shot and turns button presses into Python
 * command strings that are sent to a CLPanel console, which this panel must have set before any
 * event arrives. Entering a shot or pressing Check Efit runs getEfit, which lists the available
 * equilibria and enables Setup. Setup loads the shot data and enables Prepare Data. Prepare Data
 * builds and writes the namelist and enables Run, Edit Namelist and the comment area. Run saves
 * the comment file through CPPGRequest and starts the run. The try id, disk path, namelist choice
 * and Zeff and boundary modes are static fields, so every instance of this panel shares them, and
 * firstTime makes sure the Python import prefix is sent only once.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sv.cppgservlet.CPPGRequest;

/**
 * The panel registers itself as the listener on its own components, so every event arrives at
 * actionPerformed, focusGained, itemStateChanged or stateChanged, which dispatch on the action
 * command or on the event source.
 */
public class TranspParameterPanel extends JPanel
   implements ActionListener, 
   FocusListener, ChangeListener,
   ItemListener  {
   /**
    * These public fields are read as plain text and put straight into the command strings, without
    * quotes, so a shot or time typed here goes into the Python call exactly as typed.
    */
   public JTextField shotTF, tokTF, timeTF;
   public JTextField startTF, stopTF;
   public JTextField eqSourceTF; 
   public JTextField edgeNDTF; 
   public JTextField directoryTF, deltaTimeTF, stryTF, ttryTF;
   public JTextField efit1TF, efit2TF; 
   public JTextField zeffTF;
   public JTextArea commentArea;
   private JDesktopPane parent;
   private JComboBox templateCB, nameListCB;
   private JComboBox zeffCB, bdCB;
   private JRadioButton eqSourceB[];
   private ButtonGroup eqBG;
   private String pshrS, userS;
   /**
    * Indexes 0 and 1 are template names passed as template=; index 2 is a blank slot that saveFile
    * replaces with the edited namelist's file name, and selecting index 2 switches the setup
    * commands to nmlPath. The padding spaces are kept in nmlTS.
    */
   private String nmlTList[] = {"  InOut  "," Outside  ","         "};
   /**
    * These fields are static, so the namelist mode, path and model settings are shared by all
    * instances of this panel.
    */
   private static boolean nmlTemplate = true;
   private static String nmlPath; 
   private String[] efitList = {"EFIT01","EFIT02"};
   private String[] zeffList = {"CarbonDensity","Flat"};
   /**
    * Set by the Zeff combo: 8 for CarbonDensity, 1 for Flat; getParams switches on this value.
    */
   private static int nzefmod = 8;
   /**
    * Set by the boundary combo: 1 for "Boundary Only", 0 for "Boundary + Internal".
    */
   private static int nlmdif = 1;
   /**
    * getTry rebuilds this as device prefix, two reply characters and shot, and Prepare Data then
    * appends "/" plus the try id.
    */
   private static String tr_disk;
   private static String tryS; 
   /**
    * nmlTS holds the selected namelist text; eqTS holds the chosen equilibrium name, or "None"
    * after reset.
    */
   private static String nmlTS, eqTS, bdTS;
   public CLPanel clpanel;
   /**
    * Stays true until the first getEfit or Setup call; whichever runs first sends the import and
    * MasterPrep creation prefix, and both skip it after that.
    */
   private boolean firstTime = true;
   /**
    * The buttons are created when the field is initialized so that the panel builders, reset and
    * getEfit can enable and disable them in sequence: Setup, then Prepare Data, then Run and Edit
    * Namelist.
    */
   private JButton editNamelistB = new JButton("Edit Namelist"); 
   private JButton setupB = new JButton("Setup Shot Data");
   private JButton prepareDataB = new JButton("Prepare Data"); 
   private JButton runTranspB = new JButton("Run TRANSP");
   /**
    * The two buttons are grouped in timePanel; when sliceB is selected, Prepare Data takes the
    * single-time branch, otherwise the start/stop range branch.
    */
   private JRadioButton sliceB = new JRadioButton("Time Slice",true);  
   private JRadioButton dependentB = new JRadioButton("Time Dependent",false);

   private String servletS;

   private GraphFrame parentFrame;

   /**
    * Builds the sub-panels first and only then stacks them. outputPanel must run after topPanel
    * because it reads tokTF's text for the initial directory field.
    */
   public TranspParameterPanel(String shotString,
                       JDesktopPane parent,
                       String pshrS,
                       String userS, 
                       String servletName)  {
           
        this.parent = parent;
        this.pshrS = pshrS;
        this.userS = userS; 
        // Every CPPGRequest that actionPerformed creates uses this servlet name.
        servletS = new String (servletName); 

        JPanel top = topPanel();
        JPanel trange = timePanel();
        JPanel eq  = eqPanel();
        JPanel params = paramPanel();
        JPanel comment = commentPanel();
        JPanel out = outputPanel();
        JPanel read = readPanel();
        JPanel write = writePanel();
        // The display order (shot, equilibrium, Setup button, time, parameters, Prepare/Edit
        // buttons, comments, output) differs from the order in which the panels were built.
        JPanel rw = new JPanel();
        rw.setLayout(new BoxLayout(rw,BoxLayout.Y_AXIS));   
        rw.add(top);
        rw.add(eq); 
        rw.add(read); 
        rw.add(trange); 
        rw.add(params); 
        rw.add(write); 
        rw.add(comment); 
        rw.add(out);
        add(rw);
   }

   /**
    * Every command path (actionPerformed, getEfit, getTry, saveFile) dereferences clpanel, so this
    * must be called before the user can interact with the panel.
    */
   public void setClPanel(CLPanel cl)  {
          clpanel = cl;
   }
   
   /**
    * Used only by the Exit Data Prep action, which passes the frame to CloseThread.
    */
   public void setFrame(GraphFrame gFrame)  {
          parentFrame = gFrame;
   }

   /**
    * The device field is fixed and disabled. The shot field fires "New Shot" on Enter, and it
    * listens for focus so that focusing it resets the state that depends on the shot.
    */
   private JPanel topPanel()  {
        JLabel tokeL = new JLabel(" Device");
        tokTF = new JTextField("NSTX",4);
        tokTF.setEnabled(false);
        JLabel idL = new JLabel("Shot");
        shotTF = new JTextField("",6);
        shotTF.setActionCommand("New Shot");
        shotTF.addActionListener(this);
        shotTF.addFocusListener(this);
        JLabel nameListL = new JLabel(" Namelist ");
        nameListCB = new JComboBox(); 
        nameListCB.addItem(nmlTList[0]);
        nameListCB.addItem(nmlTList[1]);
        nameListCB.addItem(nmlTList[2]);
        nameListCB.setEnabled(true);
        nameListCB.setEditable(true);
        // The index is selected before the item listener is added, so no item event fires here;
        // nmlTS is set directly to match the selection.
        nameListCB.setSelectedIndex(0);
        nmlTS = nmlTList[0]; 
        nameListCB.addItemListener(this);
        JPanel nmlList = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        nmlList.add(nameListL);
        nmlList.add(nameListCB);
        JPanel shot = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        shot.add(tokeL);
        shot.add(tokTF);
        shot.add(idL);
        shot.add(shotTF);
        shot.add(nmlList);
        shot.setBorder(new TitledBorder("Shot"));
        return shot;
   }

   /**
    * Two grid rows: the single-time row holds the time of interest, the delta and a read-only try
    * field; the time-dependent row holds start, stop and a read-only try field. getTry fills both
    * try fields.
    */
   private JPanel timePanel()  {                  

        ButtonGroup trangeBG = new ButtonGroup(); 
        trangeBG.add(sliceB);
        trangeBG.add(dependentB);

        JLabel timeL = new JLabel("     TOI");
        timeTF = new JTextField("",6);
        timeTF.addFocusListener(this);
        // With traversal keys disabled, Tab is delivered to timeTF as a key event and does not
        // move focus.
        timeTF.setFocusTraversalKeysEnabled(false);
        JLabel deltaL = new JLabel(" delta");
        deltaTimeTF = new JTextField("",6);
        deltaTimeTF.addFocusListener(this);
        JLabel tryL = new JLabel("Try");
        stryTF = new JTextField("",3);
        stryTF.setEditable(false);
        JPanel trangeS = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        trangeS.add(timeL); 
        trangeS.add(timeTF); 
        trangeS.add(deltaL); 
        trangeS.add(deltaTimeTF); 
        trangeS.add(tryL); 
        trangeS.add(stryTF); 

        JLabel startL = new JLabel("     Start");
        startTF = new JTextField("",6);
        startTF.addFocusListener(this);
        JLabel stopL = new JLabel("Stop");
        stopTF = new JTextField("",6);
        stopTF.addFocusListener(this);
        JLabel ttryL = new JLabel("Try");
        ttryTF = new JTextField("",3);
        ttryTF.setEditable(false);
        JPanel trangeD = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        trangeD.add(startL); 
        trangeD.add(startTF); 
        trangeD.add(stopL); 
        trangeD.add(stopTF); 
        trangeD.add(ttryL); 
        trangeD.add(ttryTF); 
 
        JPanel trange = new JPanel();  
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        trange.setLayout(gb);
        trange.setBorder(new TitledBorder("Time"));
        c.gridx = 0; c.gridy = 0;
        c.gridwidth = 1;
        gb.setConstraints(sliceB,c);
        trange.add(sliceB); 
        c.gridx = 1; c.gridy = 0;
        c.gridwidth = 1;
        gb.setConstraints(trangeS,c);
        trange.add(trangeS); 

        c.gridx = 0; c.gridy = 1;
        c.gridwidth = 1;
        gb.setConstraints(dependentB,c);
        trange.add(dependentB); 
        c.gridx = 1; c.gridy = 1;
        c.gridwidth = 3;
        gb.setConstraints(trangeD,c);
        trange.add(trangeD); 

        return trange; 
   }

   /**
    * Check Efit, two indicator fields paired with radio buttons, and the boundary combo. The radio
    * buttons start disabled, and getEfit enables only those whose equilibrium was reported.
    */
   private JPanel eqPanel()  {  

       JButton ceB = new JButton("Check Efit");
       ceB.addActionListener(this);
       ceB.setActionCommand("Check Efit");
       ceB.setEnabled(true);
       JPanel eqSPanel = new JPanel();
       GridBagLayout eqSLayout = new GridBagLayout();
       GridBagConstraints c = new GridBagConstraints();
       eqSPanel.setLayout(eqSLayout);
       efit1TF = new JTextField(" ",1);
       efit2TF = new JTextField(" ",1);

       int i;
       eqBG = new ButtonGroup();  
       eqSourceB = new JRadioButton[efitList.length];  
       // The bound of 2 matches the two entries of efitList. Each button's change listener feeds
       // stateChanged, which sets eqTS.
       for (i=0; i<2; i++) {
           eqSourceB[i] = new JRadioButton(efitList[i],false);
           eqSourceB[i].addChangeListener(this);
           eqBG.add(eqSourceB[i]);
           eqSourceB[i].setEnabled(false);
           eqSourceB[i].setRolloverEnabled(false);
       }
       c.weightx=0;
       c.weighty=0;
       c.gridx=0; c.gridy=0; c.gridwidth=1;
       eqSPanel.add(efit1TF,c);
       c.weighty=1;
       c.weightx=1;
       c.gridx=1; c.gridy=0; c.gridwidth=9;
       eqSPanel.add(eqSourceB[0],c);

       c.weightx=0;
       c.weighty=0;
       c.gridx=0; c.gridy=1; c.gridwidth=1;
       eqSPanel.add(efit2TF,c);
       c.weighty=1;
       c.weightx=1;
       c.gridx=1; c.gridy=1; c.gridwidth=9;
       eqSPanel.add(eqSourceB[1],c);
       eqSPanel.setBorder(BorderFactory.createEmptyBorder());

       // itemStateChanged maps the selected index to nlmdif: 0 gives 1 and 1 gives 0.
       JLabel bdL = new JLabel("Boundary");
       bdCB = new JComboBox();
       bdCB.addItem("Boundary Only");    
       bdCB.addItem("Boundary + Internal");
       bdCB.setEnabled(true);
       bdCB.setSelectedIndex(0);
       bdCB.addItemListener(this);
       JPanel bdSPanel = new JPanel();
       bdSPanel.setLayout(new BoxLayout(bdSPanel,BoxLayout.Y_AXIS));
       bdSPanel.add(bdCB);
       JPanel eqPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,30,5));
       eqPanel.setBorder(new TitledBorder("Equilibrium"));
       eqPanel.add(ceB);
       eqPanel.add(eqSPanel);
       eqPanel.add(bdSPanel);
       return eqPanel;
   }  

   private JPanel paramPanel()  {                  
        JLabel edgeNDL =
                new JLabel("Edge Neutral Density");
        // This text is inserted unquoted as the DN0OUT value in getParams.
        edgeNDTF = new JTextField("5e11",6);
        edgeNDTF.setEnabled(true);
        JPanel edgeNDS = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        edgeNDS.add(edgeNDL);
        edgeNDS.add(edgeNDTF);
        JLabel zeffL = new JLabel(" Zeff");
        zeffCB = new JComboBox(); 
        zeffCB.addItem(zeffList[0]);   
        zeffCB.addItem(zeffList[1]);
        zeffCB.setEnabled(true);
        zeffCB.setSelectedIndex(0);
        zeffCB.addItemListener(this);
        JLabel czeffL = new JLabel(" Constant Zeff");
        // Enabled only while Flat is selected, and getParams reads it only in the nzefmod 1 case.
        zeffTF = new JTextField("1.00",5);
        zeffTF.setEnabled(false);
        JPanel zeffS = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        zeffS.add(zeffL);
        zeffS.add(zeffCB);
        zeffS.add(czeffL);
        zeffS.add(zeffTF);
        JPanel paramsS = new JPanel();  
        paramsS.setBorder(new TitledBorder("Parameters"));
        paramsS.add(edgeNDS);
        paramsS.add(zeffS);

        return paramsS;
   }   

   private JPanel commentPanel()  {                  
        // Disabled until Prepare Data succeeds. Run refuses an empty comment, and focusGained
        // clears the red background that refusal sets.
        commentArea = new JTextArea(6, 30);
        commentArea.setEnabled(false);
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);
        commentArea.addFocusListener(this);
        JScrollPane scrollPane = new JScrollPane(commentArea);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize (new Dimension(300,50));
        scrollPane.setBorder(new EtchedBorder());
        JPanel commentS = new JPanel();
        commentS.setLayout(new BoxLayout(commentS,BoxLayout.Y_AXIS));
        commentS.setBorder(new TitledBorder("Comments"));
        commentS.add(scrollPane);
        return commentS;
   }  

   private JPanel outputPanel()  {                  
        final JLabel templateL = new JLabel("Graph Template");
        templateCB = new JComboBox();
        templateCB.addItem("1");   
        templateCB.addItem("2");
        templateCB.setEnabled(false);
        JPanel templateS = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        templateS.add(templateL);
        templateS.add(templateCB);  

        runTranspB.addActionListener(this);
        runTranspB.setActionCommand("Run TRANSP");
        // Run stays disabled until Prepare Data has completed.
        runTranspB.setEnabled(false);
        final JButton exitDataPrepB = new JButton("Exit Data Prep");
        exitDataPrepB.addActionListener(this);
        exitDataPrepB.setActionCommand("Exit Data Prep");
        JPanel buttonPanel = new JPanel();
        new BoxLayout(buttonPanel,BoxLayout.X_AXIS);
        buttonPanel.add(runTranspB);
        buttonPanel.add(exitDataPrepB);

        JPanel dirSPanel = new JPanel(); 
        new BoxLayout(dirSPanel,BoxLayout.X_AXIS);
        dirSPanel.add(new JLabel("Data Prep Directory:   "));
        JLabel trdiskL = new JLabel("${TR_DISK}/");
        dirSPanel.add(trdiskL);
        System.out.println(tokTF.getText()+"/  /      "+"/   ");
        // Placeholder of device, slashes and spaces; New Shot replaces it with device and shot,
        // and Prepare Data replaces it with tr_disk.
        directoryTF = new JTextField(tokTF.getText()+"/  /      "+"/   ",18);
        directoryTF.setEditable(false);
        dirSPanel.add(directoryTF);

        JPanel outputMain = new JPanel();  
        outputMain.setLayout(new BoxLayout(outputMain,BoxLayout.Y_AXIS));
        outputMain.setBorder(new TitledBorder("Output"));
        outputMain.add(templateS);
        outputMain.add(dirSPanel);
        outputMain.add(buttonPanel);
        return outputMain;
   }   

   private JPanel readPanel() {
        // Setup stays disabled until getEfit reports at least one equilibrium.
        setupB.setEnabled(false);
        setupB.addActionListener(this);
        setupB.setActionCommand("Setup Shot Data");
        JPanel readPanel = new JPanel();
        BoxLayout bl = new BoxLayout(readPanel,BoxLayout.X_AXIS);
        readPanel.add(setupB);
        // The BoxLayout was bound to readPanel when it was constructed, so setting it after the
        // add still lays out setupB.
        readPanel.setLayout(bl);
        readPanel.setBorder(BorderFactory.createEmptyBorder(20,5,15,5));
        return readPanel;
   }

   private JPanel writePanel() {
        prepareDataB.addActionListener(this);
        prepareDataB.setActionCommand("Prepare Data");
        prepareDataB.setEnabled(false);
        editNamelistB.setActionCommand("Edit Namelist");
        editNamelistB.addActionListener(this);
        editNamelistB.setEnabled(false);
        JPanel writePanel = new JPanel();
        BoxLayout bl = new BoxLayout(writePanel,BoxLayout.X_AXIS);
        writePanel.add(prepareDataB);
        writePanel.add(editNamelistB);
        writePanel.setLayout(bl);
        writePanel.setBorder(BorderFactory.createEmptyBorder(20,5,15,5));
        return writePanel;
   }

   /**
    * Sleeps 7000 ms on its own thread, so the Swing event thread is not blocked, then disposes the
    * frame it was given.
    */
   private class CloseThread extends Thread  {
           GraphFrame g;
           CloseThread (GraphFrame gFrame) {
              g = gFrame;
           }
           public void run() {
                 try { sleep(7000); } catch(Exception e) {}
                 g.dispose();
           }
   }

   /**
    * Dispatches on the action command string. inputS starts empty and is only used as a concat
    * base.
    */
   public void actionPerformed(ActionEvent evt)  {
        String inputS = new String();

        if (evt.getActionCommand().equals("Exit Data Prep"))  {
           clpanel.enterText("import sys; sys.exit()",false);

      // short pause so the exit command is processed 
      // before the frame is disposed 
  
           new CloseThread(parentFrame).start();

        } else
        if (evt.getActionCommand().equals("New Shot"))  {
           // With shot 123 the directory becomes device + "/  / 123"; getEfit then queries the
           // equilibria for that shot.
           directoryTF.setText(tokTF.getText() + "/  / " + shotTF.getText());
           getEfit(); 
        } else  
        if (evt.getActionCommand().equals("Check Efit"))  
           getEfit();

        else if (evt.getActionCommand().equals("Run TRANSP")) {
           // An empty comment marks the area red and returns before any file is written or any run
           // is started.
           String asciiComS = commentArea.getText();
           if (asciiComS == null || asciiComS.isEmpty()) {
              commentArea.setBackground(Color.red);
              return;
           }
           DataExchange asciiCom = new DataExchange();
           asciiCom.addLine(commentArea.getText());
           // With directory "D/xx/123/AAA", shot 123 and tryS "AAA", the path is
           // "${TR_DISK}/D/xx/123/AAA/123AAACC.TMP". The ${TR_DISK} token is passed as literal
           // text.
           String comfilename = "${TR_DISK}/" +  
              directoryTF.getText() + "/" +
              shotTF.getText() + tryS + "CC.TMP";
           CPPGRequest cppgr = new CPPGRequest(servletS);
           System.out.println("Comment File = " + comfilename);
           cppgr.saveFile(comfilename, userS, asciiCom);
           // The shot, try, directory and user are joined by single spaces into one os.system call
           // that runs in the console.
           String trcmd = "os.system(\"tr_start_nstx " + 
              shotTF.getText() + " " + 
              tryS + " " + 
              directoryTF.getText() + " " + 
              userS + 
              "\")"; 
           System.out.println(trcmd);
           clpanel.enterText(trcmd, false);
        }
        
        else if (evt.getActionCommand().equals("Setup Shot Data")) {
                String setupS;
                // On first use the imports and the creation of ms precede get_next_try; later
                // calls send only get_next_try.
                if (firstTime) {
                        setupS=inputS.concat("from trload import *; import transp.prep.transpMasterPrep "+
                                "as transpMasterPrep; ms = transpMasterPrep.MasterPrep();");
                        setupS=setupS.concat("import os;");
                        firstTime = false;
                        inputS = setupS.concat("os.system(\"get_next_try "+shotTF.getText()+" "+tokTF.getText()+"\")");
                } else {
                    inputS = "os.system(\"get_next_try "+shotTF.getText()+" "+tokTF.getText()+"\")";
                }
                clpanel.enterText(inputS,true);
                // getTry reads the try ids through clpanel.getNextTry and rebuilds tr_disk for
                // this shot.
                getTry();
                System.out.println("Efit = " + eqTS);
                // If no radio button change has set eqTS since the last reset, fall back to
                // whichever equilibrium button is selected; if none is selected, mark both
                // indicators red and stop without enabling Prepare Data.
                if (eqTS.equals("None")) 
                   for (int i=0; i<efitList.length; i++) 
                        if (eqSourceB[i].isSelected()) eqTS = efitList[i];
                if (eqTS.equals("None")) {
                    efit1TF.setBackground(Color.red); 
                    efit2TF.setBackground(Color.red); 
                    return;
                }
                // Template mode passes the combo text as template=; otherwise nmlPath, set by
                // saveFile, is passed. Both forms pass eqTS as scrunchTree and then load and plot.
                if (nmlTemplate) 
                    inputS = "ms.setup(" + shotTF.getText() + ", template=\"" + nmlTS + 
                        "\", scrunchTree=\"" + eqTS + "\"); ms.load(); ms.plotLoad()";
                else
                    inputS = "ms.setup(" + shotTF.getText() + 
                        ", nmlPath=\"" + nmlPath + 
                        "\", scrunchTree=\"" + eqTS + "\"); ms.load(); ms.plotLoad()";
                System.out.println(inputS);
                clpanel.enterText(inputS,false);
                // stateChanged disables this again if a different equilibrium is picked, so
                // Prepare Data always follows a setup for the current equilibrium.
                prepareDataB.setEnabled(true); 
        } 
        
        else  
        if (evt.getActionCommand().equals("Prepare Data"))  {
                // Prepare Data fetches a fresh try id before building, so each build gets its own
                // try directory.
                inputS=inputS.concat("os.system(\"get_next_try "+shotTF.getText()+" "+tokTF.getText()+"\")");
                clpanel.enterText(inputS,true);
                getTry();
                String prepS;
                // Missing time fields are marked red and the method returns before tr_disk or the
                // directory are changed.
                if (sliceB.isSelected()) {
                    String timeS = new String(timeTF.getText()); 
                    String deltaTimeS = new String(deltaTimeTF.getText()); 
                    if (timeS == null || timeS.isEmpty() || 
                        deltaTimeS == null || deltaTimeS.isEmpty()) { 
                        if (timeS == null || timeS.isEmpty()) 
                            timeTF.setBackground(Color.red); 
                        if (deltaTimeS == null || deltaTimeS.isEmpty()) 
                            deltaTimeTF.setBackground(Color.red); 
                        return;
                    } 
                    tryS = stryTF.getText();   
                    // getTry has just rebuilt tr_disk, so the try is appended once per build and
                    // does not stack on repeated presses.
                    tr_disk = tr_disk.concat("/"+tryS);
                    directoryTF.setText(tr_disk); 
                    String dirS = new String("\"" + tr_disk + "\"");
                    // With time 0.5 and delta 0.02 this gives "ms.setDir(\"<tr_disk>\");
                    // ms.build(0.5,0.02); ms.plotBuild(0.5); ".
                    prepS = new String("ms.setDir(" + dirS + "); " + 
                             "ms.build(" + timeS + "," + deltaTimeS + ");" + 
                             " ms.plotBuild(" + timeS + "); ");
                } else {
               String tminS = new String(startTF.getText()); 
               String tmaxS = new String(stopTF.getText()); 
               if (tminS == null || tminS.isEmpty() || 
                   tmaxS == null || tmaxS.isEmpty()) { 
                   if (tminS == null || tminS.isEmpty()) 
                       startTF.setBackground(Color.red); 
                   if (tmaxS == null || tmaxS.isEmpty()) 
                       stopTF.setBackground(Color.red); 
                   return;
               } 
               tryS = ttryTF.getText();   
               tr_disk = tr_disk.concat("/"+tryS);
               directoryTF.setText(tr_disk); 
               String dirS = new String("\"" + tr_disk + "\"");
               // The range form passes tmin and tmax by keyword and calls plotBuild without a
               // time.
               prepS = new String("ms.setDir(" + dirS + "); " + 
                             "ms.build(tmin=" + tminS + ",tmax=" + tmaxS + ");" + 
                             " ms.plotBuild();");
                }   
                // getParams has no leading separator; the "; " or ";" that ends each branch's
                // string supplies it before the parameter calls and writeNamelist.
                prepS = prepS.concat( getParams());
                prepS = prepS.concat( "; ms.writeNamelist(\"" + 
                             tryS + "\")");
                System.out.println(prepS);
                clpanel.enterText(prepS,false);
                // Run, the comment area and Edit Namelist become usable only after a namelist has
                // been written.
                runTranspB.setEnabled(true);
           commentArea.setEnabled(true);
           editNamelistB.setEnabled(true);
        }

        else if (evt.getActionCommand().equals("Plot Loaded Time Data")) {
                String plotS = new String("ms.plotLoad(" + timeTF.getText() + ")");
                System.out.println(plotS);
                clpanel.enterText(plotS,false);
        }

        else if (evt.getActionCommand().equals("Edit Namelist")) {

           // The file is read from, and later saved to, "${TR_DISK}/" + directory + "/" + shot +
           // try + "TR.DAT". displayFileName is the same path without the prefix, and the editor
           // is added to the desktop pane with this panel passed in.
           CPPGRequest cppgr = new CPPGRequest(servletS);
           String filename = "${TR_DISK}/" +  
               directoryTF.getText() + "/" +
               shotTF.getText() + tryS + "TR.DAT";
           System.out.println("Edit Namelist: " + filename);
           DataExchange nmlFile = cppgr.getFile(filename); 

           String displayFileName = 
               directoryTF.getText() +  "/" +
               shotTF.getText() + tryS + "TR.DAT";

           String saveFileName = "${TR_DISK}/" + displayFileName; 

           FileEditor editor = new FileEditor(nmlFile, 
               filename, saveFileName, cppgr,
               userS,this);
           parent.add(editor);
           editor.setVisible(true);
           editor.show();
           editor.moveToFront();
        }
   }

   /**
    * Makes the console reload the namelist from directory/shot+try+"TR.DAT", then puts that file
    * name into combo slot 2 and selects it. That selection change fires itemStateChanged, which
    * sets nmlTS to the new name and nmlTemplate to false before nmlPath is built from nmlTS.
    */
   public void saveFile() {
      System.out.println(">>> TranspParameterPanel.saveFile");
                String nmlName = shotTF.getText() + tryS + "TR.DAT";
                String inputS = directoryTF.getText() + "/" + nmlName;
                String readNamelistS = new String("ms.nprep.setup("+shotTF.getText()+", file=" 
                   + "\"" + inputS + "\"); ms.nprep.load()");
                clpanel.enterText(readNamelistS,true);
                nameListCB.removeItemAt(2);
                nameListCB.insertItemAt(nmlName,2);
                nameListCB.setSelectedIndex(2);
                nmlPath = "${TR_DISK}/" + directoryTF.getText() + "/" + nmlTS;
           System.out.println("saveFile: " + nameListCB.getSelectedItem());
           System.out.println("nmlPath =" + nmlPath);
   }

   /**
    * Reads a 10-character reply after the marker. For a reply "AAA BBB CC", "AAA" goes to the
    * time-dependent try field, "BBB" to the single-time try field, and "CC" becomes the middle
    * part of tr_disk.
    */
   private void getTry()  {
           String tryString = clpanel.getNextTry("Next-Run-Id-Trys:",10);
           String ttry = tryString.substring(0,3);
           ttryTF.setText(ttry); 
           String stry = tryString.substring(4,7);  
           stryTF.setText(stry); 
           tr_disk = "NSTX/" + tryString.substring(8,10) + "/" + shotTF.getText();
           System.out.println("nextTry = " + stry + " " + ttry);
   } 
 
   /**
    * Sends the same first-time prefix as Setup, then runs setup with the current namelist choice
    * and list_efit, and reads a 13-character reply.
    */
   private void getEfit()  {
           String inputS = new String();
           String efit1 = new String();
           String efit2 = new String();
           String listefitS;
           if (firstTime) {
              listefitS = inputS.concat(
                "from trload import *; import transp.prep.transpMasterPrep "+
                "as transpMasterPrep; ms = transpMasterPrep.MasterPrep();"); 
              listefitS=listefitS.concat("import os;");
              if (nmlTemplate)  
                 listefitS = listefitS.concat("ms.setup("+shotTF.getText()+", template=\""+ 
                         nmlTS + "\")"+"; ms.list_efit("+shotTF.getText()+")"); 
              else 
                 listefitS = listefitS.concat("ms.setup("+shotTF.getText()+", nmlPath=\""+ 
                         nmlPath + "\")"+"; ms.list_efit("+shotTF.getText()+")"); 
              firstTime = false; 
           } else {       
             if (nmlTemplate)  
                 listefitS = "ms.setup("+shotTF.getText()+", template=\""+ 
                         nmlTS + "\")"+"; ms.list_efit("+shotTF.getText()+")"; 
              else 
                 listefitS = "ms.setup("+shotTF.getText()+", nmlPath=\""+ 
                         nmlPath + "\")"+"; ms.list_efit("+shotTF.getText()+")"; 
           }
           System.out.println(listefitS);
           clpanel.enterText(listefitS,true);
           String efitStr = clpanel.getNextTry("EFIT-LIST:",13);
           System.out.println("efitString = " + efitStr +" "+ efitStr.length());
           int eq = 0;
           // For the reply "EFIT01 EFIT02", characters 0-5 and 7-12 are compared with the two
           // names. A reply of any other length leaves the indicators and buttons unchanged.
           if (efitStr.length()== 13) {
               efit1 = efitStr.substring(0,6);
               efit2 = efitStr.substring(7,13);
               if (efit1.equals("EFIT01"))  { 
                   efit1TF.setText("Y");
                   efit1TF.setBackground(Color.green); 
                   eqSourceB[0].setEnabled(true); 
                   // If EFIT01 is missing but EFIT02 is found, the EFIT02 branch, which runs
                   // later, enables Setup again.
                   setupB.setEnabled(true);
               } else { 
                   efit1TF.setText("N");
                   efit1TF.setBackground(Color.red); 
                   eqSourceB[0].setEnabled(false); 
                   setupB.setEnabled(false);
               }
               if (efit2.equals("EFIT02"))   {
                   efit2TF.setText("Y");
                   efit2TF.setBackground(Color.green); 
                   eqSourceB[1].setEnabled(true); 
                   setupB.setEnabled(true);
                   // eq stays 0 unless EFIT02 is found, so EFIT02 is preselected whenever it is
                   // reported.
                   eq = 1;
               } else  {
                   efit2TF.setText("N");
                   efit2TF.setBackground(Color.red); 
                   eqSourceB[1].setEnabled(false); 
               }
              eqSourceB[eq].setSelected(true);
           } 
           else { 
              String noefits = "             ";
              System.out.println("no efitString");
          }
        System.out.println("Efit: " + efit1 + " " + efit2);
   }
   
   /**
    * Clears the per-shot state when the shot field gains focus. Setting eqTS to "None" makes Setup
    * fall back to the radio selection, and all action buttons return to disabled.
    */
   private void reset() {
         directoryTF.setText(tokTF.getText() + "/  /      ");
         efit1TF.setText(" ");
         efit2TF.setText(" ");
	 efit1TF.setBackground(Color.white); 
	 efit2TF.setBackground(Color.white); 
         eqSourceB[0].setEnabled(false); 
         eqSourceB[1].setEnabled(false); 
         eqTS = "None"; 
         setupB.setEnabled(false);
         prepareDataB.setEnabled(false);
         runTranspB.setEnabled(false);
         setupB.setEnabled(false);
         editNamelistB.setEnabled(false);
         stryTF.setText("   ");
         ttryTF.setText("   ");
    }

    public void focusLost(FocusEvent e) {
    }  

    /**
     * Clears the red marks left by validation. For the shot field, focus that arrives through
     * window activation is ignored, so switching windows does not wipe the state.
     */
    public void focusGained(FocusEvent e) {
	 if (e.getSource() . equals(timeTF)) {	  
                timeTF.setBackground(Color.white);
                return;
         }
         else if (e.getSource() == deltaTimeTF) {
                deltaTimeTF.setBackground(Color.white);
                return;
         }
         else if (e.getSource() == startTF) {
                startTF.setBackground(Color.white);
                return;
         }
         else if (e.getSource() == stopTF) {
                stopTF.setBackground(Color.white);
                return;
         }
         else if (e.getSource() == commentArea) {
                commentArea.setBackground(Color.white);
                return;
         }
         else if (e.getSource()  . equals(shotTF) && e.getCause() != FocusEvent.Cause.ACTIVATION) {
            reset(); 
	    return;
         }    
    }

    /**
     * The combos fire a deselect event and then a select event for each change; both handlers read
     * the current selection, so running twice gives the same result.
     */
    public void itemStateChanged(ItemEvent e) {
          if (e.getSource() . equals(nameListCB)) {
            int namelistS = nameListCB.getSelectedIndex();
            // The combo is editable, so typed text that matches no item gives index -1; nmlTS then
            // stays unchanged.
            if (namelistS >= 0 && namelistS  <= 2) {
               nmlTS = (String)nameListCB.getSelectedItem();
               // Index 2 is the slot saveFile fills, so choosing it makes the setup commands use
               // nmlPath instead of a template name.
               if (namelistS == 2) nmlTemplate = false;
               else nmlTemplate = true;
               System.out.println(" itemStateChanged: nmlTS = " + nmlTS + " " + namelistS);
            } else System.out.println(" itemStateChanged: nameListCB index = " + namelistS); 
          }
          else if (e.getSource()  . equals(zeffCB)) {
            // Index 0 (CarbonDensity) sets mode 8 and disables the constant-Zeff field; index 1
            // (Flat) sets mode 1 and enables it.
            int zeffS = zeffCB.getSelectedIndex();
            if (zeffS == 0 )  {
                nzefmod = 8;
                zeffTF.setEnabled(false);
            } else if (zeffS == 1) {
                nzefmod = 1; 
                zeffTF.setEnabled(true);
            }
            System.out.println("Zeff selection =" + zeffS + ":" + nzefmod);
          }
          else if (e.getSource()  . equals(bdCB)) {
            int bdS = bdCB.getSelectedIndex();
            if (bdS == 0 ) nlmdif = 1;
            else if (bdS  == 1) nlmdif = 0; 
            System.out.println("Bdry selection =" + bdS + " : " + nlmdif);
          }
    }

    /**
     * Change events also fire for rollover, press and arm, so only a selected button is acted on.
     * Picking a different equilibrium than eqTS disables Prepare Data until Setup runs again.
     */
    public void stateChanged(ChangeEvent e) {
          JRadioButton b = (JRadioButton)e.getSource();  
          if (b.isSelected()) 
          for (int i=0; i<efitList.length; i++) { 
             if (eqSourceB[i] == b) {
                if ( ! eqTS.equals(efitList[i])) 
                     prepareDataB.setEnabled(false); 
                eqTS = efitList[i]; 
                return;
             }
          }
    }

   /**
    * Flat, Boundary Only and Zeff 1.5 give "ms.nprep.__setitem__(\"DN0OUT\",5e11); ms.ZeffBdry(1,
    * 1, xzeffi=1.5)"; CarbonDensity with Boundary + Internal gives "...; ms.ZeffBdry(8, 0)". Any
    * other nzefmod value adds only the DN0OUT part.
    */
   private String getParams() {
      String paramsS = "ms.nprep.__setitem__(\"DN0OUT\"," + edgeNDTF.getText() + ")";
      switch (nzefmod)  {
           case 1:
           paramsS = paramsS.concat("; ms.ZeffBdry(" + nzefmod + ", " + nlmdif + ", xzeffi=" + zeffTF.getText() + ")");
           break;
           case 8:
           paramsS = paramsS.concat("; ms.ZeffBdry(" + nzefmod + ", " + nlmdif + ")");
           break;
           default:
           break;
      }
      System.out.println( "getParams = " + paramsS); 
      return(paramsS);
   }
}
