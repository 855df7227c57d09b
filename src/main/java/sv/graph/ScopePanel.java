package sv.graph;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Hosts one or more <code>GraphPanel</code> 
 * objects in a <code>JPanel</code>.  When the GraphFrame
 * object is resized, the <code>ScopePanel</code> 
 * also needs to be resized to fit the needs of the<code>GraphFrame</code> object.
 *
 *@see        GraphPanel
 */
public class ScopePanel extends JPanel implements Scrollable {

	private static final long serialVersionUID = 4823527268544060157L;
	/**
	 * Kept equal to the layout's track counts, since loops over the layout use them as bounds.
	 */
	int nRows, nColumns;

	JScrollPane parentScrollPane;

	// the GraphPanel objects hosted by this panel
	public Vector<Object> graphPanelV = new Vector<Object>();

	TableLayout layout;

	// managing frame that hosts this <code>ScopePanel</code> object.
	GraphFrame graphFrame;
	
	private int maxUnitIncrement = 1;
	private Cursor cursorSResize, cursorEResize, cursorSEResize;

	// resize graphs
	// variable number of rows
	private boolean wildCardRows = false;
	// variable number of column
	private boolean wildCardColumns = false;
	
	// will be set to nRows if fixed number
	private int fixedRows = -1;
	// will be set to nColumns if fixed number
	private int fixedColumns = -1;
	

	/**
	 * Creates a new instance of <code>ScopePanel</code> and resets various internal parameters.
	 *
	 * @param nRows The number of rows of graphs.
	 * @param nColumns The number of columns of graphs.
	 * @param columnWidth The initial width of each column.
	 * @param rowHeight The initial height of each row.
	 * @param parentScrollPane The scroll pane showing this panel.
	 * @param graphFrame The frame hosting this panel.
	 */
	public ScopePanel(int nRows, int nColumns, int columnWidth, int rowHeight, JScrollPane parentScrollPane, GraphFrame graphFrame) {

		super();

		this.parentScrollPane = parentScrollPane;
		this.graphFrame = graphFrame;

		this.nRows = nRows;
		this.nColumns = nColumns;

		layout = new TableLayout();
		double[] column = new double[this.nColumns];

		for (int i = 0; i < this.nColumns; i++) {
			column[i] = columnWidth;
		}		

		layout.setColumn(column);

		double[] row = new double[this.nRows];

		for (int i = 0; i < this.nRows; i++) {
			row[i] = rowHeight;
		}

		layout.setRow(row);

		this.setLayout(layout);

		cursorSResize = new Cursor(Cursor.S_RESIZE_CURSOR);
		cursorEResize = new Cursor(Cursor.E_RESIZE_CURSOR);
		cursorSEResize = new Cursor(Cursor.SE_RESIZE_CURSOR);	

	}

	/**
	 * Inserts a row into the layout array.
	 *
	 * @param row The index of the row to insert.
	 */
	protected void addRow(int row) {

		// increment the number of rows
		nRows ++;

		// insert the row
		layout.insertRow(row, layout.getRow(0));

		// redo the layout for the row and all subsequent 
		this.doLayout();
		this.repaint();
	}


	/**
	 * Inserts a column into the layout array.
	 *
	 * @param column The index of the column to insert.
	 */
	protected void addColumn(int column) {
		nColumns ++;
		// The new column copies column 0's width.
		layout.insertColumn(column, layout.getColumn(0));
		this.doLayout();
		this.repaint();
	}

	/**
	 * Deletes a row from the layout array.
	 *
	 * @param row The index of the row to delete.
	 */
	public void deleteRow(int row) {

		nRows --;
		layout.deleteRow(row);
		this.doLayout();
		this.repaint();

	}

	/**
	 * Deletes a column from the layout array.
	 *
	 * @param column The index of the column to delete.
	 */
	public void deleteColumn(int column) {

		nColumns--;
		layout.deleteColumn(column);
		this.doLayout();
		this.repaint();

	}

	/**
	 * Sets the height of a row.
	 *
	 * @param row The row to adjust.
	 * @param amount The amount pixels to adjust by.
	 */
	public void setRowHeight(int row, int amount) {

		// current row height
		double size = layout.getRow(row);

		// don't let row get too small
		if (size + amount > 5) {

			size += amount;
			// The layout still holds the old row height here, so starting the sum at amount yields
			// the new total. Rows of 100 and 100 grown by 20 give 220.
			double totalHeight = amount;
			for (int i = 0; i < nRows; i ++) {
				totalHeight += layout.getRow(i);
			}
			double totalWidth = 0;
			for (int i  = 0; i < nColumns; i++) {
				totalWidth += layout.getColumn(i);
			}

			Dimension dim = new Dimension((int)totalWidth, (int)totalHeight);
			parentScrollPane.setPreferredSize(dim);
			this.setPreferredSize(dim);

			Enumeration e = graphPanelV.elements();

			while (e.hasMoreElements()) {
				GraphPanel gp = (GraphPanel) e.nextElement();

				if (gp.getRow() == row) {
					gp.setHeight((int) size);
				}
			}

			layout.setRow(row, size);
			layout.layoutContainer(this);

			
			parentScrollPane.setViewportView(this);

			this.setCursor(cursorSResize);

		}
	}

	/**
	 * Sets the width of a column.
	 *
	 * @param column The column to adjust.
	 * @param amount The amount pixels to adjust by.
	 */
	public void setColumnWidth(int column, int amount) {

		// current column width
		double size = layout.getColumn(column);

		// don't let column get too small
		if (size + amount > 5) {

			size += amount;

			double totalHeight = 0;
			for (int i = 0; i < nRows; i ++) {
				totalHeight += layout.getRow(i);
			}

			// The sum starts at amount because the column being changed still has its old width in
			// the layout.
			double totalWidth = amount;
			for (int i  = 0; i < nColumns; i++) {
				totalWidth += layout.getColumn(i);
			}

			Dimension dim = new Dimension((int)totalWidth, (int)totalHeight);

			parentScrollPane.setPreferredSize(dim);
			this.setPreferredSize(dim);

			Enumeration e = graphPanelV.elements();

			while (e.hasMoreElements()) {
				GraphPanel gp = (GraphPanel) e.nextElement();

				if (gp.getColumn() == column) {
					gp.setWidth((int) size);
				}
			}

			layout.setColumn(column, size);
			layout.layoutContainer(this);

			parentScrollPane.setViewportView(this);

			this.setCursor(cursorEResize);

		}
	}

	/**
	 * Sets the size of this <code>ScopePanel</code> object.
	 *
	 * @param d The size to set.
	 */
	public void setTotalSize(Dimension d) {

		// divide the space evenly between each square in the scroll pane
		int rowH = d.height / nRows;
		// Integer division drops the remainder: 1000 px over 3 columns gives 333 each, 999 in
		// total. Zero rows or columns throws ArithmeticException.
		int colW = d.width / nColumns;
		for (int i = 0; i < nRows; i ++) {
			setRowHeightAbs(i, rowH);
		}
		for (int i  = 0; i < nColumns; i++) {
			setColumnWidthAbs(i, colW);
		}

	}

	/**
	 * Sets the height of a row.
	 *
	 * @param row The row to adjust.
	 * @param position The height in pixels to set to.
	 */
	public void setRowHeightAbs(int row, int position) {

		// Assumes every row gets the same height, as in the callers that loop over all rows. Each
		// call sets the preferred height to position times nRows.
		double totalHeight = position * nRows;
		double totalWidth = 0;
		for (int i  = 0; i < nColumns; i++) {
			totalWidth += layout.getColumn(i);
		}

		Dimension dim = new Dimension((int)totalWidth, (int)totalHeight);

		parentScrollPane.setPreferredSize(dim);
		this.setPreferredSize(dim);

		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {
			GraphPanel gp = (GraphPanel) e.nextElement();

			if (gp.getRow() == row) {
				gp.setHeight(position);
			}
		}

		layout.setRow(row, position);
		layout.layoutContainer(this);

		parentScrollPane.setViewportView(this);

		this.setCursor(cursorSResize);

	}

	/**
	 * Sets the width of a column.
	 *
	 * @param column The column to adjust.
	 * @param position The width in pixels to set to.
	 */
	public void setColumnWidthAbs(int column, int position) {

		// Assumes all columns get the same width, as in the callers that loop over all columns.
		double totalWidth = position * nColumns;
		double totalHeight = 0;
		for (int i = 0; i < nRows; i ++) {
			totalHeight += layout.getRow(i);
		}

		Dimension dim = new Dimension((int)totalWidth, (int)totalHeight);

		parentScrollPane.setPreferredSize(dim);
		this.setPreferredSize(dim);

		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {
			GraphPanel gp = (GraphPanel) e.nextElement();

			if (gp.getColumn() == column) {
				gp.setWidth(position);
			}
		}

		layout.setColumn(column, position);
		layout.layoutContainer(this);

		parentScrollPane.setViewportView(this);

		this.setCursor(cursorEResize);

	}

	/**
	 * Resets the size of the TableLayout.
	 */
	public void relayout() {
		double totalHeight = 0;
		for (int i = 0; i < nRows; i ++) {
			totalHeight += layout.getRow(i);
		}

		double totalWidth = 0;
		for (int i  = 0; i < nColumns; i++) {
			totalWidth += layout.getColumn(i);
		}

		Dimension dim = new Dimension((int)totalWidth, (int)totalHeight);

		// The scroll pane and this panel get the same preferred size, the sum of all tracks.
		parentScrollPane.setPreferredSize(dim);
		this.setPreferredSize(dim);
		layout.layoutContainer(this);
		// Sets this panel as the viewport view again so that the new preferred size takes effect.
		parentScrollPane.setViewportView(this);

	}

	/**
	 * Resizes the <code>ScopePanel</code> to fit in the supplied <code>Dimension</code> object.
	 *
	 * @param fit The <code>Dimension</code> to fix.
	 * @return The updated size of the <code>ScopePanel</code>.
	 */
	public Dimension sizeToFit(Dimension fit) {

		Dimension orig = this.getSize();

		System.out.println("ScopePanel::sizeToFit - source: "+orig);

		// Uses one ratio for both axes, the smaller one, so cells keep their aspect ratio. For a
		// fit width of 1000, 4 columns and a current width of 800: (1000 - 4 - 2) / 800 = 1.2425.
		double widthRatio = (fit.getWidth()-(double)nColumns-2.0)/orig.getWidth();
		double heightRatio = (fit.getHeight()-(double)nRows-2.0)/orig.getHeight();

		double sizeRatio = Math.min(widthRatio, heightRatio);

		for (int i = 0; i < nRows; i ++) {
    		double rowSize = layout.getRow(i);
    		// setRowHeight takes a change, not a height, so pass the difference, truncated to int.
    		// Changes that would leave a row at 5 pixels or less are ignored.
    		setRowHeight(i, (int) (rowSize*sizeRatio-rowSize));
    	}
    	for (int i  = 0; i < nColumns; i++) {
    		double columnSize = layout.getColumn(i);
    		setColumnWidth(i, (int) (columnSize*sizeRatio-columnSize));
    	}

		double rowSize = layout.getRow(0);
		double columnSize = layout.getColumn(0);

		// Built from row 0 and column 0 only, so it is exact only when all cells are the same
		// size.
		Dimension d = new Dimension((int) (columnSize*nColumns), (int)(rowSize*nRows));

		System.out.println("   ScopePanel resized: "+d);

		this.setPreferredSize(d);
		this.setMaximumSize(d);

		return d;

	}

	/**
	 * Adjusts the size of each of the graphs.
	 */
	public void resetCellSize() {

		// Every cell is reset to 512 x 384, independent of the window size.
		int rowH = 384;
		int colW = 512;
		for (int i = 0; i < nRows; i ++) {
			setRowHeightAbs(i, rowH);
		}
		for (int i  = 0; i < nColumns; i++) {
			setColumnWidthAbs(i, colW);
		}

	}

	/**
	 * Resizes the graphs in the <code>ScopePanel</code> to fit the <code>GraphFrame</code>.
	 *
	 */
	public void fitGraphs() {

		int cw = this.getRootPane().getContentPane().getWidth();
		int ch = this.getRootPane().getContentPane().getHeight();
		int sw = 5;
		int sh = 5;

		// When each row fills the whole view, more than one row overflows it vertically, so 14
		// more pixels of width are reserved. Columns are handled the same way for height.
		if (nRows > 1) {
			sw = sw + 14;
		}
		if (nColumns > 1) {
			sh = sh + 14;
		}

		int width = cw - sw;
		int height = ch - sh;

		int rowH = height;
		int colW = width;

		for (int i = 0; i < nRows; i ++) {
			setRowHeightAbs(i, rowH);
		}
		for (int i  = 0; i < nColumns; i++) {
			setColumnWidthAbs(i, colW);
		}

		// check for selection
		int row = 0;
		int column = 0;
		GraphPanel tmp = null;

		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {
			tmp = (GraphPanel) e.nextElement();
			if (tmp.graph != null) {
				if (tmp.graph.selected) {
					row = tmp.row;
					column = tmp.column;
					break;
				}
			}
		}
		// If nothing is selected, tmp is the last panel and row and column stay 0, so the view
		// scrolls to the origin. An empty vector leaves the view where it is.
		if (tmp != null) {
			// The offset assumes every cell is the size of tmp.
			parentScrollPane.getViewport().setViewPosition(new Point(column*tmp.getWidth(), row*tmp.getHeight()));
		}

	}

	/**
	 * Resizes the <code>GraphFrame</code> to fill its desktop, remembering the previous bounds.
	 *
	 */
	public void maximumFit() {

		Dimension d = graphFrame.getDesktopPane().getSize();

		// The current bounds are saved before resizing so that restore() can return to them.
		graphFrame.restoreD = graphFrame.getSize();
		graphFrame.restoreP = graphFrame.getLocation();

		graphFrame.setSize(d);
		graphFrame.setLocation(0,0);

	}

	/**
	 * Restores the <code>GraphFrame</code> to its previous size and location.
	 *
	 */
	public void restore() {

		if (graphFrame.restoreD == null || graphFrame.restoreP == null) {
			// With no saved bounds, the current bounds are saved, so the frame stays where it is.
			graphFrame.restoreD = graphFrame.getSize();
			graphFrame.restoreP = graphFrame.getLocation();
		}

		graphFrame.setSize(graphFrame.restoreD);
		graphFrame.setLocation(graphFrame.restoreP);

	}

	/**
	 * Resizes all the graphs to fill the ScopePanel.
	 */
	public void fillGraphs() {

		// test to see if we are at startup and window has not been realised
		int cw, ch;
		if (this.getRootPane() != null && this.getRootPane().getContentPane() != null) {
			cw = this.getRootPane().getContentPane().getWidth();
			ch = this.getRootPane().getContentPane().getHeight();
		}
		else {
			// Falls back to one 512 x 384 cell when the panel is not yet in a root pane.
			cw = 512;
			ch = 384;
		}
		
		int sw = 5;
		int sh = 5;

		int width = cw - sw;
		int height = ch - sh;

		if (graphFrame.netCDFPanel != null) {
		    // When the netCDF panel is present, its width plus 20 px is taken from the space the
		    // graphs share.
		    width = width - graphFrame.netCDFPanel.mainPanel.getWidth()-20;
        }

		int rowH = (height / nRows);
		for (int i = 0; i < nRows; i ++) {
			setRowHeightAbs(i, rowH);
		}

		int colW = (width / nColumns);

		for (int i  = 0; i < nColumns; i++) {
			setColumnWidthAbs(i, colW);
		}

	}

	/**
	 * Resizes the graphs contained by the <code>ScopePanel</code> object.
	 *
	 * @param amount The value to scale by.
	 */
	public void sizeGraphs(double amount) {

		if (amount >= 0) {
			amount++;
		}
		else  {
			// Negative amounts are halved before adding 1, so shrinking is gentler than growing:
			// -0.5 gives a factor of 0.75, -1 gives 0.5 and -2 gives 0. Positive amounts just add
			// 1, so 0.5 gives 1.5.
			amount = (amount / 2) + 1;

		}

		for (int i = 0; i < nRows; i ++) {
			setRowHeightAbs(i, (int) (layout.getRow(i)*amount));
		}

		for (int i  = 0; i < nColumns; i++) {
			setColumnWidthAbs(i, (int) (layout.getColumn(i)*amount));
		}


	}

	/**
	 * Returns the first <code>GraphPanel</code> in the panel.
	 *
	 * @return The first <code>GraphPanel</code> in the panel.
	 */
	public GraphPanel getFirst() {
		// Throws NoSuchElementException when no panels are held.
		return (GraphPanel) graphPanelV.firstElement();
	}

	/**
	 * Returns the first selected <code>GraphPanel</code> in the panel.
	 *
	 * @return The first selected <code>GraphPanel</code> in the panel.
	 */
	public GraphPanel getFirstSelected() {

		GraphPanel gp = null;
		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp.graph != null && gp.graph.selected) {
				return gp;
			}
		}
		return null;
	}

	/**
	 * Selects the first <code>GraphPanel</code> that is not of graph type 9.
	 *
	 */
	public void selectFirst() {

		GraphPanel o = (GraphPanel) graphPanelV.firstElement();
		int item = 0;

		// Skips leading graphs of type 9. An empty vector throws NoSuchElementException, and if
		// every graph is type 9, get runs past the end and throws.
		while (o.getGraphType() == 9) {
			item++;
			o = (GraphPanel) graphPanelV.get(item);
		}

		o.setSelected(true);
		o.repaint();

	}

	/**
	 * Selects the <code>GraphPanel</code> at the given row and column.
	 *
	 * @param row The row of the graph.
	 * @param column The column of the graph.
	 */
	public void selectGraph(int row, int column) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			// Selects every panel at this cell without unselecting any others.
			if (gp.row == row && gp.column == column) {
				gp.setSelected(true);
				gp.repaint();
			}
		}
	}

	/**
	 * Selects all the <code>GraphPanel</code> objects in the panel.
	 *
	 */
	public void selectAll() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			if (gp.graph != null) {
				gp.graph.setSelected(true);
				gp.selectBorder(true);
				gp.repaint();
			}

		}
	}

	/**
	 * De selects all the <code>GraphPanel</code> objects in the panel.
	 *
	 */
	public void unselectAll() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			// Borders are cleared on all panels, but only panels whose graph was selected are
			// repainted.
			gp.selectBorder(false);

			if (gp.graph != null && gp.graph.isSelected()) {
				gp.graph.setSelected(false);
				gp.repaint();
			}

		}
	}

	/**
	 * Tells all the selected graphs to update and use selectAll.
	 */
	public void whiteboardSelectAll(boolean doSelect) {
            System.out.println("whiteboardSelectAll "+graphPanelV.size());
		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
System.out.println(gp.row+" "+gp.column+" "+gp.width+" "+gp.height);
			if (gp == null) {
				continue;
			}

			if (gp.graph != null && gp.graph.selected) {
				gp.graph.whiteboard.setSelectAll(doSelect);
				gp.repaint();
			}

		}

	}

	/**
	 * Updates the colour of the selected objects in the Whiteboard.
	 *
	 * @param color The color to be used.
	 */
	public void whiteboardUpdateColor(Color color) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			if (gp.graph != null && gp.graph.selected) {
				gp.graph.whiteboard.updateSelectedColor(color);
				gp.repaint();
			}
		}
	}

	/**
	 * Updates the thickness of the selected objects in the Whiteboard.
	 *
	 * @param thickness The thickness to be used.
	 */
	public void whiteboardUpdateThickness(int thickness) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			if (gp.graph != null && gp.graph.selected) {
				gp.graph.whiteboard.updateSelectedThickness(thickness);
				gp.repaint();
			}
		}
	}

	/**
	 * Updates the style of the selected objects in the Whiteboard.
	 *
	 * @param style The style to be used.
	 */
	public void whiteboardUpdateStyle(int style) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			if (gp.graph != null && gp.graph.selected) {
				gp.graph.whiteboard.updateSelectedStyle(style);
				gp.repaint();
			}
		}
	}

	/**
	 * Updates the arrow style of the selected objects in the Whiteboard.
	 *
	 * @param arrow The arrow style to be used.
	 */
	public void whiteboardUpdateArrow(int arrow) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			if (gp.graph != null && gp.graph.selected) {
				gp.graph.whiteboard.updateSelectedArrow(arrow);
				gp.repaint();
			}
		}
	}

	/**
	 * Deletes the selected objects in the Whiteboard.
	 */
	public void whiteboardDelete() {

                System.out.println("whiteboardDelete "+graphPanelV.size());        
		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
                        System.out.println(gp.row+" "+gp.column+" "+gp.width+" "+gp.height);        
			if (gp == null) {
				continue;
			}

			if (gp.graph != null && gp.graph.selected) {
				gp.graph.whiteboard.delete();
				gp.repaint();

				// Each selected graph sends its own collaboration update after its deletion.
				gp.sendCollaborationWhiteBoard();
			}
		}
	}

	/**
	 * Deletes the <code>Fx</code> graph at the specified row and column.
	 *
	 *@param row The row of the graph to be deleted.
	 *@param column The column of the graph to be deleted.
	 *@return The <code>GraphPanel</code> at the location.
	 */
	public GraphPanel deleteGraph(int row, int column) {

		for (int l = 0; l < graphPanelV.size(); l++) {
			GraphPanel gp = (GraphPanel) graphPanelV.elementAt(l);
			if (gp == null) {
				continue;
			}
			if (gp.row == row && gp.column == column) {
				gp.erase();
				// The panel stays in the vector and in the layout, only cleared, and is returned
				// to the caller.
				gp.setEmpty();
				return gp;
			}
		}

		return null;

	}

	/**
	 * Return the <code>GraphPanel</code> at the specified row and column.
	 *
	 *@param row The row of the graph to be returned.
	 *@param column The column of the graph to be returned.
	 */
	public GraphPanel getGraphPanel(int row, int column) {

		for (int l = 0; l < graphPanelV.size(); l++) {
			GraphPanel gp = (GraphPanel) graphPanelV.elementAt(l);
			if (gp == null) {
				continue;
			}
			if (gp.row == row && gp.column == column) {
				return gp;
			}
		}

		return null;

	}

	/**
	 * Sets the autoscale flag for the X&Y axes for all the selected graphs.
	 *
	 *@param autoscaleX Whether to autoscale along the X-axis.
	 *@param autoscaleY Whether to autoscale along the Y-axis.
	 */
	public void autoscale(boolean autoscaleX, boolean autoscaleY) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null && gp.graph.selected) {
				gp.graph.autoscale(autoscaleX, autoscaleY);
				// Axis limits are recomputed for the current plot area after autoscaling.
				gp.graph.axesMinMax((float)gp.graph.plotArea.getWidth(), (float)gp.graph.plotArea.getHeight());
				gp.repaint();
			}
		}

	}

	/**
	 * Resizes the labels by an additional amount.
	 *
	 *@param amount The amount to resize by.
	 */
	public void scaleLabels(float amount) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null) {
				gp.graph.scaleLabels(amount);

				// The exact class name is compared, so subclasses of Fxi, Fxt or Fx2D do not get
				// their index label scaled.
				if (gp.graph.getClass().getName().equals("sv.graph.Fxi")) {
					((Fxi) gp.graph).indexLabel.scaleHeight(amount);
				}
				else if (gp.graph.getClass().getName().equals("sv.graph.Fxt")) {
					((Fxt) gp.graph).indexLabel.scaleHeight(amount);
				}
				else if (gp.graph.getClass().getName().equals("sv.graph.Fx2D")) {
					((Fx2D) gp.graph).indexLabel.scaleHeight(amount);
				}

				gp.repaint();
			}
		}
	}

	/**
	 * Resets the label height.
	 *
	 */
	public void resetLabelHeight() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null) {
				gp.graph.resetLabelHeight();

				if (gp.graph.getClass().getName().equals("sv.graph.Fxi")) {
					((Fxi) gp.graph).indexLabel.resetHeight();
				}
				else if (gp.graph.getClass().getName().equals("sv.graph.Fxt")) {
					((Fxt) gp.graph).indexLabel.resetHeight();
				}
				else if (gp.graph.getClass().getName().equals("sv.graph.Fx2D")) {
					((Fx2D) gp.graph).indexLabel.resetHeight();
				}

				gp.repaint();
			}
		}
	}

	/**
	 * Switches the legend on and off.
	 *
	 */
	public void legendToggle() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null && gp.graph.selected) {
				gp.graph.legendToggle();
				gp.repaint();
			}
		}

	}

	/**
	 * Sets a crosshair at a position in the x-axis on all other graphs.
	 *
	 *@param graphPanel The panel the crosshair originates from; it is skipped.
	 *@param x The X-axis position in world coordinates.
	 *@param levelNo The level number (plane number) if graph is contiguous
	 *@param visit The visit passed on to each graph.
	 */
	public void setCrosshair(GraphPanel graphPanel, double x, int levelNo, int visit) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp != graphPanel && gp.graph != null) {
				if (gp.graph instanceof Surface) {
					// not implemented
				}
				else {
					// mouseUse is set before setCrosshair, and the originating panel is skipped.
					// hideCrosshair resets mouseUse on every non-surface graph, including the
					// origin.
					gp.graph.mouseUse = 6;
					gp.graph.setCrosshair(x, levelNo, visit);
					gp.repaint();
				}
			}
		}
	}

	/**
	 * Removes the crosshair from the graph.
	 * 
	 */
	public void hideCrosshair() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null) {
				if (gp.graph instanceof Surface) {
					// not implemented
				}
				else {
					gp.graph.mouseUse = 0 ;
					gp.repaint();
				}
			}
		}
	}

	/**
	 * Applies the zoom and pan of the first selected graph to all the other graphs.
	 * 
	 */
	public void applyScaleAll() {

		double[] zoomPan = new double[7];
		Fx fx = null;

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null && gp.graph.selected) {
				zoomPan = gp.graph.getZoomPan();
				fx = gp.graph;
				break;
			}
		}

		if (fx != null) {

			e = graphPanelV.elements();

			while (e.hasMoreElements()) {
				gp = (GraphPanel) e.nextElement();
				// Other selected graphs also receive the source's zoom and pan. Only the first
				// selected graph is the source, and nothing changes when no graph is selected.
				if (gp.graph != null && gp.graph != fx) {
					gp.graph.setZoomPan(zoomPan);
					gp.repaint();
				}
			}
		}
	}

	/**
	 * Sets the graph values for all the selected graphs.
	 * 
	 *@param graphEditor The <code>GraphEditor</code> to initialise the values from.
	 */
	public void setGraphValues(GraphEditor graphEditor) {

		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {

			GraphPanel gp = (GraphPanel) e.nextElement();

			if (gp == null) {
				continue;
			}

			Fx graph = null;

			// Only the first non-null graph field is used, in this order: indexed, time-indexed,
			// surface, plain.
			if (gp.graphIndexed != null) {
				if (gp.graphIndexed.selected) {
					gp.graphIndexed.setGraphValues(graphEditor);
					graph = gp.graphIndexed;
				}
			}
			else if (gp.graphTimeIndexed != null) {
				System.out.println("Graph Indexed");
				if (gp.graphTimeIndexed.selected) {
					gp.graphTimeIndexed.setGraphValues(graphEditor);
					graph = gp.graphTimeIndexed;
				}
			}
			else if (gp.graphSurface != null) {
				if (gp.graphSurface.selected) {
					gp.graphSurface.setGraphValues(graphEditor);
					graph = gp.graphSurface;
				}
			}
			else if (gp.graph != null) {
				if (gp.graph.selected) {
					gp.graph.setGraphValues(graphEditor);
					graph = gp.graph;
				}
			}
			// The warning is shown once for each updated graph that excluded values, not once per
			// call.
			if (graph != null && graph.excludesValues()) {
				JOptionPane.showInternalMessageDialog(graph.graphPanel, "Negative data values had to be excluded from this graph", "ElVis log graph warning", JOptionPane.WARNING_MESSAGE, null);
			}
		}

	}

	/**
	 * Returns the first selected graph object.
	 * 
	 */
	public Object getSelectedGraph() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null && gp.graph.selected) {
				return gp.graph;
			}
		}
		return null;
	}

	/**
	 * Returns the type of the first selected graph.
	 * 
	 */
	public int getSelectedType() {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null && gp.graph.selected) {
				if (gp.graphIndexed != null) {
					// Codes: 1 for indexed or plain graphs, 3 for time-indexed, 4 for surface. The
					// method returns -1 when nothing is selected.
					return 1;
				}
				else if (gp.graphTimeIndexed != null) {
					return 3;
				}
				else if (gp.graphSurface != null) {
					return 4;
				}
				else return 1;
			}
		}
		return -1;
	}

	/**
	 * Sets the <code>GraphPanel</code> vector.
	 * 
	 *@param graphPanels The vector of <code>GraphPanel</code> objects.
	 */
	public void setGraphPanelVector(Vector graphPanels) {
		// The vector is shared, not copied, so changes made by the caller show up here.
		this.graphPanelV = graphPanels;
	}

	/**
	 * Returns the preferred size.
	 * 
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Returns the scrollable units.
	 * 
	 *@param visibleRect The rectangle of the display. 
	 *@param orientation The orientation, HORIZONTAL or VERTICAL.
	 *@param direction Up or down.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
			int direction) {

		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL) {
			currentPosition = visibleRect.x;
		}
		else {
			currentPosition = visibleRect.y;
		}

		if (direction < 0) {
			// Snaps to unit boundaries: with a unit of 10 at position 37, scrolling back returns 7
			// and forward returns 3. With maxUnitIncrement at 1 both branches always return 1.
			int newPosition = currentPosition - (currentPosition / maxUnitIncrement)*maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		}
		else {
			return ((currentPosition / maxUnitIncrement)+1)*maxUnitIncrement - currentPosition;
		}
	}

	/**
	 * Returns the scrollable blocks.
	 * 
	 *@param visibleRect The rectangle of the display. 
	 *@param orientation The orientation, HORIZONTAL or VERTICAL.
	 *@param direction Up or down.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		else
			return visibleRect.height - maxUnitIncrement;
	}

	/**
	 * Returns whether scrollbar tracks the viewport.
	 * 
	 */
	public boolean getScrollableTracksViewportWidth() {
		// The panel keeps its preferred width and scrolls, rather than stretching to the viewport.
		return false;
	}

	/**
	 * Returns whether scrollbar tracks the viewport.
	 * 
	 */
	public boolean getScrollableTracksViewportHeight() {
		// As above: the panel keeps its preferred height and scrolls.
		return false;
	}

	/**
	 * Prints the graph.
	 * 
	 *@param g The <code>Graphics</code> component.
	 */
	public void printComponent(Graphics g) {

		System.out.println("ScopePanel::printComponent");

		GraphPanel gp;

		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph != null) {
				// Only panels that hold a graph print, all into the same Graphics.
				gp.printComponent(g);
			}

		}
	}

	/**
	 * Controls whether skipping is used when rendering a surface graph.
	 * 
	 *@param skipped Whether to skip.
	 */
	public void setSurfaceSkipping(boolean skipped) {

		Enumeration e = graphPanelV.elements();

		GraphPanel gp;
		while (e.hasMoreElements()) {
			gp = (GraphPanel) e.nextElement();
			if (gp.graph instanceof Surface) {
				((Surface) gp.graph).setSkipping(skipped);
			}
		}

	}

	/**
	 * Restructures the table to fit a number of rows and columns.
	 * 
	 *@param r The number of rows.
	 *@param c The number of columns.
	 */
	public void restructureTable(int r, int c) {

		restructureTable(r, c, layout.getRow(0), layout.getColumn(0));

	}

	/**
	 * Restructures the table to fit a number of rows and columns.
	 * 
	 *@param r The number of rows.
	 *@param c The number of columns.
	 *@param rowHeight The height of each row.
	 *@param columnWidth The width of each column.
	 */
	public void restructureTable(int r, int c, double rowHeight, double columnWidth) {

		nRows = r;
		// The frame's row and column counts are kept in step with this panel's.
		graphFrame.nRows = nRows;
		nColumns = c;
		graphFrame.nColumns = nColumns;

		double[] row = new double[nRows];

		for (int i = 0; i < nRows; i++) {
			row[i] = rowHeight;
		}

		layout.setRow(row);

		double[] column = new double[nColumns];

		for (int i = 0; i < nColumns; i++) {
			column[i] = columnWidth;
		}

		layout.setColumn(column);

		// Must run before relayout(), because it sets each track to its panel's size and relayout
		// sums those tracks.
		adjustPanels();
		relayout();
		
		wildCardRows = false;
		wildCardColumns = false;
		fixedRows = nRows;
		fixedColumns = nColumns;
		
	}

	/**
	 * Restructures the table to a fixed number of rows, with as many columns as needed.
	 * 
	 *@param rows The number of rows.
	 */
	public void restructureTableColumns(int rows) {

		int c = graphPanelV.size();
		int cols = 0;
		try {
			// Ceiling division: 7 panels in 3 rows gives 7 / 3 = 2, and 2 * 3 < 7 bumps it to 3
			// columns. A zero row count throws here, leaving cols at 0 before the check below.
			cols = c / rows;
		} catch (Exception ex) {
		}
		if (rows * cols < c) {
			cols++;
		}
		// restructureTable clears both wildcard flags and fixes both counts. The flags must
		// therefore be set after this call, or they would be overwritten.
		this.restructureTable(rows, cols, layout.getRow(0), layout.getColumn(0));
		
		wildCardColumns = true;
		fixedRows = rows;
		fixedColumns = -1;
	}

	/**
	 * Restructures the table to a fixed number of columns, with as many rows as needed.
	 * 
	 *@param columns The number of columns.
	 */
	public void restructureTableRows(int columns) {

		int c = graphPanelV.size();
		int rows = 0;
		try {
			// Ceiling division as in restructureTableColumns: 7 panels in 3 columns gives 3 rows.
			rows = c / columns;
		} catch (Exception ex) {
		}
		if (rows * columns < c) {
			rows++;
		}
		restructureTable(rows, columns, layout.getRow(0), layout.getColumn(0));
		
		wildCardRows = true;
		fixedColumns = columns;
		fixedRows = -1;
	}

	/**
	 * Adjusts the location of the <code>GraphPanel</code> objects.
	 * 
	 */
	private void adjustPanels() {

		int row = 0;
		int column = 0;

		GraphPanel gp;

		Enumeration e = graphPanelV.elements();

		while (e.hasMoreElements()) {

			gp = (GraphPanel) e.nextElement();

			gp.row = row;
			gp.column = column;

			if (gp.graph != null) {
				gp.graph.setLocation(row, column);
				// Called after the location changes, so the graph's range is computed for its new
				// position.
				gp.graph.globalMinMax();
			}

			// Each row and column takes the size of the last panel placed in it, replacing the
			// uniform sizes set by restructureTable.
			layout.setRow(row, gp.getHeight());
			layout.setColumn(column, gp.getWidth());

			// The panel is removed and re-added so that TableLayout picks up its new cell
			// constraints.
			this.remove(gp);
			this.add(gp, new TableLayoutConstraints(column, row, column, row, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			// Panels fill the grid row by row, moving to the next row after nColumns panels.
			column++;

			if (column == nColumns) {
				column = 0;
				row++;
			}
		}
	}

	public boolean variableRows() {
		return wildCardRows;
	}

	public boolean variableColumns() {
		return wildCardColumns;
	}

	public int fixedRows() {
		return fixedRows;
	}

	public int fixedColumns() {
		return fixedColumns;
	}

}
