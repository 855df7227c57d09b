/*
 * Builds the application's menu bar: six menus (File, Desktop, Window, Graph, Options, Help)
 * followed by label-size, shrink/enlarge and QuickLook buttons. The constructor registers the
 * given ElVis as the action listener on every button and menu item, so all menu commands are
 * handled there. The static ElVis.application flag decides whether the extra File, Desktop and
 * Window items are added. adjust can later strip a fixed set of items back out, so those items are
 * kept in fields rather than in constructor locals.
 */
package sv.graph;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
Menu bar for ElVis
*/
public class EMenuBar extends JMenuBar {
    private static final long serialVersionUID = 7958570219794271678L;
    /**
     * Menus and items held as fields so that adjust can remove items from these same menu objects
     * after construction.
     */
    JMenu File=new JMenu("File");
    JMenuItem loadURL=new JMenuItem("Browse URL");   
    JMenuItem load=new JMenuItem("Load File"); 
 
    JMenu Desktop = new JMenu("Desktop");
    JMenuItem rplot=new JMenuItem("rplot...");
    JMenuItem cstate=new JMenuItem("cstate...");
    JMenuItem transp=new JMenuItem("transp...");
    JMenuItem numpy=new JMenuItem("NumPy/Sage...");
    JMenuItem balloon=new JMenuItem("balloon...");
    
    JMenu Window = new JMenu("Window");
    /**
     * Created by the constructor in both modes, but filled and attached to Window only when
     * ElVis.application is true.
     */
    JMenu clearSubMenu;
    JMenu deleteSubMenu;
    JMenuItem  fxtofxi=new JMenuItem("Fx -> Fxi");
    JMenuItem collectorOn=new JMenuItem("Start Collecting");
    JMenuItem collectorOff=new JMenuItem("Stop Collecting");
    JMenuItem clearCell,clearRow,clearColumn,clearAll;
    JMenuItem deleteRow,deleteColumn;

    /**
    Constructor for Menu
    @param se Client (in application) or applet
     */
     
    public EMenuBar(ElVis se)
    {
        // All items and buttons share one listener, se. ElVis tells them apart by action command,
        // which for a JMenuItem with no command set is its label text, so renaming a label also
        // changes the command ElVis receives.
        JMenu Graph=new JMenu("Graph");
        JMenu Options=new JMenu("Options");
        JMenu Help=new JMenu("Help   ");
 	// Disabled blank menu used as a visual gap in the bar between Help and the buttons.
 	JMenu space=new JMenu("  ");
 	space.setEnabled(false);

// Buttons to shrink / enlarge

	
       	NButton shrink_enlarge=new NButton("<----|---->");
        shrink_enlarge.addActionListener(se);
        shrink_enlarge.setFrameManager(ElVis.frameManager);
        shrink_enlarge.setToolTipText("Shrink/Enlarge Graphs");
		
	// The shown text "+T" differs from the command, so ElVis receives "Bigger Labels" rather than
	// the label.
	JButton Bigger_Labels=new JButton("+T");
        Bigger_Labels.addActionListener(se);
        Bigger_Labels.setActionCommand("Bigger Labels");
	Bigger_Labels.setToolTipText("Bigger Labels");

	
        PButton QuickLook=new PButton("QuickLook");
        QuickLook.addActionListener(se);
        QuickLook.setActionCommand("QuickLook");
        QuickLook.setFrameManager(ElVis.frameManager);
        QuickLook.setToolTipText(
         "Display full size graph while holding down "
        +"button.  Can also press MB2 in "  
        +"graph for a quick look");

	JButton Smaller_Labels=new JButton("-T");
        Smaller_Labels.addActionListener(se);
        Smaller_Labels.setActionCommand("Smaller Labels");
	Smaller_Labels.setToolTipText("Smaller Labels");

	JButton Reset_Labels=new JButton("Reset Labels");
        Reset_Labels.addActionListener(se);
        Reset_Labels.setActionCommand("Reset Label Height");
	Reset_Labels.setToolTipText("Original Size Labels");

        // Components appear left to right in the order they are added here.
        add(File);
 
        add(Desktop);

	add(Window);
	
        add(Graph);
 
        add(Options);
 
        add(Help);

	add(space);

        add(shrink_enlarge);
	// JMenuBar.add returns the added JMenu, so the spacer can be disabled in the same statement;
	// these gaps separate the button groups.
	add(new JMenu("  ")).setEnabled(false);
	add(Bigger_Labels);
	add(Smaller_Labels);
	add(Reset_Labels);
	add(new JMenu("  ")).setEnabled(false);
	add(QuickLook);


// ---------------------------- File
            load.addActionListener(se);
            loadURL.addActionListener(se);           
	    JMenuItem saveAll=new JMenuItem("Save All");
		saveAll.addActionListener(se);
            JMenuItem print=new JMenuItem("Print");
                print.addActionListener(se);
            JMenuItem exit=new JMenuItem("Exit");
                exit.addActionListener(se);

// ---------------------------- Window

		JMenuItem openGF= new JMenuItem("New GraphFrame");
		openGF.addActionListener(se);

		JMenuItem Max = new JMenuItem("Maximize & Fill");
		Max.addActionListener(se);

		JMenuItem fitOneP = new JMenuItem("Fit Scope Panel");
		fitOneP.addActionListener(se);
		
		JMenuItem fillOneP = new JMenuItem("Reset Scope Panel");
		fillOneP.addActionListener(se);
		
		JMenuItem AutoFitAll = new JMenuItem("Fit Graph");
		AutoFitAll.addActionListener(se);
		
		JMenuItem FillAllW = new JMenuItem("Fill Graphs");
		FillAllW.addActionListener(se);

		JMenuItem addRow = new JMenuItem("Add Row");
		addRow.addActionListener(se);
		
		JMenuItem addColumn = new JMenuItem("Add Column");
		addColumn.addActionListener(se);

		collectorOn.addActionListener(se);
		collectorOff.addActionListener(se);

		JMenuItem duplicate = new JMenuItem("Duplicate");
		duplicate.addActionListener(se);
		
                fxtofxi.addActionListener(se);

		JMenuItem showNc = new JMenuItem("Show NetCDF Panel");
		showNc.addActionListener(se);
		
		JMenuItem save = new JMenuItem("Save");
		save.addActionListener(se);
		
// ---------------------------- Desktop

		JMenuItem tile = new JMenuItem("Tile");
		tile.addActionListener(se);
		
		JMenuItem hide = new JMenuItem("Hide");
		hide.addActionListener(se);
		
		JMenuItem show = new JMenuItem("Show");
		show.addActionListener(se);

		JMenuItem closeAll = new JMenuItem("Close All");
		closeAll.addActionListener(se);

                rplot.addActionListener(se);
 		cstate.addActionListener(se);
		transp.addActionListener(se);
		numpy.addActionListener(se);
		balloon.addActionListener(se);
		JMenuItem nstxTools = new JMenuItem("NSTX Web Tools");
        	nstxTools.addActionListener(se);
		
// ---------------------------- Graph

		JMenuItem selectAll = new JMenuItem("Select All");
		selectAll.addActionListener(se);
		
		JMenuItem deselectAll = new JMenuItem("Unselect All");
		deselectAll.addActionListener(se);
		
		// The char argument sets the item's mnemonic key.
		JMenuItem Ax=new JMenuItem("Autoscale X",'X');
		Ax.addActionListener(se);
					
		JMenuItem Ay=new JMenuItem("Autoscale Y", 'Y');
		Ay.addActionListener(se);
			
		JMenuItem Axy=new JMenuItem("Autoscale X-Y", 'A');
		Axy.addActionListener(se);
			
		JMenuItem apply=new JMenuItem("Apply Scale All");
		apply.addActionListener(se);
			
		JMenuItem legend = new JMenuItem("Legend On/Off");
		legend.addActionListener(se);

		JMenuItem w_board=new JMenuItem("Whiteboard...");
		w_board.addActionListener(se);

		JMenuItem editor=new JMenuItem("Editor...");
		editor.addActionListener(se);
			
// ---------------------------- Options
			
			
		JMenuItem l_and_f = new JMenuItem("Look and Feel");
		l_and_f.addActionListener(se);

// ---------------------------- Help

			
		JMenuItem topic = new JMenuItem("Content");
		topic.addActionListener(se);
                JMenuItem about=new JMenuItem("About");
                about.addActionListener(se);

// ---------------------------- C and D menus

		clearSubMenu = new JMenu("Clear");
		deleteSubMenu = new JMenu("Delete");
			
		clearCell = new JMenuItem("Clear Cell");
		clearCell.addActionListener(se);
			
		clearRow = new JMenuItem("Clear Row");
		clearRow.addActionListener(se);
			
		clearColumn = new JMenuItem("Clear Column");
		clearColumn.addActionListener(se);
			
		clearAll = new JMenuItem("Clear All");
		clearAll.addActionListener(se);
			
		deleteRow = new JMenuItem("Delete Row");
		deleteRow.addActionListener(se);
			
		deleteColumn = new JMenuItem("Delete Column");
		deleteColumn.addActionListener(se);

// for applet build File Menu differently
			
	      File.add(loadURL);

      Desktop.add(tile);
      Desktop.add(hide);
      Desktop.add(show);
		// ElVis.application is read only here, so it must already be set when the menu bar is
		// built; later changes to it do not add or remove items.
		if(ElVis.application)
// for application build File Menu differently
	    {
	      File.add(load);
	      File.add(saveAll);
	      File.add(print);
	      File.add(exit);
		
	      Desktop.add(closeAll);
	   }
           Desktop.add(editor);
           Desktop.add(w_board);
           Desktop.add(rplot);
           Desktop.add(cstate);
           Desktop.add(transp);
           Desktop.add(numpy);
           Desktop.add(balloon);
           Desktop.add(nstxTools);
	   Window.add(openGF);
      Window.add(Max);
			 Window.add(AutoFitAll);
       Window.add(FillAllW);
      
       
        
		Window.add(fitOneP);
		Window.add(fillOneP);
      Window.add(duplicate);
      Window.add (fxtofxi);
			
			// Second application-only block: row, column, NetCDF, collector and save items, plus
			// the Clear and Delete submenus.
			if (ElVis.application)
			{
		          Window.add(addRow);
		          Window.add(addColumn);
		          Window.add(showNc);
		          Window.add(collectorOn);
		          Window.add(collectorOff);
		          Window.add(save);
		
			
		          // Mnemonics C and D are set only on the submenus that get attached, i.e. in
		          // application mode.
		          clearSubMenu.setMnemonic(KeyEvent.VK_C);
		          deleteSubMenu.setMnemonic(KeyEvent.VK_D);
			
					
		          clearSubMenu.add(clearCell);
		          clearSubMenu.add(clearRow);
		          clearSubMenu.add(clearColumn);
		          clearSubMenu.add(clearAll);
		
		          deleteSubMenu.add(deleteRow);
		          deleteSubMenu.add(deleteColumn);
			
		          Window.add(clearSubMenu);
		          Window.add(deleteSubMenu);
			}
				
			Graph.add(selectAll);
		 Graph.add(deselectAll);
       	 Graph.add( Ax);
         Graph.add(Ay);
		 Graph.add(Axy);
		 Graph.add(apply);
      	 Graph.add(legend);
       	 Options.add( l_and_f);
       	Help.add(topic);
		 Help.add(about);


			
      
    }

	/**
	 * Removes a fixed set of items from File, Desktop and Window.
	 */
	public void adjust(String drawMode){
		
		
			// Removing an item that was never added, such as load when ElVis.application is false,
			// leaves the menu unchanged, so this runs in either mode.
			File.remove(load);
			File.remove(loadURL);
			Desktop.remove(rplot);
			Desktop.remove(cstate);
			Desktop.remove(transp);
			Desktop.remove(balloon);
		       Window.remove (fxtofxi);
			
			// The collector items are removed here even though they were added only in application
			// mode.
			Window.remove (collectorOn);
			Window.remove(collectorOff);
			 
	}


}
