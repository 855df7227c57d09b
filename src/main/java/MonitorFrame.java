/*
 * Builds an internal window that follows one GTC run. On the left are a text log, a progress bar
 * and a Quit button, and on the right is a 2-by-2 grid of graphs. The constructor wires the
 * widgets, four graph functions and their panels together and hands them all to a TextMonitor,
 * which is started later through start. The fourth graph is built from a URL derived from the log
 * file path. Quit tells the monitor it is done, asks the GTC servlet to cancel the run and closes
 * the window; every other action goes to GraphFrame's handler.
 */
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import sv.cppgservlet.CPPGRequest;
import sv.graph.Fx;
import sv.graph.Fxm;
import sv.graph.GraphEditor;
import sv.graph.GraphFrame;
import sv.graph.GraphPanel;
import sv.graph.JFrameManager;
import sv.graph.ScopePanel;
import sv.graph.VCRPanel;

public class MonitorFrame extends GraphFrame implements ActionListener
{
  private JTextArea monitorTA;
  private String filename;
  private String credentialServlet;
  private String gtcServlet;

  private JProgressBar progressBar;
  /**
   * Created at the end of the constructor, and setResume, start and Quit all act on it.
   */
  private TextMonitor textMonitor;
  private String runname;
  private String username;
  private String runNumberS;
  private GTC gtc;
  private JButton quitB;
  /**
   * Stays null if the derived URL is malformed, and is still passed on to Fxm and TextMonitor.
   */
  private URL urlFxm = null;
  private Fxm fxm;

  public MonitorFrame(String filename, String credentialServlet, String gtcServlet,
                      String runname, String username, GTC gtc, GraphEditor graphEditor, String runStatusS, JFrameManager frameManager)
  {
    this.filename          = filename;
    this.credentialServlet = credentialServlet;
    this.gtcServlet        = gtcServlet;
    this.runname           = runname;
    this.username          = username;
    this.gtc               = gtc;

    runNumberS = new String(runname);

    setTitle("Run " + runNumberS + " Monitor " + this.filename);
    setResizable(true);
    setIconifiable(true);
    setClosable(true);
    setMaximizable(true);

    int viewWidth  = 930;
    int viewHeight = 800;

    setSize(viewWidth, viewHeight);

    // Create a progress bar

    UIManager.put("ProgressBar.foreground", new Color(0,128,0));

    Integer timeSteps = new Integer(gtc.parameterFrame.timeStepsTF.getText());

    progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    progressBar.setBorderPainted(true);
    progressBar.setString("Time step 0");

    quitB  = new JButton("Quit");
    quitB.setActionCommand("Quit");
    quitB.addActionListener(this);
    quitB.setToolTipText("End the run");

    // Create the output text field

    monitorTA = new JTextArea( 40, 55);
    monitorTA.setLineWrap(true);
    monitorTA.setWrapStyleWord(true);
    monitorTA.setEditable(false);

    JScrollPane textScroll = new JScrollPane(monitorTA);
    textScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    textScroll.setPreferredSize(new Dimension(400, 500));
    textScroll.setBorder(new EtchedBorder());

    // Create the text scrolling panel

    JPanel textP = new JPanel();
    textP.setLayout(new BoxLayout(textP, BoxLayout.Y_AXIS));
    textP.add(progressBar);
    textP.add(quitB);
    textP.add( textScroll);
    textP.validate();
    textP.setAlignmentY(Component.TOP_ALIGNMENT);

    // Create the panel for graphics

    JScrollPane scrollPanel = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPanel.setPreferredSize(new Dimension(1044, viewHeight - 12));

    // A separate GraphFrame is built here just to carry the frame manager into the ScopePanel.
    GraphFrame graphFrame = new GraphFrame();
    graphFrame.frameManager = frameManager;

    // Create a graph panel to hold the GraphPanels

    int NCOLS_GRAPH     = 2;
    int NROWS_GRAPH     = 2;

    // nRows and nColumns are inherited from GraphFrame and set to the same 2-by-2 grid the
    // ScopePanel uses.
    nRows    = NROWS_GRAPH;
    nColumns = NCOLS_GRAPH;

    int GRAPHWIDTH  = 512;
    int GRAPHHEIGHT = 384;

    int NVARIABLES            = 4;

    ScopePanel scopePanel = new ScopePanel(NROWS_GRAPH, NCOLS_GRAPH,
					   GRAPHWIDTH, GRAPHHEIGHT,
					   scrollPanel, graphFrame);

    try
    {
      // Example: /p/x/r/r.log becomes /p/x/r/r.lst, then the leading /p becomes the web host
      // prefix, giving the list file's URL. Both patterns contain no regex metacharacters, so they
      // match as plain text.
      String urlS = filename.replaceFirst("log", "lst");
      urlS = urlS.replaceFirst("/p", "http://w3.lab.example");

      urlFxm  = new URL(urlS);
    }
    catch (Exception ex) { System.out.println(ex); }

    /* Create GraphPanels and add to ScopePanel */

    GraphPanel[] graphPV = new GraphPanel[NVARIABLES];
    Fx[] fx = new Fx[NVARIABLES];

    fx[0] = new Fx("Field Energy");
    fx[1] = new Fx("Zonal Flow");
    fx[2] = new Fx("Heat Flux at r = 0.5a");
    // Fxm is the one function built from the URL. It sits at index 3, so it is drawn in the
    // top-left cell.
    fxm = new Fxm(urlFxm, this, 0);

    fx[3] = fxm;

    System.out.println("Fxm status = " + fxm.fxmStatus);

    // Now create the graph panels.

    for (int n = 0; n < NVARIABLES; n++)
    {
      graphPV[n] = new GraphPanel(GRAPHWIDTH, GRAPHHEIGHT);

      int row = 0;
      int column = 0;

      // Maps each graph index to a cell: Field Energy top-right, Zonal Flow bottom-left, heat flux
      // bottom-right, Fxm top-left.
      if (n == 0) { row = 0; column = 1; }
      else if (n == 1) { row = 1; column = 0; }
      else if (n == 2) { row = 1; column = 1; }
      else if (n == 3) { row = 0; column = 0; }

      graphPV[n].setRow(row);      // save grid position of the panel
      graphPV[n].setColumn(column);

      graphPV[n].setGraph(fx[n]);
      fx[n].showLegend(false);
      fx[n].setPlotSize(0.84f, 0.78f);
      fx[n].setXLabel("Time Step");

      graphPV[n].setScopePanel(scopePanel);
      graphPV[n].setGraphEditor(graphEditor);

      fixPopupMenu(graphPV[n]);

      // Column comes before row here. Equal start and end cells make each panel fill exactly one
      // cell.
      TableLayoutConstraints c =
        new TableLayoutConstraints(column, row, column, row, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);

      scopePanel.add(graphPV[n],c);
      // Each panel is recorded both in the ScopePanel's list and in the inherited graphPanelV
      // list.
      scopePanel.graphPanelV.addElement(graphPV[n]);

      graphPanelV.addElement(graphPV[n]);

    } // for n

    scopePanel.validate();

    scrollPanel.setViewportView(scopePanel);
    scrollPanel.setAlignmentY(Component.TOP_ALIGNMENT);

    // Create the menu bar and its buttons

    JMenuBar menuBar = new JMenuBar();

    // This frame is passed as all three VCRPanel arguments. The panel also sits in the menu bar,
    // not in the content pane.
    vcrPanel = new VCRPanel(this, this, this);
    vcrPanel.setMinimumSize(new Dimension(viewWidth - 20, 30));
    menuBar.add(vcrPanel);

    setJMenuBar(menuBar);

    Container content = getContentPane();
    content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
    content.add(textP);
    content.add(scrollPanel);
    content.validate();

    pack();

    // Created last, so it receives the finished text area, progress bar, button, functions and
    // panels; it is not started here.
    textMonitor = new TextMonitor(this.filename, runNumberS, this.credentialServlet, monitorTA,
                                  progressBar, this.gtc, quitB, fx, graphPV,
                                  runStatusS, this, fxm, urlFxm);
  }

  /* Remove unused MonitorFrame popupMenu items */

  private void fixPopupMenu(GraphPanel graphPanel)
  {
    // Items are removed from the highest index down, so each removal leaves the lower indices
    // still pointing at their original items. The menu must hold at least 13 items.
    graphPanel.gwPopupMenu.popup.remove(12);
    graphPanel.gwPopupMenu.popup.remove(11);
    graphPanel.gwPopupMenu.popup.remove(2);
    graphPanel.gwPopupMenu.popup.remove(1);
  }

  public void setResume(boolean resume) { textMonitor.resume = resume; }
  public void start() { textMonitor.start(); }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("Quit"))
    {
      // The monitor is told it is done before the cancel request is sent, and the frame is
      // disposed afterwards.
      textMonitor.setDone();
      CPPGRequest gtcServletRequest = new CPPGRequest(this.gtcServlet);
      gtcServletRequest.cancelGTC(this.runname, username);

      dispose();
    }
    else super.actionPerformed(e);
  } // actionPerformed
}  // MonitorFrame
