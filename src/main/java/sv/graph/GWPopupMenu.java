/*
 * Builds a right-click popup menu for a graph panel and routes each chosen item to that panel, its
 * scope panel, its editor, its monitor or its graph. The constructor builds the menu once from the
 * panel it is given. The Save Image, monitor and presentation items are added only when the
 * matching graph or monitor exists at that moment. Every item reports to the same actionPerformed
 * method, which matches the item's action command against fixed strings. Each branch except the 1
 * Column and 1 Row layouts ends with a repaint of the panel.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** This class constructs a popup menu for scope
*/
public class GWPopupMenu implements ActionListener {

  /**
   * Stays null when the constructor is given a null panel, because createMenu returns before
   * building anything.
   */
  public JPopupMenu     popup;
  /**
   * Target of every menu action; show replaces it, so actions go to the panel the menu was last
   * shown on.
   */
  GraphPanel  graphPanel;

  //*** GLOBAL  VARIABLES
  public static int globalpres = -1; //Presentation last chosen from the menu
  //***

  /** Constructor */
  public GWPopupMenu(GraphPanel graphPanel) {
    // Must be set before createMenu, which reads the panel's graph, graph2d and monitor to decide
    // which optional items to add.
    this.graphPanel = graphPanel;
    createMenu();
  }


  /**
  * Creates the pop-up menu for the graph panel
  */
  void createMenu(){

    // With no panel there is nothing to inspect, so no menu is built at all.
    if (graphPanel==null) return;

    // create menu
    popup = new JPopupMenu("GraphWindow");

    // Fit Graph
    JMenuItem fitGraph = new JMenuItem("Fit Graph");
    // Items without setActionCommand report their label as the action command, so each label here
    // must match the string tested in actionPerformed exactly; changing a label alone stops that
    // item from doing anything.
    fitGraph.addActionListener(this);
    popup.add(fitGraph);

    // Maximum Fit
    JMenuItem mFit = new JMenuItem("Max & Fill");
    mFit.addActionListener(this);
    popup.add(mFit);

    // Restore 
    JMenuItem mRestore = new JMenuItem("Restore");
    mRestore.addActionListener(this);
    popup.add(mRestore);

    // Fill grid
    JMenuItem fillGrid = new JMenuItem("Fill Graphs");
    fillGrid.addActionListener(this);
    popup.add(fillGrid);

    // Reset grid
    JMenuItem resetGraphs = new JMenuItem("Reset Graphs");
    resetGraphs.addActionListener(this);
    popup.add(resetGraphs);


    // Select All 
    JMenuItem selectAll = new JMenuItem("Select All");
    selectAll.addActionListener(this);
    popup.add(selectAll); 

    // Unselect All 
    JMenuItem unselectAll = new JMenuItem("Unselect All");
    unselectAll.addActionListener(this);
    popup.add(unselectAll); 


    // Autoscale Menu
    JMenu autoscaleMenu = new JMenu("AutoScale");
    autoscaleMenu.addActionListener(this);
    popup.add(autoscaleMenu);
    // Autoscale Menu items
    // Autoscale x
    JMenuItem autoscaleX = new JMenuItem("AutoScale X");
    autoscaleX.addActionListener(this);
    autoscaleMenu.add(autoscaleX);
    // Autoscale y
    JMenuItem autoscaleY = new JMenuItem("AutoScale Y");
    autoscaleY.addActionListener(this);
    autoscaleMenu.add(autoscaleY);
    // Autoscale x-y
    JMenuItem autoscaleXY = new JMenuItem("AutoScale X-Y");
    autoscaleXY.addActionListener(this);
    autoscaleMenu.add(autoscaleXY);


    // Axis Scale 
    JMenu axisScale = new JMenu("Axis Scale");
    autoscaleMenu.addActionListener(this);
    popup.add(axisScale);
    // Axis Scale menu items
    // Lin-Lin
    JMenuItem axisLinXLinY = new JMenuItem("Linear X - Linear Y");
    // An explicit action command decouples dispatch from the visible label, so these axis items
    // can be relabelled freely.
    axisLinXLinY.setActionCommand("axisLinXLinY");
    axisLinXLinY.addActionListener(this);
    axisScale.add(axisLinXLinY);
    // Lin-Log
    JMenuItem axisLinXLogY = new JMenuItem("Linear X - Log Y");
    axisLinXLogY.setActionCommand("axisLinXLogY");
    axisLinXLogY.addActionListener(this);
    axisScale.add(axisLinXLogY);
    // Log-Lin
    JMenuItem axisLogXLinY = new JMenuItem("Log X - Linear Y");
    axisLogXLinY.setActionCommand("axisLogXLinY");
    axisLogXLinY.addActionListener(this);
    axisScale.add(axisLogXLinY);    
    // Log-Log
    JMenuItem axisLogXLogY = new JMenuItem("Log X - Log Y");
    axisLogXLogY.setActionCommand("axisLogXLogY");
    axisLogXLogY.addActionListener(this);
    axisScale.add(axisLogXLogY);


    // Apply scale all
    JMenuItem applyScaleAll = new JMenuItem("Apply Scale All");
    applyScaleAll.addActionListener(this);
    popup.add(applyScaleAll);

	// print and save items; any exception while adding them is ignored
	try {
	// Print
	JMenuItem print = new JMenuItem("Print");
	// Print and Save are added inside a try block whose catch is empty, so if adding them throws,
	// building continues with the Copy item.
	print.addActionListener(this);
	popup.add(print);

	// Save
	JMenuItem save = new JMenuItem("Save");
	save.addActionListener(this);
	popup.add(save);
    } 
	catch( Exception e ) {}



      // Copy graph
      JMenuItem copyGraph = new JMenuItem("Copy");
      copyGraph.addActionListener(this);
      popup.add(copyGraph); 

      // Paste graph
      JMenuItem pasteGraph = new JMenuItem("Paste");
      pasteGraph.addActionListener(this);
      popup.add(pasteGraph); 


      JMenuItem saveOneColumn = new JMenuItem("1 Column");
      saveOneColumn.addActionListener(this);
      popup.add(saveOneColumn);

      JMenuItem saveOneRow = new JMenuItem("1 Row");
      saveOneRow.addActionListener(this);
      popup.add(saveOneRow);

      //Saves image for Fxi graphs
    if (graphPanel.graph instanceof Fxi) {
      // Added only when the graph is an Fxi at build time; the Save Image branch in
      // actionPerformed casts to Fxi without checking, relying on this condition.
      JMenuItem fxSaveImage = new JMenuItem("Save Image");
      fxSaveImage.addActionListener(this);
      popup.add(fxSaveImage);
    }

    // Monitor Menu
    if( graphPanel.graphIndexedMonitor!=null ) {
      // Start monitor menu item
      JMenuItem startMonitor = new JMenuItem("Start Monitor");
      // Because these items exist only when a monitor was present at build time, the Start and
      // Stop branches call the monitor without a null check.
      startMonitor.addActionListener(this);
      popup.add(startMonitor);
      // Stop monitor menu item
      JMenuItem stopMonitor = new JMenuItem("Stop Monitor");
      stopMonitor.addActionListener(this);
      popup.add(stopMonitor);
    }

    ///Presentation Menu
    if(graphPanel.graph2d != null){
	// Presentation Menu
	JMenu presentationMenu = new JMenu("Presentation");
	presentationMenu.addActionListener(this);
	popup.add(presentationMenu);
	// Presentation Menu items
	// graph types: 1 = f(x,i), 2 = animated, 4 = surface, 5 = contour, 12 = color map
	//Animation pres menu item
	JMenuItem preAnimated = new JMenuItem("Animated");
	preAnimated.setActionCommand("presAnimated");
	preAnimated.addActionListener(this);
	presentationMenu.add(preAnimated);
	// Each presentation item is disabled when it matches the current graph type, so the active
	// presentation cannot be chosen again; for example, a type of 5 disables Contour and leaves
	// the other four enabled.
	if(graphPanel.getGraphType()==2)
	    preAnimated.setEnabled(false);
	//fx(x,i) pres menu item
	JMenuItem preFx = new JMenuItem("f(x,i)");
	preFx.setActionCommand("presFx");
	preFx.addActionListener(this);
	presentationMenu.add(preFx);
	if(graphPanel.getGraphType()==1)
	    preFx.setEnabled(false);
	//Surface pres menu item 
	JMenuItem preSurface = new JMenuItem("Surface");
	preSurface.setActionCommand("presSurface");
	preSurface.addActionListener(this);
	presentationMenu.add(preSurface);
	// Surface is disabled only when the type is 4 and the surface still has memory; the &&
	// short-circuits, so the cast to Surface runs only when the type is 4.
	if((graphPanel.getGraphType()==4)&&(((Surface) (graphPanel.graph)).hasNoMemory()==false))
	    preSurface.setEnabled(false);
	//Contour pres menu item
	JMenuItem preContour = new JMenuItem("Contour");
	preContour.setActionCommand("presContour");
	preContour.addActionListener(this);
	presentationMenu.add(preContour);
	if(graphPanel.getGraphType()==5)
	    preContour.setEnabled(false);
	//Color Map pres menu item
	JMenuItem preColorMap = new JMenuItem("Color Map");
	preColorMap.setActionCommand("presColorMap");
	preColorMap.addActionListener(this);
	presentationMenu.add(preColorMap);
	if(graphPanel.getGraphType()==12)
	    preColorMap.setEnabled(false);
    }



  }


    /**
     * Reuses one menu across panels, but the items and their enabled states still reflect the
     * panel passed to the constructor.
     */
    public void show(GraphPanel parent, int x, int y) {
	graphPanel = parent;
	popup.show(graphPanel, x, y);
    }

  ///////////////////////////////////////////////////////////
  // ACTION LISTENER
  ///////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent actionEvent) {

    // Either the item's label or the command set with setActionCommand, depending on how the item
    // was built.
    String arg = actionEvent.getActionCommand();

    //*** GRAPH FIT

    if( arg.equals("Fit Graph") ) {
      graphPanel.scopePanel.fitGraphs();
    }

    //*** MAXIMUM FIT

    else if( arg.equals("Max & Fill") ) {
      // The graphs are maximised first and then fill the grid; Restore below uses the same
      // restore-then-fill order.
      graphPanel.scopePanel.maximumFit();
      graphPanel.scopePanel.fillGraphs();
    }


    //*** RETORE

    else if( arg.equals("Restore") ) {
      graphPanel.scopePanel.restore();
      graphPanel.scopePanel.fillGraphs();
    }

    //*** FILL GRID

    else if( arg.equals("Fill Graphs") ) {
      graphPanel.scopePanel.fillGraphs();
    }

    //*** RESET GRID

    else if( arg.equals("Reset Graphs") ) {
      graphPanel.scopePanel.resetCellSize();
    }


    //*** SELECT

    else if( arg.equals("Select All") ) {
	// select the editor's components too, if there is an editor
	if( graphPanel.graphEditor!=null ) { graphPanel.graphEditor.selectAll(); }
	// The editor's selection is updated first, when there is an editor, and the scope panel's
	// selection is always updated.
	graphPanel.scopePanel.selectAll();
    }

    //*** UNSELECT

    else if( arg.equals("Unselect All") ) {
	if( graphPanel.graphEditor!=null ) { graphPanel.graphEditor.clearAll(); }
	graphPanel.scopePanel.unselectAll();
    }

    //*** AUTOSCALE

   else if( arg.equals("AutoScale X") ) {
      graphPanel.scopePanel.autoscale(true,false);
    }

    else if( arg.equals("AutoScale Y") ) {
      graphPanel.scopePanel.autoscale(false,true);
   }

   else if( arg.equals("AutoScale X-Y") ) {
      graphPanel.scopePanel.autoscale(true,true);
   }

   //*** Apply Scale All

   else if( arg.equals("Apply Scale All") ) {
     graphPanel.scopePanel.applyScaleAll();
   }
   
   //*** SAVE

   else if( arg.equals("Save") ) {
     graphPanel.scopePanel.graphFrame.writeFile();
   }

   //*** PRINT

   else if( arg.equals("Print") ) {
     // Full-page printing is requested only when the panel's border is selected and its graph is a
     // DataTable; any other combination prints normally.
     boolean fullPage = (graphPanel.getBorderSelected() && graphPanel.graph instanceof DataTable);
     // The dialog starts in the last used print directory and returns the new one, which is stored
     // in the shared static field and then saved to preferences.
     ElVis.printDirectory = graphPanel.scopePanel.graphFrame.printDialog(ElVis.printDirectory,fullPage);
     Preferences.savePRINT(ElVis.printDirectory.toString());
   }

    //*** COPY

    else if( arg.equals("Copy") ) {
	// The clipboard belongs to the editor, so without an editor there is nothing to copy to.
	if( graphPanel.graphEditor!=null ) { graphPanel.graphEditor.copyGraph(graphPanel); }
    }

    //*** PASTE

    else if( arg.equals("Paste") ) {
	// Pastes whatever the editor currently holds in clipboardGW; without an editor the command
	// does nothing.
	if( graphPanel.graphEditor!=null ) { graphPanel.paste(graphPanel.graphEditor.clipboardGW); }
    }


    //*** Start MONITOR

    else if( arg.equals("Start Monitor") ) {
	graphPanel.graphIndexedMonitor.startMonitor();
    }

    //*** Stop MONITOR

    else if( arg.equals("Stop Monitor") ) {
	graphPanel.graphIndexedMonitor.stopMonitor();
    }
   
    // Presentation menu items 
    //Animated menu item
    else if( arg.equals("presAnimated") ) {
      if( graphPanel.graph2d!=null ) {
	  // Animated is the only presentation set through the two-argument setGraphType, passing false
	  // as the second argument.
	  graphPanel.graph2d.setGraphType(2, false);
	  // Records the choice in the static field, so the last presentation picked is visible to
	  // every instance.
	  globalpres = 2;
      }
     
    }  
    ///Fx(x,i)  menu item
    else if( arg.equals("presFx") ) {
      if( graphPanel.graph2d!=null ) {
	  // globalpres is updated only when graph2d exists, so a null graph2d leaves the previous
	  // choice recorded.
	  graphPanel.graph2d.setGraphType(1);
	  globalpres = 1;
      }
    }     
    ///Surface menu item
    else if( arg.equals("presSurface") ) {
	if( graphPanel.graph2d!=null ) {
	    graphPanel.graph2d.setGraphType(4);
	    globalpres = 4;
	}
    }     
      
      ////Contour menu item
    else if (arg.equals("presContour") ) {
	if(graphPanel.graph2d!=null){
	    graphPanel.graph2d.setGraphType(5);
	    globalpres = 5;
	}
    } 
    //// ColorMap menu item
      else if (arg.equals("presColorMap") ) {
	if(graphPanel.graph2d!=null){
	    graphPanel.graph2d.setGraphType(12);
	    globalpres = 12;
	}
      }


      // AXIS SCALE
    else if( arg.equals("axisLinXLinY") ) {
	if((graphPanel.graph!=null)){
	    // Each axis item sets both axes, X first and then Y, using the linear and logarithmic
	    // style constants from Fx.
	    graphPanel.graph.setXScaleStyle(Fx.LINEAR);
	    graphPanel.graph.setYScaleStyle(Fx.LINEAR); 
	}
    }  
    else if( arg.equals("axisLinXLogY") ) {
	if((graphPanel.graph!=null)){
	    graphPanel.graph.setXScaleStyle(Fx.LINEAR);
	    graphPanel.graph.setYScaleStyle(Fx.LOGARITHMIC); 
	}
    }  
    else if( arg.equals("axisLogXLinY") ) {
	if((graphPanel.graph!=null)){
	    graphPanel.graph.setXScaleStyle(Fx.LOGARITHMIC);
	    graphPanel.graph.setYScaleStyle(Fx.LINEAR); 
	}
    }  
    else if( arg.equals("axisLogXLogY") ) {
	if((graphPanel.graph!=null)){
	    graphPanel.graph.setXScaleStyle(Fx.LOGARITHMIC);
	    graphPanel.graph.setYScaleStyle(Fx.LOGARITHMIC); 
	}
    }   
    // SAVE IMAGE
    else if( arg.equals("Save Image") ) {
      ((Fxi)graphPanel.graph).saveAsImage();
    }
    else if( arg.equals("1 Column") ) {
      // The table is rebuilt with one row and the graphs are fitted to the new layout before the
      // scope panel repaints; the early return skips the single-panel repaint at the end.
      graphPanel.scopePanel.restructureTableRows(1);
      graphPanel.scopePanel.fitGraphs();
      graphPanel.scopePanel.repaint();
      return;
    }
    else if( arg.equals("1 Row") ) {
      // Same sequence as 1 Column but with one column, and it also returns before the panel
      // repaint.
      graphPanel.scopePanel.restructureTableColumns(1);
      graphPanel.scopePanel.fitGraphs();
      graphPanel.scopePanel.repaint();
      return;
    }

    // Reached after every other branch, including commands that match no test, so the panel is
    // always redrawn after a menu choice that does not return early.
    graphPanel.repaint();

  }
}
