/*
 * Shows a set of graphs as a grid of GraphPanel cells inside a ScopePanel that scrolls in a
 * JScrollPane, all within a desktop internal frame; one constructor sizes the grid to fit a
 * preferred screen area, another pairs a CLPanel with a single plot cell or a parameter panel in a
 * split pane. Graphs reach cells through the constructor, update and append, which match or assign
 * each graph's row and column, and the grid grows, shrinks or is cleared around the selected
 * panel. graphPanelV is the panel list the frame shares with its scope panel, and most row and
 * column changes hand it back with setGraphPanelVector. Animation runs through the VCR slider:
 * button actions set animate and start a thread whose run loop moves the slider, and slider
 * changes push the position into the Fxi graphs. Local VCR actions go to collaborators through
 * sendInteraction, and processInteraction replays received ones with broadcast raised so they are
 * not sent back.
 */
package sv.graph;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sv.whiteboard.WhiteBoardFrame;

public class GraphFrame 
    extends JInternalFrame 
    implements ActionListener, ChangeListener, KeyListener, ComponentListener, Runnable {
    
    private static final long serialVersionUID = -3371894842499139136L;
    public String 		frameTitle;
    public int 			nRows;
    public int 			nColumns;
    public ScopePanel		scopePanel;
    public JScrollPane		scrollPane;
    public boolean		globalFlag = true;
    public boolean 		stealthMode = false;
    public GraphWindow      	graphWindow;
    public CollaboratorFrame	collaboratorFrame = null;
    public WhiteBoardFrame	whiteboardFrame;
    public GraphEditor   	graphEditor;
    /**
     * Marks a frame that collects graphs for one host, application and user; isCollector can only
     * match when it is true.
     */
    public boolean		collector = false;
    public String 		collectorHost;
    public String 		collectorApp;
    public String 		collectorUser;
    public String 		collectorID;
    Dimension 			restoreD;
    Point             		restoreP;
    /**
     * Milliseconds the animator sleeps per tick, and the divisor that turns elapsed time into
     * ticks in setIndex(long); the start and end buttons wait three times this long.
     */
    int       			animationSpeed = 50;
    /**
     * Animation direction: 1 plays forward, -1 backward, 0 stopped; run loops only while it is
     * nonzero, and it also gives the sign and size of each step.
     */
    int       			animate;
    /**
     * Clearing this reference does not stop the thread; the thread leaves its loop when animate
     * returns to 0.
     */
    Thread    			animator;
    /**
     * Time of the last play press; with dropFrames the index is recomputed from the time elapsed
     * since then.
     */
    private long 		animStartTime = 0;
    /**
     * When true, each tick jumps to the index the elapsed time calls for, so slow ticks skip
     * frames; when false, each tick moves the slider by one.
     */
    boolean   			dropFrames = true;
    /**
     * Holds GraphPanel objects despite its Object type; the code below casts its elements to
     * GraphPanel.
     */
    public Vector<Object>	graphPanelV = new Vector<Object>();
    public VCRPanel		vcrPanel = null;
    NetCDFPanel			netCDFPanel = null;
    public CLPanel		clPanel = null;
    public TranspParameterPanel	transpPanel = null;
    public NumPyParameterPanel	numPanel = null;
    protected long 		id;
    protected int 		dimension_;
    protected Properties 	printerprops; 
    protected int		bufferSize = Integer.MAX_VALUE; 
    /**
     * Size in pixels of one grid cell, recomputed when the grid is fitted to the screen.
     */
    private int			graphPanelWidth;
    private int			graphPanelHeight;
    /**
     * Frame size worked out by the grid constructor and insertNetCDFPanel, returned by
     * getFrameWidth and getFrameHeight.
     */
    private int			width;
    private int			height;
    public JMenuBar		menuBar = null;
    public JFrameManager 	frameManager;
    /**
     * Area the frame should fit in; the grid constructor and insertNetCDFPanel shrink cells to
     * stay within it.
     */
    private int			preferredScreenWidth;
    private int			preferredScreenHeight;
    private int			vcrIndex = 0; // Frame Index for animation.
    /**
     * Raised by processInteraction while it replays a collaborator's action, so sendInteraction
     * does not send that action back.
     */
    private boolean		broadcast = false;
    /**
     * Cell the last appended graph went to, or the last cell of the grid after the grid
     * constructor.
     */
    private int			appendRow = 0;
    private int			appendColumn = 0;
    /**
     * Folder of the last print file; printDialog falls back to it when its argument is null.
     */
    private File 		printDirectory = null;
    /**
     * True only on an R-plot frame until its first append, which then fills the pre-made panel at
     * (0,0) instead of growing the grid.
     */
    private boolean		firstRPlot = false;
    /**
     * Set by setIndexValue so that the slider change it causes does not feed back through
     * setIndexPercent; stateChanged clears it.
     */
    private boolean		ignoreSliderEvent = false;
    private JSplitPane          split = null;
    /**
     * Divider position of the NetCDF split, restored by showNetCDFPanel.
     */
    private int			splitLocation = 0;
    /**
     * Pixels added to the grid's width, and below to its height, to get the frame size.
     */
    static final int 		HORIZONTAL_BORDERS = 16;
    static final int 	        VERTICAL_BORDERS = 38;
    /**
     * Name of the program this frame runs; any name containing numpy is stored as numpy.
     */
    public String		prog;
    public boolean		programRunning = true;

    /**
     * Builds no components, so scopePanel, scrollPane and vcrPanel stay null and most methods
     * below need them set first.
     */
    public GraphFrame () {

    }

// Used to create the windows for the R-Plot Panel
	public GraphFrame(String prog, String host, String app, String user, String dataName, JFrameManager jfm){	

		// The flags make the frame resizable, not closable, maximizable and iconifiable.
		super(prog, true, false, true, true);
		// Names such as "NumPy-2" or "mynumpy" collapse to "numpy" so the equality checks below
		// match them.
		if(prog.toLowerCase().contains("numpy")){
			prog="numpy";
		}
		System.out.println(prog);
		this.prog=prog;
		this.frameManager = jfm;
		nRows = 1;
		nColumns = 1;
		// The window is type 2 with one row and one column, matching the single panel made below.
		graphWindow = new GraphWindow(prog);
		graphWindow.setType( 2 );
		graphWindow.setLayout( nRows, nColumns );
		graphPanelWidth =  512; 
		graphPanelHeight = 384;
		// This local hides the split field, so the field keeps its value and hideNetCDFPanel and
		// showNetCDFPanel do not act on the split made here.
		JSplitPane split = null;
	System.out.println("GraphFrame "+prog);	


		if (prog.equals("rplot") || prog.equals("cstate")){
			// The command joins program, user and application with semicolons, for example
			// "rplot;u;a".
			String command=prog+";"+user+";"+app;
			System.out.println(command);
		clPanel = new CLPanel(command, host, jfm, this);
		clPanel.setSize(480, 2 * graphPanelHeight);
		setTitle(prog);
		
		// Menu Panel
		menuBar = new JMenuBar();
		vcrPanel = new VCRPanel(this, this, this);
		vcrPanel.setMinimumSize(new Dimension(width - 20, 30));
		menuBar.add(vcrPanel);
		setJMenuBar(menuBar);
		
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
		scrollPane.setPreferredSize(new Dimension(graphPanelWidth, graphPanelHeight));
		
		// One empty cell at (0,0) is registered both in the scope panel layout and in graphPanelV;
		// append fills it first because firstRPlot is set below.
		GraphPanel panel = new GraphPanel(graphPanelWidth, graphPanelHeight);
		panel.setRow(0);
		panel.setColumn(0);
		panel.setSize(graphPanelWidth, graphPanelHeight);
	 	scopePanel = new ScopePanel(nRows, nColumns, graphPanelWidth, graphPanelHeight, scrollPane, this);
		scopePanel.setSize(graphPanelWidth, graphPanelHeight);
		TableLayoutConstraints constraints = new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);
		scopePanel.add(panel, constraints);
		graphPanelV.addElement(panel);
		panel.setScopePanel(scopePanel);
		scopePanel.setGraphPanelVector(graphPanelV);
		scrollPane.setViewportView(scopePanel); 
	// create a nested split pane log, plot, and controls	
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, clPanel, scrollPane);
		split.setSize(960, 2 * graphPanelHeight);
		// Marking the frame a collector lets isCollector match windows for the same host,
		// application and user.
		collector = true;
		firstRPlot = true;
		setSize(1030, 820);
		// The proportional location is a share of the split's width, which the setSize call above
		// supplies.
		split.setDividerLocation(0.47);
		}
		else if (prog.equals("transp") || prog.equals("numpy")){
			String command=prog+";"+user+";"+app;
			System.out.println(command);
			clPanel = new CLPanel(command, host, jfm, this);
			clPanel.setSize(480, 2 * graphPanelHeight);	
			setTitle(prog);	
			JDesktopPane desktop = jfm.getDesktop();
			JPanel tempPanel = new JPanel();
			// Only one parameter panel is made; the other field stays null.
			if (prog.equals("transp")){
				transpPanel = new TranspParameterPanel("transp",desktop, dataName, user, host);
				transpPanel.setClPanel(clPanel);
				transpPanel.setFrame(this);
				tempPanel = transpPanel;
			}
			else {
				numPanel = new NumPyParameterPanel("NumPy",desktop, dataName, user, host);
				numPanel.setClPanel(clPanel);
				numPanel.setFrame(this);
				tempPanel = numPanel;
			}
			// The parameter panel takes the right side in place of a plot.
			split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, clPanel, tempPanel);
			split.setSize(1020, 2 * graphPanelHeight);
			split.setDividerLocation(0.45);
			setSize(1020,820);
		}
		// prog must match one of the branches above; for any other name split is still null and
		// this call throws NullPointerException.
		split.setOneTouchExpandable(true);

// Set Layout
	   	Container paneToShow = getContentPane();
		// A horizontal box layout lets the split fill the content pane.
		paneToShow.setLayout(new BoxLayout(paneToShow, BoxLayout.X_AXIS));
		paneToShow.add(split);
		paneToShow.validate();
		validate();
		setVisible(true);
		show();
	
	}	

    public GraphFrame (GraphWindow graphWindow, int preferredScreenWidth, int preferredScreenHeight, JFrameManager frameManager ) {
	// Here the frame is closable, unlike the command-line frame.
	super( graphWindow.name, true, true, true, true); 
	this.frameManager = frameManager;
	this.graphWindow = graphWindow;
	this.preferredScreenWidth = preferredScreenWidth;
	this.preferredScreenHeight = preferredScreenHeight;
	frameTitle = graphWindow.name;
	animate    = 0;
	// The creation time in milliseconds is the id until setID replaces it.
	id = System.currentTimeMillis(); 
	printerprops = new Properties();
	collector = graphWindow.collector;

	// Set Surface graphFrames. 
	int i;
	// The class-name test matches Surface itself but not its subclasses.
	for (i = 0; i < graphWindow.graphV.size(); i++ ) {
	    if (graphWindow.graphV.elementAt(i).getClass().getName().equals("sv.graph.Surface")) {
		((Surface)graphWindow.graphV.elementAt(i)).setGraphFrame(this);
	    }
	}
	
	// Layout graphPanels to fill available desktop space.
	nRows = graphWindow.getRows();
	nColumns = graphWindow.getColumns();

	// Cells start at 512 by 384, a 4:3 ratio that the fitting below keeps.
	graphPanelWidth = 512;
	graphPanelHeight = 384;
	
	// Caculated and preferred width and height.
	int calculatedWidth = nColumns * graphPanelWidth;
	int calculatedHeight = nRows * graphPanelHeight;
	
	int heightOffset = 0;
	// menuBar is created near the end of this constructor, so it is still null here and
	// heightOffset stays 0.
	if ( menuBar != null ) {
	    heightOffset = 88;
	}

	// Example: a 2 by 2 grid gives width 2*512+16 = 1040 and height 2*384+0+38 = 806.
	width = calculatedWidth + HORIZONTAL_BORDERS;
	height = calculatedHeight + heightOffset + VERTICAL_BORDERS;

	double  aspectRatio = (double)( graphPanelWidth ) / (double)( graphPanelHeight );
	
	// When either side overflows, the side that overflows by more is set to the screen size and
	// cells are rescaled at the 4:3 ratio.
	if ( width > this.preferredScreenWidth  ||  height > this.preferredScreenHeight ) {
	    
	    // Example: the 2 by 2 grid on a 1200 by 700 screen overflows by -160 in width and 106 in
	    // height, so height wins: height 700, cell height (700-38)/2 = 331, cell width
	    // (int)(331*1.333...) = 441, width 441*2+16 = 898.
	    if ( (width - this.preferredScreenWidth)  >=  (height - this.preferredScreenHeight) ) { // Match Width
		width = this.preferredScreenWidth - heightOffset;
		graphPanelWidth = (width - HORIZONTAL_BORDERS) / nColumns;
		graphPanelHeight = (int)((double)graphPanelWidth / aspectRatio);
		height = graphPanelHeight * nRows + heightOffset + VERTICAL_BORDERS;
	    } 
	    else { // Match Height
		height = this.preferredScreenHeight;
		graphPanelHeight = (height - heightOffset - VERTICAL_BORDERS ) / nRows;
		graphPanelWidth = (int)((double)graphPanelHeight * aspectRatio);
		width = graphPanelWidth * nColumns + HORIZONTAL_BORDERS;
	    }
	}

	// Type 8 shows the first graph as an Fxm image: the cell is 640 high and as wide as keeps the
	// image's proportions, so an 800 by 400 image gives a 1280 by 640 cell and a 1296 by 740
	// frame.
	if (graphWindow.getType() == 8) {
	    // Size according to image width x height
	    Fxm fxm = (Fxm) graphWindow.graphV.elementAt(0);
	    width = fxm.imageWidth;
	    height = 640;
	    width = (int)((float)width * ((float)height / (float)fxm.imageHeight));
	    graphPanelWidth = width;
	    graphPanelHeight = height;

	    width += HORIZONTAL_BORDERS;
	    height += 100;
	}
	else if (graphWindow.getType() == 2 || graphWindow.getType() == 5) {
	    height += 50;
	}

	setSize(width, height );
	
	// Make scrollable.  Set scrollPane preferred size just large enough to hold scopePane.
	scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
	scrollPane.setPreferredSize(new Dimension(width, height)); 

	// Layout graphPanels in ScopePanel.
	scopePanel = new ScopePanel(nRows, nColumns, graphPanelWidth, graphPanelHeight, scrollPane, this);

	// Each cell takes the first graph in graphV at its row and column; later graphs for the same
	// cell are not shown, and cells with no match stay empty. The cast needs every element to be
	// an Fx.
	for (int row=0; row<nRows; row++){
	    for (int column=0; column<nColumns; column++) {
		GraphPanel panel = new GraphPanel(graphPanelWidth, graphPanelHeight);
		panel.setRow(row);
		panel.setColumn(column);
		Enumeration enumeration = graphWindow.graphV.elements();
		while (enumeration.hasMoreElements() ) {
                    Fx fx = (Fx)enumeration.nextElement();
                    if (fx.getRow()==row && fx.getColumn()==column) {
                        panel.setGraph(fx);
                        break;
                    }
		}
		panel.setScopePanel(scopePanel);
		// collaboratorFrame is still null during construction; setCollaboratorFrame later passes a
		// frame to every panel in the list.
		panel.setCollaboratorFrame(collaboratorFrame);
                panel.setGraphWindow(graphWindow);
                // TableLayout constraints give column before row; FULL stretches the panel over
                // its cell.
                TableLayoutConstraints constraints = new TableLayoutConstraints(column, row, column, row,
                                                                                TableLayoutConstraints.FULL,
                                                                                TableLayoutConstraints.FULL);
                scopePanel.add(panel, constraints);
                graphPanelV.addElement(panel);
	    }
	}
	// The append cursor starts at the last cell of the grid.
	appendRow = nRows - 1;
	appendColumn = nColumns - 1;
	scopePanel.setGraphPanelVector(graphPanelV);
	scopePanel.validate();
	
	scrollPane.setViewportView(scopePanel); 
	// Set Layout
	getContentPane().add(scrollPane);
	setResizable(true);
	
	// Arrow keys step the animation and resizes refill a single-cell grid; see keyPressed and
	// componentResized.
	addKeyListener(this);
	addComponentListener(this);
	// Set Surface View.
        for (i = 0; i < graphWindow.graphV.size(); i++ ) {
            if (graphWindow.graphV.elementAt(i).getClass().getName().equals("sv.graph.Surface")) {
                Surface s = (Surface)graphWindow.graphV.elementAt(i);
                s.setView(s.drawingType, (float)s.zoom, (float)s.rotationAngle, (float)s.elevationAngle);
            }
        }
	
	// Types 1 and 7 leave vcrPanel null; updateVCR, setIndexValue and keyPressed check for this.
	if (graphWindow.getType() == 1 || graphWindow.getType() == 7 ) {
	    // These window types get no VCR control panel.
	}
	else {
	    // Menu Panel
	    menuBar = new JMenuBar();
	    vcrPanel = new VCRPanel(this, this, this);
	    // width holds the fitted frame width here, so the VCR bar's minimum is 20 pixels narrower
	    // than the frame.
	    vcrPanel.setMinimumSize(new Dimension(width - 20, 30));
	    menuBar.add(vcrPanel);
	    setJMenuBar(menuBar);
 	
	    graphWindow.surfaceCheck();
	}
	setVisible(true);
	show();
    }

    // deleteRow delete the selected row
    public void deleteRow( ) {
	GraphPanel selectedPanel = null;
	int sizeV = scopePanel.graphPanelV.size();
	Vector vec = new Vector();

	int i;
	for (i = 0; i < sizeV; i++){
	   GraphPanel graphPanel = (GraphPanel) scopePanel.graphPanelV.get(i);
	   if (graphPanel.getBorderSelected()){
			 selectedPanel = graphPanel;
		}
	}

	// The last panel with a selected border decides the row. Panels outside it are kept in their
	// original order. Without a selected panel nothing changes.
	if (selectedPanel != null) {
	// The scope panel's and the frame's row counts drop together, before the panels go, so they
	// stay equal.
	scopePanel.nRows --;
	nRows --;
	int currentRow = selectedPanel.row;
	// Panels outside the selected row are copied to vec in order; those inside are removed from
	// the scope panel layout.
	for (i = 0; i < sizeV; i++){
	     GraphPanel graphPanel = (GraphPanel) scopePanel.graphPanelV.get(i);
	     if (graphPanel.row!=currentRow)
	 	      vec.add( graphPanel );
	     if (graphPanel.row==currentRow) {
	 	      scopePanel.remove( graphPanel );
		      scopePanel.validate();
	     }
			}
	// The frame and its scope panel share one panel list, as everywhere else.
	graphPanelV = vec;
	scopePanel.setGraphPanelVector(vec);
	this.repaint();
	scopePanel.repaint();	
	// The scope panel is given the new row count only after it holds the shortened list.
	scopePanel.restructureTableColumns(nRows);
	}

	}

    // deleteColumn delete the selected column
    public void deleteColumn( ) {
        GraphPanel selectedPanel = null;
        int sizeV = scopePanel.graphPanelV.size();
        Vector vec = new Vector();
	int i;

	for (i = 0; i < sizeV; i++){
	     GraphPanel graphPanel = (GraphPanel) scopePanel.graphPanelV.get(i);
	     if (graphPanel.getBorderSelected()){
			 selectedPanel = graphPanel;
			}
	}

	// Same rules as deleteRow with columns: the last selected panel picks the column, its panels
	// leave the layout, the rest keep their order, and nothing changes without a selection.
	if (selectedPanel != null) {
	scopePanel.nColumns --;
	nColumns --;
	int currentColumn = selectedPanel.column;

	for (i = 0; i < sizeV; i++){
	     GraphPanel graphPanel = (GraphPanel) scopePanel.graphPanelV.get(i);
	     if (graphPanel.column!=currentColumn)
	 	      vec.add( graphPanel );
	     if (graphPanel.column==currentColumn) {
	 	      scopePanel.remove( graphPanel );
	 	      scopePanel.validate();
	     }
			}

	graphPanelV = vec;
	scopePanel.setGraphPanelVector(vec);
	this.repaint();
	scopePanel.repaint();	
	scopePanel.restructureTableRows(nColumns);
	}
	}

    // clearSingle clears only one GraphPanel.
     public void clearSingle( ) {
        // If several panels are selected, the last one in list order is emptied; without a
        // selection nothing happens.
        GraphPanel selectedPanel = null;
	int i;
	for (i = 0; i< graphPanelV.size(); i++) {
	     GraphPanel graphPanel = (GraphPanel) graphPanelV.get(i);
	     if (graphPanel.getBorderSelected()) {
		selectedPanel = graphPanel;
		}
	}

        if (selectedPanel != null) {
            selectedPanel.setEmpty();
        }
    }

    // clearAll clears all the GraphPanel.
    public void clearAll( ) {
        GraphPanel graphPanel = null;
	int i;
	for (i = 0; i< graphPanelV.size(); i++) {
	     graphPanel = (GraphPanel) graphPanelV.get(i);
	     graphPanel.setEmpty();
	}
      // After every panel is emptied, the selection is reset through selectGraph(0, 0).
      scopePanel.selectGraph(0, 0);
      repaint();
    }

    public void netCDFReset() {
	int r, c, i;
	GraphPanel gp;

	// Rows and then columns are deleted from the last index down to 1, so row 0 and column 0
	// remain.
	for (r = nRows - 1; r > 0; r--){
	   scopePanel.deleteRow(r);
	}
	for (c = nColumns - 1; c > 0; c--){
	   scopePanel.deleteColumn(c);
	}
	// Panels outside cell (0,0) are dropped from the list; stepping i back after a removal makes
	// the loop look again at the slot the next panel slid into.
	for (i = 0; i < graphPanelV.size(); i++){
	    gp = (GraphPanel) graphPanelV.elementAt(i);
	    if (gp.row > 0 || gp.column > 0){
		graphPanelV.removeElement(gp);
		if (i > 0) i--;
	    }
	    else {
		// The remaining (0,0) panel is erased and marked empty.
		gp.erase(); // empty the graphPanel.
		gp.setEmpty();
	    }
	}
	// The counts are reset directly; graphWindow's layout is not updated here.
	nRows = 1;
	nColumns = 1;
	repaint();
    }

    public void setCollaboratorFrame(CollaboratorFrame cf) { 
	collaboratorFrame = cf; 
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    ((GraphPanel)enumeration.nextElement()).setCollaboratorFrame(cf);
	}
	// After the collaborator, each panel is also given this frame's graphWindow again.
	setGraphWindow();
    }

    public void setWhiteBoardFrame(WhiteBoardFrame wb) { 
	whiteboardFrame = wb;
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    ((GraphPanel)enumeration.nextElement()).setWhiteBoardFrame(wb);
	}
    }

    public void setGraphWindow() {
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	   ((GraphPanel)enumeration.nextElement()).setGraphWindow(graphWindow);
	}
    }

    public void setGraphEditor(GraphEditor ge) { 
	graphEditor = ge; 
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    ((GraphPanel)enumeration.nextElement()).setGraphEditor(ge);
	}
    }

    public void unselectAll(GraphEditor graphEditor) {
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    ((GraphPanel)enumeration.nextElement()).setSelected(false);
	}
    }


    // Layout rows and columns of graphs. Copy arrays.
    public void update(GraphWindow newGraphWindow) {
	// Add rows as needed to make room for data
	while (nRows < newGraphWindow.getRows()){
	    addRow();
	}

	// Fill in empty graph panels.
	fillGraphs();

	// Copy new Fx object array into graph objects.
	for (int i=0; i < newGraphWindow.graphV.size(); i++) {
	    // Incoming graphs are added to this frame's window rather than replacing its graphs, and
	    // each goes to the cell its own row and column name.
	    Fx g = newGraphWindow.graphV.elementAt(i);
	    GraphPanel graphPanel = scopePanel.getGraphPanel(g.row, g.column);
	    graphWindow.graphV.addElement( g );
	    graphPanel.setGraph( g );
	}
    }

    public boolean isCollector( GraphWindow newGraphWindow ) {

	// A new window lacking host, application or user never matches.
	if (newGraphWindow==null ||
	    newGraphWindow.host== null || 
	    newGraphWindow.application== null ||  
	    newGraphWindow.user==null ) return false;

	// Host and user must match exactly and the application ignoring case, for example "TRANSP"
	// against "transp", and the frame must be a collector.
	if (newGraphWindow.host.equals(graphWindow.host) && 
	    newGraphWindow.application.equalsIgnoreCase(graphWindow.application) && 
	    newGraphWindow.user.equals(graphWindow.user) &&
	    collector) return true;
	else return false;
    }

    public void setCollector(String host, String application, String user, String id) {
	// The identity is stored on graphWindow, which isCollector reads; the collectorHost,
	// collectorApp, collectorUser and collectorID fields are left unchanged.
	graphWindow.host = host;
	graphWindow.application = application;
	graphWindow.user = user;
	graphWindow.id = id;
    }

    public void addGraph(Fx graph) {}    

    public void addGraph(Fxi graph) {}

    public void addGraph(Fxt graph) {}    

    public void addGraph(Fx graph, int row, int column) {}

    public void addGraph(Fxi graph, int row, int column) {}

    public void addGraph(Fxt graph, int row, int column) {}

    /**
     * Add a new graph. If internal frame displays graphs, graph is added to the next empty panel.
     * @param newGraphWindow New GraphWindow.
     */
    public void append(GraphWindow newGraphWindow) {
	System.out.println("GraphFrame::append:  ");

	Enumeration enumeration = newGraphWindow.graphV.elements();
	while (enumeration.hasMoreElements()) {
	    // Append to least filled row/column.
	    int panelCount = scopePanel.graphPanelV.size();
	    nRows = scopePanel.nRows;
	    nColumns = scopePanel.nColumns;
	    int dif = Math.abs(panelCount - (nRows * nColumns));
	    // Example: a full 2 by 2 grid with fixed columns gets a third row and the graph goes to
	    // (2, 0); with variable columns it gets a third column and the graph goes to (0, 2).
	    if (dif == 0 && !firstRPlot ){
 			if (scopePanel.variableColumns()){
			   addColumnNoNew();
			   appendColumn = nColumns - 1;
			   appendRow = 0;
			} else {
 			   addRowNoNew();
			   appendRow = nRows - 1;
			   appendColumn = 0;
			}
	    } else if (firstRPlot){
		appendRow = 0;
		appendColumn = 0;
		firstRPlot = false;
	    } else if (scopePanel.variableColumns()){
		appendColumn = nColumns - 1;
		appendRow = nRows - dif;
	    } else {
		appendRow = nRows - 1;
		appendColumn = nColumns - dif;
	    }

	    Object newObject = enumeration.nextElement();
	    Fx g = (Fx)newObject;

	    // The graph's own row and column are overwritten with the chosen cell.
	    g.setLocation(appendRow, appendColumn);
	    g.globalMinMax();

	    // Only objects of exactly the Surface class get the back-reference and their stored view.
	    if (newObject.getClass().getName().equals("sv.graph.Surface")) {
		Surface s = (Surface)newObject;
		s.setGraphFrame(this);
		s.setView(s.drawingType, (float)s.zoom, (float)s.rotationAngle, (float)s.elevationAngle);
	    }

	    GraphPanel graphPanel = scopePanel.getGraphPanel(appendRow, appendColumn);

	    // No panel exists yet when the grid was just grown by addRowNoNew or addColumnNoNew, which
	    // add none, so one is built here and wired like those of addRow.
	    if (graphPanel == null) {
		graphPanel = new GraphPanel(graphPanelWidth, graphPanelHeight);
		graphPanel.setRow(appendRow);
		graphPanel.setColumn(appendColumn);
		graphPanel.setScopePanel(scopePanel);
		System.out.println("GraphFrame::append set whiteboardframe");
		graphPanel.setWhiteBoardFrame(whiteboardFrame);
		graphPanel.setGraphEditor(graphEditor);
		TableLayoutConstraints constraints = new TableLayoutConstraints(appendColumn, appendRow, appendColumn, appendRow, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);
		scopePanel.add(graphPanel, constraints);
		graphPanelV.addElement(graphPanel);
	    }
	    
	    // An existing panel has its graph replaced; graphWindow also records the graph at the same
	    // cell.
	    graphPanel.setGraph(g);
	    graphPanel.setScopePanel(scopePanel);
	    graphPanel.setCollaboratorFrame(collaboratorFrame);
		graphPanel.setGraphWindow(graphWindow);
	    graphWindow.addGraph(g, g.row, g.column);
	}
    }

    /**
     * Animate (Should be Fxi objects).
     */
     public void animate(boolean status) {}

    /**
     * Set graphs up to mantain aspect ratio
     */
    public void fitGraphs() {
	scopePanel.fitGraphs();
    }

    /**
     * Fill graphPanels.
     */
    public void fillGraphs() {
	scopePanel.fillGraphs();
    }

    /**
     * Add a single row.
     */
    public void addRowNoNew() {
        // The scroll pane's preferred size is read before the change and then grown by one cell
        // height.
        Dimension d = scrollPane.getPreferredSize(); 
        nRows += 1;
        // Only the table gets a new row; append creates panels for it as graphs arrive.
        scopePanel.addRow( nRows-1 );
        scopePanel.setGraphPanelVector(graphPanelV);
        scopePanel.relayout();

	if (netCDFPanel != null) {
	    netCDFPanel.setRows( nRows );
	}

        Dimension newSize = new Dimension((int)d.getWidth(), (int)(d.getHeight() + graphPanelHeight));
        scrollPane.setPreferredSize(newSize);
        Rectangle r = scopePanel.getVisibleRect();
        // Moving the rectangle to the panel's current height asks the viewport to scroll to the
        // new bottom.
        r.y = scopePanel.getHeight();
	scopePanel.scrollRectToVisible(r);
	// graphWindow's layout is kept equal to the frame's counts.
	graphWindow.setLayout( nRows, nColumns );
    }

    /**
     * Add a single column.
     */
    public void addColumnNoNew() {
        Dimension d = scrollPane.getPreferredSize(); 
        nColumns += 1;
        // Like addRowNoNew, only the table grows and no panels are made; the preferred width grows
        // by one cell and the view scrolls right to the new column.
        scopePanel.addColumn( nColumns -1 );
        scopePanel.setGraphPanelVector(graphPanelV);
        scopePanel.relayout();
	
	if (netCDFPanel != null) {
	    netCDFPanel.setColumns( nColumns );
	}

	// Set new preferred size to display additional columns on next revalidate.
	Dimension newSize = new Dimension((int)(d.getWidth() + graphPanelWidth), (int)d.getHeight());
        scrollPane.setPreferredSize(newSize);
        Rectangle r = scopePanel.getVisibleRect();
        r.x = scopePanel.getWidth();
	scopePanel.scrollRectToVisible(r);
	graphWindow.setLayout( nRows, nColumns );
    }

    /**
     * Add a single row.
     */
    public void addRow() {
        Dimension d = scrollPane.getPreferredSize(); 
        nRows += 1;
        scopePanel.addRow( nRows-1 );
	// One new panel per existing column fills the new bottom row, wired to the same scope panel,
	// whiteboard and editor as appended panels.
	for (int column=0; column<nColumns; column++) {
	    GraphPanel panel = new GraphPanel(graphPanelWidth, graphPanelHeight);
	    panel.setRow(nRows-1);
	    panel.setColumn(column);
	    panel.setScopePanel(scopePanel);
	    panel.setWhiteBoardFrame(whiteboardFrame);
	    panel.setGraphEditor(graphEditor);
	    TableLayoutConstraints constraints = new TableLayoutConstraints(column, nRows-1, column, nRows-1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);
	    scopePanel.add(panel, constraints);
	    graphPanelV.addElement(panel);
	}
        scopePanel.setGraphPanelVector(graphPanelV);
        scopePanel.relayout();

	 if (netCDFPanel != null) {
	    netCDFPanel.setRows( nRows );
	}
	
	// The append cursor moves to the first cell of the new row.
	appendColumn = 0;
	appendRow += 1;
	
	// Set new preferred size to display additional rows on next revalidate.
        Dimension newSize = new Dimension((int)d.getWidth(), (int)(d.getHeight() + graphPanelHeight));
        scrollPane.setPreferredSize(newSize);
        Rectangle r = scopePanel.getVisibleRect();
        r.y = scopePanel.getHeight();
	scopePanel.scrollRectToVisible(r);
	graphWindow.setLayout( nRows, nColumns );
    }

    /**
     * Add a single column.
     */
    public void addColumn() {
        Dimension d = scrollPane.getPreferredSize(); 
        nColumns += 1;
        scopePanel.addColumn( nColumns -1 );
	// One new panel per row fills the new right column; unlike addRow, the append cursor is left
	// as it was.
	for (int row=0; row<nRows; row++) {
	    GraphPanel panel = new GraphPanel(graphPanelWidth, graphPanelHeight);
	    panel.setRow(row);
	    panel.setColumn(nColumns-1);
	    panel.setScopePanel(scopePanel);
	    panel.setWhiteBoardFrame(whiteboardFrame);
	    panel.setGraphEditor(graphEditor);
	    TableLayoutConstraints constraints = new TableLayoutConstraints(nColumns-1, row, nColumns-1, row, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);
	    scopePanel.add(panel, constraints);
	    graphPanelV.addElement(panel);
	}
        scopePanel.setGraphPanelVector(graphPanelV);
	scopePanel.relayout();

	if (netCDFPanel != null) {
	    netCDFPanel.setColumns( nColumns );
	}

	// Set new preferred size to display additional columns on next revalidate.
	Dimension newSize = new Dimension((int)(d.getWidth() + graphPanelWidth), (int)d.getHeight());
        scrollPane.setPreferredSize(newSize);

       	Rectangle r = scopePanel.getVisibleRect();
        r.x = scopePanel.getWidth();
	scopePanel.scrollRectToVisible(r);
	graphWindow.setLayout( nRows, nColumns );
    }

    /**
     * Returns width.
     */
    public int getFrameWidth() {
	return width;
    }

    /**
     * Returns height.
     */
    public int getFrameHeight() {
	return height;
    }

    public void setPreferredScreenSize(int preferredScreenWidth, int preferredScreenHeight) {
	this.preferredScreenWidth = preferredScreenWidth;
	this.preferredScreenHeight = preferredScreenHeight;
    }

    public long getID() {
	return id;
    }

    public void setID(long newID) {
	id = newID;
    }

    public String getFrameTitle() {
	return frameTitle;
    }

    /**
     * Get just filename part without the directory part.
     * The basename is returned with whitespaces replaced by _'s 
     * and without an extension.
     */
    public String getBasename() {		
	if (frameTitle == null) {
	    // title is the internal frame's own title, used when no frame title was set.
	    frameTitle = new String(title);
	}
	// Example: "/data/run 12.cdf" becomes "/data/run_12.cdf", keeps "run_12.cdf" after the last
	// slash and then "run_12" before the last dot.
	String base = frameTitle.trim().replace(' ', '_');
	int index = (base.lastIndexOf ('/') + 1);
	if (index == -1) index = 0;
	base = base.substring(index);
	index = (base.lastIndexOf ('.'));
	if (index == 0) base = ""; // '.' is first char.
	else if (index > 0) base = base.substring(0, index); // strip off extension.
	return base;
    }

    public void setFrameTitle( String title ) {
	frameTitle = title;
	setTitle( title );
    }

    public TriMesh getMesh(String name) {
	TriMesh mesh = null;
	// Returns the first object of exactly the TriMesh class whose name equals the argument, or
	// null when none does.
	for (int i = 0; i < graphWindow.graphV.size(); i++) { 
	    if (graphWindow.graphV.elementAt(i).getClass().getName().equals("sv.graph.TriMesh")) {
		TriMesh candidate = (TriMesh)graphWindow.graphV.elementAt(i);
		if (candidate.name.equals(name)) {
		    return candidate;
		}
	    }
	}
	return mesh;
    }

    public void insertNetCDFPanel(NetCDFPanel netCDFPanel) {
	// Layout 
	Container pane = getContentPane();
	// The scroll pane leaves the content pane and returns as the right side of a new split whose
	// left side is the NetCDF controls wrapped in a GraphPanel.
	pane.remove(scrollPane);
	
	Dimension np = netCDFPanel.mainPanel.getPreferredSize();
	// The controls get 20 pixels beyond their preferred width.
	Dimension panelSize = new Dimension(np.width + 20, np.height);

	GraphPanel graphPanel = new GraphPanel( panelSize.width, panelSize.height );
	graphPanel.setAlignmentY(Component.TOP_ALIGNMENT);
	graphPanel.setMaximumSize( panelSize );
	graphPanel.setPreferredSize( panelSize );
	graphPanel.setGraph(netCDFPanel);
	graphPanel.isNetCDF = true;

	// The grid size here always starts from 512 by 384 cells, whatever size the cells had before.
	int calculatedWidth = nColumns * 512;
	int calculatedHeight = nRows * 384 ;

	int heightOffset = 0;
	if (menuBar != null) { heightOffset = 56; };		
	double aspectRatio = (double)(graphPanelWidth) / (double)(graphPanelHeight);

	int titleHeight = 28; // includes title bar and scrollPane SCROLLBAR_AS_NEEDED border
	// The grid may use the screen width left beside the controls and the height left under the
	// title bar and any menu bar.
	int maxWidth = preferredScreenWidth - panelSize.width;
	int maxHeight = preferredScreenHeight - heightOffset - titleHeight;
	// Same rule as the constructor with a 2-pixel margin: a 3 by 3 grid on a 1600 by 900 screen
	// beside 420-pixel controls with a menu bar has maxWidth 1180 and maxHeight 816, overflows 356
	// in width against 336 in height, so cells become 1178/3 = 392 wide and about 294 high.
	if ( calculatedWidth > maxWidth || calculatedHeight > maxHeight ) {
	    if ( (calculatedWidth - maxWidth) >= (calculatedHeight - maxHeight) ) {
		// Calculate graphPanelWidth, graphPanelHeight to match Width
		calculatedWidth = maxWidth - 2;
		graphPanelWidth = calculatedWidth / nColumns;
		graphPanelHeight = (int)((double)graphPanelWidth / aspectRatio);
		calculatedHeight = graphPanelHeight * nRows;
	    } 
	    else { 
		// Calculate graphPanelWidth, graphPanelHeight to match Height
		calculatedHeight = maxHeight - 2;
		graphPanelHeight = calculatedHeight / nRows;
		graphPanelWidth = (int)(graphPanelHeight * aspectRatio );
		calculatedWidth =  graphPanelWidth * nColumns;
	    }
	}

	Dimension scrollPaneSize = new Dimension(calculatedWidth, calculatedHeight);
	scopePanel.setTotalSize( scrollPaneSize );
	scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
	scrollPane.setPreferredSize(scrollPaneSize);
	width = panelSize.width + scrollPaneSize.width;
	// Height is the taller of controls and grid, capped at maxHeight, plus the title and menu
	// heights.
	height = Math.min(Math.max(panelSize.height, scrollPaneSize.height), maxHeight) + titleHeight + heightOffset;

	setSize( new Dimension(width + HORIZONTAL_BORDERS, height + 8) );

	split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, graphPanel, scrollPane);
	split.setSize(960, 2 * graphPanelHeight);
	split.setOneTouchExpandable(true);
	// The divider starts at the controls' width, which is remembered for showNetCDFPanel.
	split.setDividerLocation(panelSize.width);
	splitLocation = panelSize.width;
	
	pane.add(split);
	pane.validate();
	
	validate();
	
	// The NetCDF panel keeps a link to the panel that wraps it.
	netCDFPanel.graphPanel = graphPanel;
   
    }

    public void hideNetCDFPanel() {
	// Location 0 collapses the controls while the split itself stays in place.
	if (split!=null)
	    split.setDividerLocation(0);
    }

    public void showNetCDFPanel() {
	if (split!=null) {
  	    // Restores the remembered location, giving the controls at least 420 pixels.
  	    if (splitLocation<420) splitLocation = 420;
	    split.setDividerLocation(splitLocation);
	}
    }

    public void setNetCDFPanel(NetCDFPanel np) {
	netCDFPanel = np;
    }	

    /**
     * Writes the object to a File.
     * @return true if successful.
     */
    public boolean writeFile() {
	JFileChooser fileChooser = new JFileChooser();
	fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
	fileChooser.setDialogTitle("Save GraphWindow File");
	fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
	fileChooser.setFileFilter(new GFileFilter());
	fileChooser.addChoosableFileFilter(new NCFileFilter());
	try {
	    // If the saved directory cannot be used, the error is printed and the chooser stays at its
	    // default folder.
	    fileChooser.setCurrentDirectory(new File(ElVis.saveDirectory.toString()));
	} 
	catch (Exception e) {
	    System.out.println(e);
	}

	int result = fileChooser.showSaveDialog(this);
	if (result == JFileChooser.APPROVE_OPTION) {
	    File file = fileChooser.getSelectedFile();
	    try {
		String filename = file.getCanonicalPath();
		 // The binary form is written to the chosen name and the NetCDF form to that name with
		 // ".cdf" added unless it already ends so, so "run" gives "run" and "run.cdf".
		 writeFile(filename);
		if (filename.endsWith(".cdf")){
		    writeNetCDF(filename);
		} else {
		    writeNetCDF(filename + ".cdf");
		}
		// The chosen file is stored in ElVis.saveDirectory, where the next save dialog starts.
		ElVis.saveDirectory = new File(filename.toString());
		return true;
	    }
	    catch (Exception e) {
		// Any exception while writing is printed and reported as false.
		System.err.println(e); 
		return false;
	    }
	}
	else {
	    return false;
	}
    }

    /**
     * Writes the object to a file.
     * @return true if successful.
     */
    public boolean writeFile( String fileName ) {
	// Any exception, including a file that cannot be opened, yields false.
	try {
	    FileOutputStream fostream = new FileOutputStream(fileName);
	    DataOutputStream dstream = new DataOutputStream(fostream);
	    writeFile(dstream);
	    dstream.close();
	    return true;
	}
	catch (Exception e) {
	    return false;
	}
    }

    public void writeFile(DataOutputStream dstream) throws IOException {

	// Two header ints come first; a failure here is printed rather than thrown, and writing goes
	// on.
	try {
	    dstream.writeInt(55);
	    dstream.writeInt(0);
	}
	catch (Exception e) {
	    System.out.println ("writeFile: " + e);
	}

	// A DataSource with all three parts "*" follows the header, then the window's graphs in
	// sequence.
	DataSource dataSource = new DataSource("*", "*", "*");
	dataSource.write(dstream);
	
	graphWindow.writeSequential(dstream); 
    }

    public void writeNetCDF(String cdfName) { 
	// dump runs on the window before the NetCDF file is written.
	graphWindow.dump();
	graphWindow.writeNetCDF(cdfName);
    }

    public boolean writeEML(String fileName, GraphFrame graphFrame) { 
	return graphWindow.writeEML(fileName, graphFrame); 
    }

    // clearRow clears a line of panel with the selected panel.
    public void clearRow( ) {
        GraphPanel selectedPanel = null;

	int i;
	for (i = 0; i< graphPanelV.size(); i++) {
	     GraphPanel graphPanel = (GraphPanel) graphPanelV.get(i);
	     if (graphPanel.getBorderSelected())
		selectedPanel = graphPanel;
	}

        if (selectedPanel != null) {
        	// Every panel in the selected panel's row, the selected one included, is emptied and
        	// repainted; without a selection nothing happens.
        	for (i = 0; i< graphPanelV.size(); i++) {
             		GraphPanel graphPanel = (GraphPanel) graphPanelV.get(i);
             		if (graphPanel.row == selectedPanel.row ) {
             			graphPanel.setEmpty();
	         		graphPanel.repaint();
             		}
		}
        }
    }

    // clearColumn clears a column of panel with the selected panel.
     public void clearColumn( ) {
        GraphPanel selectedPanel = null;

	int i;
	for (i = 0; i< graphPanelV.size(); i++) {
	     GraphPanel graphPanel = (GraphPanel) graphPanelV.get(i);
	     if (graphPanel.getBorderSelected())
		selectedPanel = graphPanel;
	}

        if (selectedPanel != null) { 
	       // Same as clearRow, matched on column.
	       for (i = 0; i< graphPanelV.size(); i++){
             		GraphPanel graphPanel = (GraphPanel) graphPanelV.get(i);
             		if (graphPanel.column == selectedPanel.column) {
             			graphPanel.setEmpty();
	         		graphPanel.repaint();
             		}
		}
	}
    }

    public boolean printGraph(int row, int col, String filename, boolean onlySelected) {
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    GraphPanel counterG = (GraphPanel)enumeration.nextElement();
	    // Panels without a graph are skipped; otherwise only the first panel at the cell is
	    // printed, and with onlySelected its graph must be selected.
	    if (counterG.graph == null) {
		continue;
	    }
	    else if (counterG.getRow()==row && counterG.getColumn()==col &&
		     ( onlySelected == false || counterG.graph.selected)){
		// HTML output is only for DataTable graphs; other graphs given an .html name reach the
		// error message.
		if (filename.endsWith(".html") && counterG.graph instanceof DataTable) {
        		new PrintHTML(filename,counterG); 

		} else if (filename.endsWith(".pdf")){ 
			// The panel is shrunk for the PDF only, and gets its size back once printed.
			Dimension size = counterG.getSize(), preferred = counterG.getPreferredSize();
			counterG.width /= 18;
			System.out.println(counterG.getWidth());
			counterG.setWidth(counterG.width);
			System.out.println(counterG.getWidth() + " is gotten width"); 
			counterG.setPreferredSize(new Dimension(13,37)); 
			counterG.height /= 18;
			counterG.setHeight(counterG.height); 
        		new PrintPDF(filename,counterG);	
			counterG.setPreferredSize(preferred);
			counterG.setSize(size);
		} else if (filename.endsWith(".ps")) {
			new Print2DtoStream(filename,counterG); 
		} else { JOptionPane.showMessageDialog(this,"Error: Invalid file format!"); }
		// Every format branch, the error message included, returns true once a matching panel is
		// found.
		return true;
	    }
	}
	return false;
    }

    public File printDialog(File printDirectory, boolean isTable) { 
	JFileChooser fileChooser = new JFileChooser();
	fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
	if (isTable)
		fileChooser.setDialogTitle("Print GraphWindow to PostScript, PDF, or HTML File");
	else 
		fileChooser.setDialogTitle("Print GraphWindow to PostScript or PDF File");
	fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
	PFileFilter f = new PFileFilter();
	f.isTable = isTable;
	fileChooser.setFileFilter(f);
	File file = null;
	try {
    		File savedir;
		// The start folder is the argument if given, else the folder last printed to, else the
		// working directory.
		if (printDirectory != null) { 
	    	  	savedir = printDirectory;
		}
		else if (this.printDirectory != null) { 
	    		savedir = this.printDirectory; 
		}
		else {
	   		savedir = new File(System.getProperty("user.dir")); 
		}
		fileChooser.setCurrentDirectory(savedir);
 	  	String type = ".ps";
		// The suggested file is the basename with ".ps", for example "run_12.ps".
		String name = savedir + "/" + getBasename() + type;
		fileChooser.setSelectedFile(new File(name));
		int result = fileChooser.showSaveDialog(this);
		    if (result == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
			// The chosen folder is remembered for the next call and returned.
			this.printDirectory = fileChooser.getCurrentDirectory();
		 	String filename = file.getCanonicalPath();
  			// A name without a dot makes substring throw; the last catch prints it and nothing is
  			// printed.
  			String ext = filename.substring(filename.lastIndexOf('.'));
			String base = filename.substring(0,filename.lastIndexOf('.'));
			boolean printed = false;
			// A single cell prints to the exact name whether or not it is selected; larger grids
			// print only selected graphs, each to its own file, so "plot.pdf" at row 1, column 2
			// goes to "plot_1_2.pdf".
			if ((nRows == 1) && (nColumns == 1)) {
			    printed = printGraph(0, 0, filename, false);
			}
			else {
			    for (int row = 0; row < nRows; row ++) {
				for (int col = 0; col < nColumns; col ++) {
				    printed |= printGraph(row, col, (base + "_" + row + "_" + col + ext), true);
				}
			    }
			}
			// When no cell printed, the whole scope panel goes to the chosen name, except for PDF.
			if (!printed) {
	        	    System.out.println("  printGraphAll");
			    if (!filename.endsWith(".pdf"))
				new Print2DtoStream(filename,scopePanel);
			}
		    }
	}
	catch (NullPointerException excep) {
		System.out.println(excep + "filename is null");
	}
	catch (java.io.IOException excep)  {
		System.err.println(excep + "bad pathname query");
	}
	catch (SecurityException  excep)  {
	   	System.err.println(excep + "no access to system property");
	}
	catch (Exception e)  {
		System.out.println(e);
	}
	// A cancelled dialog returns the folder remembered before.
	return this.printDirectory;
    }

    /**
     * Set Surface View.
     */
    public void setSurfaceView(int currentDragMode, float zoom, float rx, float rz) {

	Enumeration enumeration = graphPanelV.elements();
 	while (enumeration.hasMoreElements()) {
	    // Every panel showing a surface gets the same view, and its zoom slider follows the zoom.
	    GraphPanel s = (GraphPanel)enumeration.nextElement();
	    if (s.graphSurface != null) {
	    	s.graphSurface.setView(currentDragMode, zoom, rx, rz);
		s.setZoomSlider(zoom);
		repaint();
	    }
	}
    }

    /**
     * Handle broadcasted actions by other collaborators.
     */
    public void processInteraction(GraphWindow newGraphWindow) {
	// broadcast stays raised for the whole replay so the actions it triggers are not sent again;
	// it is lowered at the end.
	broadcast = true;
	show();
	moveToFront();

	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    // receivedBroadcast is set only for the duration of the setSelected call on the matching
	    // panel.
	    GraphPanel counterG = (GraphPanel)enumeration.nextElement();
	    if (counterG.row == newGraphWindow.interaction.row && 
		counterG.column == newGraphWindow.interaction.column) {
		counterG.receivedBroadcast = true;
		counterG.setSelected( true );
		counterG.receivedBroadcast = false;
		break;
	    }
	}
	try{
	    // Selecting the frame may be vetoed; the exception is only printed.
	    setSelected (true);
	}
	catch (Exception e1) {System.out.println ("setSelected: " + e1);}
	
	// Types 1 to 8 mirror what actionPerformed and stateChanged send: 1 start, 2 end, 6 play
	// forward, 7 play back, 5 stop and then jump to the sender's frame, and 3, 4 and 8 jump to the
	// sender's frame instead of stepping.
	if (newGraphWindow.interaction.type == 1) {
	    actionPerformed(new ActionEvent(this, 1, "startB"));
	}
	else if (newGraphWindow.interaction.type == 2) {
	    actionPerformed(new ActionEvent(this, 1, "endB"));
	}
	else if (newGraphWindow.interaction.type == 3) {
	    setIndex(newGraphWindow.currentFrame);
	}
	else if (newGraphWindow.interaction.type == 4) {
	    setIndex(newGraphWindow.currentFrame);
	}
	else if (newGraphWindow.interaction.type == 5) {
	    actionPerformed(new ActionEvent(this, 1, "stopB"));
	    setIndex(newGraphWindow.currentFrame);
	}
	else if (newGraphWindow.interaction.type == 8) {
	    setIndex(newGraphWindow.currentFrame);
	}
	else if (newGraphWindow.interaction.type == 6) {
	    actionPerformed(new ActionEvent(this, 1, "playForwardB"));
	}
	else if (newGraphWindow.interaction.type == 7) {
	    actionPerformed(new ActionEvent(this, 1, "playBackB"));
	}
	else if (newGraphWindow.interaction.type == 11) {
	    // Type 11 restores the frame from an icon, fills the desktop from its top-left corner and
	    // refits the graphs.
	    try{
		setIcon(false);
		setSelected (true);
	    }
	    catch (Exception e1) { System.out.println ("Maximize & Fill exception: " + e1); }
	    show();
	    moveToFront();
	    setLocation(0,0);
	    setSize( getDesktopPane().getSize() );
	    fillGraphs();
	    repaint();
	}
	else if (newGraphWindow.interaction.type == 10) {
	    // Type 10 only selects the panel at the given cell.
	    enumeration = graphPanelV.elements();
	    while (enumeration.hasMoreElements()) {
		GraphPanel counterG = (GraphPanel)enumeration.nextElement();
		if (counterG.row == newGraphWindow.interaction.row && counterG.column == newGraphWindow.interaction.column) {
		    counterG.receivedBroadcast = true;
		    counterG.setSelected(true);
		    counterG.receivedBroadcast = false;
		    break;
		}
	    }
	}
	else if (newGraphWindow.interaction.type == 20) {
	    // Type 20 moves and zooms the graph at the given cell by the received amounts.
	    enumeration = graphPanelV.elements();
	    while (enumeration.hasMoreElements()) {
		GraphPanel counterG = (GraphPanel)enumeration.nextElement();
		if (counterG.row == newGraphWindow.interaction.row && counterG.column == newGraphWindow.interaction.column) {
		    counterG.graph.translate(newGraphWindow.interaction.translate[0], newGraphWindow.interaction.translate[1]);
		    counterG.graph.zoom(newGraphWindow.interaction.zoom);
		    repaint();
		    break;
		}
	    }
	}
	else if (newGraphWindow.interaction.type == 21) {
	    // Type 21 autoscales that graph on the received axes.
	    enumeration = graphPanelV.elements();
	    while (enumeration.hasMoreElements()) {
		GraphPanel counterG = (GraphPanel)enumeration.nextElement();
		if (counterG.row == newGraphWindow.interaction.row && counterG.column == newGraphWindow.interaction.column) {
		    counterG.graph.autoscale(newGraphWindow.interaction.autoScaleX, newGraphWindow.interaction.autoScaleY);
		    repaint();
		    break;
		}
	    }
	}
	else if (newGraphWindow.interaction.type == 22 ) {
	    // Type 22 replaces that graph's whiteboard with the received one.
	    enumeration = graphPanelV.elements();
	    while (enumeration.hasMoreElements()) {
		GraphPanel counterG = (GraphPanel)enumeration.nextElement();
		if (counterG.row == newGraphWindow.interaction.row && counterG.column == newGraphWindow.interaction.column) {
		    counterG.graph.whiteboard = newGraphWindow.whiteboard;
		    repaint();
		    break;
		}
	    }
	}                  
	broadcast = false;
    }

    /**
     * Send interaction, if necessary to other collaborators.
     */
    private void sendInteraction(int type) {
	// Nothing is sent without a collaborator frame or while a received action is being replayed.
	if (collaboratorFrame != null && broadcast == false) {
	    // The message is a new window carrying this window's name, the interaction type and the
	    // current vcrIndex as its frame.
	    GraphWindow graphWindow = new GraphWindow(this.graphWindow.name);
	    graphWindow.isInteraction = true;
	    graphWindow.interaction.setType (type);
	    
	    graphWindow.currentFrame = vcrIndex;
	    collaboratorFrame.sendGraphWindow(graphWindow);
	}
    }

    public int getIndex() { return vcrIndex; }

    /**
     * Set VCR index for animation.
     */
    public void setIndex(int index) {
	// The index is stored first and then passed to every Fxi graph; vcrPanel must exist whenever
	// an Fxi panel does.
	this.vcrIndex = index;
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) { 
	    GraphPanel panel = (GraphPanel)enumeration.nextElement();
	    if	(panel==null) continue;
	    else if (panel.graph instanceof Fxi) {
		((Fxi)panel.graph).setIndex(index);
		// The slider takes the share of its range that index has of this graph's steps. With
		// several Fxi panels, it ends on the share of the last one visited.
		vcrPanel.slider.setValue(Math.round((float)index / Math.max(1, panel.getMaxIndex()) * vcrPanel.slider.getMaximum()));
		repaint(0);
	    }
	}
    }

    /**
     * Set Index Percent.
     */
    public void setIndexPercent(float indexPercent, int percent) {
	// Every Fxi graph gets the same fraction, and vcrIndex ends as the element index of the last
	// one visited.
	Enumeration enumeration = graphPanelV.elements();
 	while (enumeration.hasMoreElements()) {
	    GraphPanel s = (GraphPanel)enumeration.nextElement();
	    if	(s==null) continue;
	    else if (s.graph instanceof Fxi) {
		((Fxi)s.graph).setIndexPercent(indexPercent);
		s.repaint(0);
		vcrIndex = ((Fxi)s.graph).indexElement;
	    }
	}
    }

    /**
     * Set Index Value. (used for snapshot, restore)
     */
    public void setIndexValue(float indexValue) {

	// Find the range of the global index values
	float min = Float.MAX_VALUE;
	float max = -Float.MAX_VALUE;	
	int percent;	

	Enumeration enumeration = graphPanelV.elements();
 	while (enumeration.hasMoreElements()) {
	    GraphPanel s = (GraphPanel)enumeration.nextElement();

	    if (s==null) continue;
	    else if (s.graph instanceof Fxi) {

		Fxi fxi = (Fxi)s.graph;
 		((Fxi)s.graph).setIndexValue(indexValue);

		if ( fxi.globalIndexMin < min ) {
		    min = fxi.globalIndexMin;
		}
		if  ( fxi.globalIndexMax > max ) {
		    max = fxi.globalIndexMax;
		}
	    }
	}

	repaint();

	// Example: Fxi ranges joined to 0..10 and indexValue 2.5 give 25 percent; with no Fxi graph
	// min stays Float.MAX_VALUE, so a finite value gives 0.
	if ( indexValue <= min ) {
	    percent = 0;
	} else if ( indexValue >= max ) {
	    percent = 100;
	} else {
	    percent = (int)(100.0 * (indexValue - min) / (max - min));
	}

	if ( vcrPanel != null ) {
	    // The flag makes the next stateChanged skip setIndexPercent, since the graphs already hold
	    // this value.
	    ignoreSliderEvent = true;
	    setSliderValue( percent );
	}

    }
	
    // Set the slider to the percent of current dataset values.
    private void setSliderValue(int value ) {
	// Example: a slider from 0 to 200 at 25 percent lands on 50, and vcrIndex takes that slider
	// position.
	int index = vcrPanel.slider.getMinimum(); // Set base.
	index += (int)( ( vcrPanel.slider.getMaximum() - vcrPanel.slider.getMinimum() ) * value / 100.0f );
	vcrIndex = index;
	vcrPanel.slider.setValue(vcrIndex);
    }
	
    public void updateVCR() {
	if (vcrPanel != null) {
	    // The slider's maximum becomes the largest index any panel reports, and the slider jumps
	    // to that end.
	    int maxIndex = 0;
	    Enumeration enumeration = graphPanelV.elements();
	    while (enumeration.hasMoreElements()) {
		int value = ((GraphPanel)enumeration.nextElement()).getMaxIndex();
		if (value > maxIndex) {
		    maxIndex = value;
		}
	    }
	    vcrPanel.slider.setMaximum(maxIndex);
	    vcrPanel.slider.setValue(vcrPanel.slider.getMaximum());
	}
    }

    protected void beginIndex() {
	vcrIndex = 0;
	vcrPanel.slider.setValue(0);
    }
    
    protected void endIndex() {
	vcrPanel.slider.setValue(vcrPanel.slider.getMaximum());
    }
    
    public void incrementIndex() {
	changeIndex(1);
    }
    
    public void decrementIndex() {
	changeIndex(-1);
    }
    
    /**
     * Update slider based on graph panels that contain Fxi graphs.
     */
    private void changeIndex(long value) {	
	// The maximum is refreshed from all panels before stepping.
	int maxIndex = 0;
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    int maximum = ((GraphPanel)enumeration.nextElement()).getMaxIndex();
	    if (maximum > maxIndex) {
		maxIndex = maximum;
	    }
	}
	vcrPanel.slider.setMaximum(maxIndex);
	// Stepping wraps at both ends: with maximum 10, 10 plus 1 gives 0 and 0 minus 1 gives 10.
	int index= (int)(vcrPanel.slider.getValue() + value);	// Increment slider index.
	
	// Loop
	if (index < 0) {
	    index= vcrPanel.slider.getMaximum();
	}
	else if (index > vcrPanel.slider.getMaximum()) {
	    index= 0;
	}
	vcrPanel.slider.setValue(index);
    }

    /**
     * Set the elapsed index based on the elapsed time and the animation speed.
     */
    private void setIndex(long elapsedTime) {
	int maxIndex = 0;
	Enumeration enumeration = graphPanelV.elements();
	while (enumeration.hasMoreElements()) {
	    int max = ((GraphPanel)enumeration.nextElement()).getMaxIndex();
	    if (max > maxIndex) {
		maxIndex = max;
	    }
	}
	vcrPanel.slider.setMaximum(maxIndex);
	int sliderValue = vcrPanel.slider.getValue();
	// Elapsed milliseconds become ticks, signed by direction and wrapped by the maximum: at speed
	// 50, 1230 ms is 24 ticks, which on a maximum of 20 gives 4 forward and -4 backward; a maximum
	// of 0 makes the remainder throw ArithmeticException, which run catches.
	int index = (int)((elapsedTime / animationSpeed) * animate % vcrPanel.slider.getMaximum());

	// Java's remainder keeps the sign of the dividend, so backward play gives negatives that this
	// loop lifts into range, -4 becoming 16.
	while (index < 0) {
	    index += vcrPanel.slider.getMaximum();
	}
	vcrPanel.slider.setValue(index);
    }

    protected synchronized void sendSurfaceView(int currentDragMode, float zoomFactor, double dragXAngle, double dragZAngle ) {
	return;
    }

	/** Unimplemented */
    public void componentHidden(ComponentEvent e) {
    }

	/** Unimplemented */
    public void componentMoved(ComponentEvent e) {
    }

	/** Unimplemented */
    public void componentShown(ComponentEvent e) {
		
    }

    public void componentResized(ComponentEvent e) {
		// Don't reset the scopePanel for NetCDF...
		if ((nRows == 1) && (nColumns == 1) && (netCDFPanel == null)) {
		    scopePanel.fillGraphs();
		}
    }
	
    public synchronized void actionPerformed(ActionEvent e) {
	// vcrPanel sees every action first, so this handler needs a VCR panel.
	vcrPanel.vcrButtonAction(e);
	
	if (e.getActionCommand().equals( "startB" )){
	    // Clearing animate makes run leave its loop; the pause of three ticks lets the animator's
	    // current one-tick sleep end before the index is reset.
	    animate = 0;
	    animator = null;
	    try {
		Thread.sleep(3 * animationSpeed);
	    }
	    catch (Exception ex) {
		System.out.println ("animation exception: " + ex);
	    }
	    sendInteraction(1); 
	    beginIndex();
	}
	else if (e.getActionCommand().equals( "playBackB" )) {
	    // Resetting the start time makes time-based play count from zero again.
	    animStartTime = System.currentTimeMillis();
	    // A stopped animation gets a new thread; a running one only changes direction and keeps
	    // its thread.
	    if (animate == 0) {
		animate = -1;
		animator = new Thread(this);
		animator.start();
	    }
	    else if (animate == 1) {
		animate = -1;
	    }
	    sendInteraction(7); 
	}
	else if (e.getActionCommand().equals("stepBackB")) {
	    decrementIndex(); 
	    sendInteraction(4); 
	}
	else if (e.getActionCommand().equals("stopB")) {
	    // The stop message is sent before animate is cleared.
	    sendInteraction(5); 
	    animate = 0;
	    animator = null;
	}
	else if (e.getActionCommand().equals("stepForwardB")) {
	    incrementIndex(); 
	    sendInteraction(3); 
	}
	else if (e.getActionCommand().equals("playForwardB")) {
	    animStartTime = System.currentTimeMillis();
	    if (animate == 0) {
		animate = 1;
		animator = new Thread(this);
		animator.start();
	    }
	    else if (animate == -1) {
		animate = 1;
	    }
	    sendInteraction(6); 
	}
	else if (e.getActionCommand().equals("endB")) {
	    animate = 0;
	    animator = null;
	    try {
		Thread.sleep(3 * animationSpeed);
	    }
	    catch (Exception ex) {
		System.out.println ("animation exception: " + ex);
	    }
	    sendInteraction(2); 
	    endIndex();
	}
    }
    
	/**Unimplemented*/
    public void keyTyped(KeyEvent evt) {
    }
    
	/**Unimplemented*/
    public void keyReleased(KeyEvent evt) {
    }
    
    /**
     * Right and left arrows step the index by one, wrapping at the ends. A frame without a VCR
     * panel has no index to step.
     */
    public void keyPressed(KeyEvent evt) {
	if (vcrPanel == null) return;
	if (evt.getKeyCode() == KeyEvent.VK_RIGHT) {
	    incrementIndex();
	}
	else if (evt.getKeyCode() == KeyEvent.VK_LEFT) {
	    decrementIndex();
	}
    }
    
    @Override
    public boolean isFocusable() {
	// Being focusable lets the frame receive the arrow keys its key listener handles.
	return true;
    }
    
	/** 
	 *  handle VCR slider.  Pass the index to graphs.
	 */
    public void stateChanged(ChangeEvent e) {
	JSlider slider = (JSlider)e.getSource();
	int value = slider.getValue();
	// ratio is the slider's share of its maximum, so 50 of 200 gives 0.25; a maximum of 0 makes
	// the float division give NaN or infinity.
	float ratio = (float)value / (float)slider.getMaximum();
	
	if (!ignoreSliderEvent) {
	    setIndexPercent(ratio, value);
	}
	ignoreSliderEvent = false;
	// The slider position is sent to collaborators even when the graph update was skipped.
	sendInteraction(8);
    }
    
    /**
     * Bring Graphs up to speed.
     */
    public void run() {
	// The loop checks animate only between ticks, so stop, start and end take effect after the
	// current sleep; a failing tick is printed and the loop goes on.
	while (animate==1 || animate==-1) {
	    try {
		Thread.sleep(animationSpeed);
		if (dropFrames) {
		    setIndex(System.currentTimeMillis() - animStartTime);
		}
		else  {
		    changeIndex(animate);
		}
	    }
	    catch (Exception e) {
		System.out.println ("animation exception: " + e);
	    }
	}
    }
}
