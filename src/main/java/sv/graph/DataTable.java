package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * 
 * This is a representation of the data contained within a DataTable object in the 
 * ElVisML file.  Tables are completely encapsulated here.  When being created from 
 * our XML file, tables have their elements assigned via ETableModel.
 * 
 * Example of a table data element from a file on disk:
 * 
 * <math:DataTable title="Bee Surface" index="0" xLocation="0" yLocation="3">
				<math:TopString value="This is the Bee Surface table," index="0" alignment="center" width="0"/>
				<math:RowLabel index="0" label="true"/>
				<math:RowColor index="0" color="1.0, 1.0, 1.0"/>
				<math:FontColor index="0" color="0.0, 0.0, 1.0"/>
				<math:BottomString value="because there's not much doing here," index="0" alignment="center" width="0"/>
				<math:Table nRows="7" nColumns="2" rows=",Maximin,Minimax,Nash Equilibrium,Accuracy,Fairness,Stability" 
					columns="Simple Bee,Bee Surface" 
					Item="39.0" Item="0.1" 
					Item="50.5" Item="0.0" 
					Item="18.10" Item="0.766" 
					Item="18.10" Item="0.766" 
					Item="93.0" Item="0.0" 
					Item="93.0" Item="0.0" 
					Item="18.10" Item="0.766"/>
				<math:BackgroundColor red="230" green="255" blue="230"/>
				<math:ForegroundColor red="255" green="0" blue="0"/>
			</math:DataTable>
 *
 *  Use accessor methods to set or retrieve values.
 *
 */
 
public class DataTable extends Fx {
	
	private static final long serialVersionUID = 76003270437512737L;
	
	int nRows;
	int nColumns;
	
	//  arrays to hold any localized header / footer Strings for the table
	Vector<JTextField> topText;
	Vector<JTextField> bottomText;

	//  JTable is a nice way to represent a two dimensional display easily,
	//	  but it is not meant for data storage.   So we capture the data in the
	//	  table model and store it in the tableData array, so we can change
	//	  the display of the JTable on the fly.
	
	//
	//	The first row of incoming data holds the column names.
	//		Those cells go into the columnNames array, the
	//		remaining rows go into the tableData array.
	JTable table;
	TableModel tm;
	Object[][] tableData;
	Object[] columnNames;
	
	
	//  all elements that define the appearance of the table,
	//	  retained for use while drawing the table.
	//

	//  user-toggled selection of whether or not rows have
	//	column labels
	boolean hasRowLabels[];
	
	//  background color for the rows in each column.  Default is soft gray
	//	for label columns, white otherwise
	Color rowColors[];
	
	//  color for the values in each column
	Color fontColors[];
	
	//  different fonts and sizes for each
	//	column if necessary.  Java standard fonts are:
	//	Serif, SansSerif, Monospaced, Dialog,
	//	and DialogInput
	Font fonts[];
	Font origFonts[];
	
	int maxWidths[];

	
	public DataTable( String nameIn ) {
		
		super( nameIn );
		this.name = nameIn;
		row = 0;
		column = 0;
		
	}
	
	
	//
	//	Constructor that will actually be used in this 'generic'
	//		software to build tables
	//
	
	public DataTable( int rowsIn, int colsIn ) {
		
		super("table");
		
		topText = new Vector<JTextField>();
		bottomText = new Vector<JTextField>();
		
		nRows = rowsIn;
		nColumns = colsIn;
		
		//  start with us supposing no column has a column name
		hasRowLabels = new boolean[nColumns];
		
		//  create a table model, so that we can create a JTable
		//		object, and pull data from the view of the JTable.
		//
		ETableModel tableModel = new ETableModel();
		tableModel.setSize( rowsIn, colsIn );
		table = new JTable( tableModel );
		
		tm = table.getModel();
		
		table.setRowSelectionAllowed( false );
		table.setColumnSelectionAllowed( false );
		
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.setPreferredScrollableViewportSize(new Dimension(400, 300));
		
		
		//  Here's where the selected rows land when we pull them from the table.
		//	Cells are set aside to hold column names.  Here, at the time of constructing
		//	this object, we have not gotten any data yet, so can be generic.  Just
		//	make sure there's room for column names, and indexing for arrays starts
		//	at zero.
		tableData = new Object[nRows-1][nColumns];
		columnNames = new String[nColumns];
		
		for ( int i = 0; i < nColumns; i++ ) hasRowLabels[i] = false;
		rowColors = new Color[nColumns];
		fontColors = new Color[nColumns];
		fonts = new Font[nColumns];
		origFonts = new Font[nColumns];
		maxWidths = new int[nColumns];
		
		
		return;
		
	}
	
	public void addTopText( String s ) {
		JTextField t = new JTextField( s );
		t.setEditable( false );
		topText.add( t );
	}
	
	public void addTopText( JTextField t ) {
		topText.add( t );
	}
	
	public void addBottomText( String s ) {
		JTextField t = new JTextField( s );
		t.setEditable( false );
		bottomText.add( t );
	}
	
	public void addBottomText( JTextField t ) {
		bottomText.add( t );
	}
	
	public void setRowLabels( int index, boolean tf, Color b, Color f, Font g ) {
		hasRowLabels[index] = tf;
		if ( b != null ) {
			rowColors[index] = b;
		}
		else {
			if ( hasRowLabels[index] ) rowColors[index] = new Color( 230, 230, 230 );
			else rowColors[index] = Color.WHITE;
		}
		if ( f != null ) {
			fontColors[index] = f;
		}
		else {
			if ( rowColors[index].getRed() < 120 && rowColors[index].getGreen() < 120 && 
					rowColors[index].getBlue() < 120 ) {
				fontColors[index] = Color.WHITE;
			}
			else {
				fontColors[index] = Color.BLACK;
			}
		}
		fonts[index] = g;
		origFonts[index] = g;
	}
	public boolean getRowLabel( int i ) {
		return hasRowLabels[i];
	}
	public String getRowColor( int i ) {
		if ( rowColors[i] == null ) return "null";
		float red = (float)rowColors[i].getRed() / 255.0f;
		float green = (float)rowColors[i].getGreen() / 255.0f;
		float blue = (float)rowColors[i].getBlue() / 255.0f;
		return ( red + " " + green + " " + blue );
	}
	public String getFontColorRGB( int i ) {
		if ( fontColors[i] == null ) return "null";
		float red = (float)fontColors[i].getRed() / 255.0f;
		float green = (float)fontColors[i].getGreen() / 255.0f;
		float blue = (float)fontColors[i].getBlue() / 255.0f;
		return ( red + " " + green + " " + blue );
	}
	
	public Font getColumnFont( int i ) {
		if ( fonts[i] == null ) return new Font( "Lucida Grande", Font.PLAIN, 12 );
		return fonts[i];
	}
	public Color getFontColor( int i ) {
		return fontColors[i];
	}
	public Color getColumnColor( int i ) {
		return rowColors[i];
	}
	
	public void setValue( int row, int col, String value ) {
		tm.setValueAt( value, row, col );
		if ( row == 0 ) {
			//  the value would ordinarily be used in the column header
			columnNames[col] = value;
		}
		else {
			tableData[row-1][col] = value;
		}
	}
	
	public void setValue( int row, int col, int value ) {
		Integer valInt = new Integer( value );
		tm.setValueAt( valInt, row, col );
		if ( row == 0 ) {
			//  the value would ordinarily be used in the column header
			columnNames[col] = valInt.toString();
		}
		else {
			tableData[row-1][col] = valInt;
		}
	}
	
	public void setValue( int row, int col, float value ) {
		Float valFloat = new Float( value );
		tm.setValueAt( valFloat, row, col );
		if ( row == 0 ) {
			//  the value would ordinarily be used in the column header
			columnNames[col] = valFloat.toString();
		}
		else {
			tableData[row-1][col] = valFloat;
		}
	}
	
	public void setValue( int row, int col, double value ) {
		Double valDouble = new Double( value );
		tm.setValueAt( valDouble, row, col );
		if ( row == 0 ) {
			//  the value would ordinarily be used in the column header
			columnNames[col] = valDouble.toString();
		}
		else {
			tableData[row-1][col] = valDouble;
		}
	}
	
	
	
	/**
	 * @param stream
	 */
	protected void writeSequential ( DataOutputStream stream ) {
		try {
			
			// stuff all data into the stream.  Let the receiving end
			//  strip out what it cares about.
			//	0 - type  
			//	1 - length of name
			//	2 - name
			//	3 - row
			//	4 - column
			//	5 - nRows
			//	6 - nColumns

			stream.writeInt( 7 );
			
			byte[] bytes = name.getBytes( "UTF-8" );
			stream.writeInt( bytes.length );
			stream.write( bytes );
			stream.writeInt( row );
			stream.writeInt( column );
			stream.writeInt( tableData.length + 1 );
			stream.writeInt( nColumns );
			
			for ( int i = 0; i <= tableData.length; i++ ) {
				for ( int j = 0; j < nColumns; j++ ) {
					Object value = i == 0 ? columnNames[j] : tableData[i-1][j];
					String within = "";
					if ( value != null ) within = value.toString();
					bytes = within.getBytes( "UTF-8" );
					stream.writeInt( bytes.length );
					stream.write( bytes );
				}
			}
		}
		catch ( Exception ex ) {
			System.out.println( "Could not write table to stream.  " + ex );
		}
	}
	
	
	/**
	 * @param stream
	 * @return the exception raised while reading, or null
	 */
	protected Exception read( DataInputStream stream ) {
		
		try {
			
			// read the fields in the order they were written:
			//	0 - length of name
			//	1 - name
			//	2 - row
			//	3 - column
			//	4 - nRows
			//	5 - nColumns

			int nbytes = stream.readInt();
            byte[] byteArray = new byte[nbytes];
            stream.readFully(byteArray, 0, nbytes);
            name = new String( byteArray, "UTF-8" );
            
			bytesRead += 4 + nbytes;
			
			row = stream.readInt();
			column = stream.readInt();
			
			bytesRead += 8;
			
			nRows = stream.readInt();
			nColumns = stream.readInt();
			
			bytesRead += 8;
			
			//  Now we have the number of rows and columns, set up the arrays
			//	  to hold the actual strings via those indexes.
			tableData = new Object[nRows-1][nColumns];
			columnNames = new String[nColumns];
			
			//  
			// define the JTable, using objects so that each column can have its 
			// own class 
			//

			for ( int i = 0; i < nRows; i++ ) {
				for ( int j = 0; j < nColumns; j++ ) {
					int textSize = stream.readInt();
					byteArray = new byte[textSize];
					stream.readFully(byteArray, 0, textSize);
					String within = new String(byteArray, "UTF-8");
					bytesRead += 4 + textSize;

					if ( i == 0 ) {
						columnNames[j] = within;
					}
					else {
						tableData[i-1][j] = within;
					}
				}
			}
			
			
			table = new JTable( tableData, columnNames );
			
			nRows--;
			
			ETableModel tableModel = new ETableModel();

			tableModel.setSize( nRows, nColumns );
			
			//  give column names to model
			tableModel.setColumnNames(columnNames);
			
			
			for ( int r = 0; r < nRows; r++ ) {
				for ( int c = 0; c < nColumns; c++ ) {
					tableModel.setValueAt( tableData[r][c], r, c );
				}
			}
			
			table.setModel( tableModel );
			tm = table.getModel();
			
			table.setRowSelectionAllowed( false );
			table.setColumnSelectionAllowed( false );
			
			table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			table.setPreferredScrollableViewportSize(new Dimension(400, 300));
			
		}
		catch ( Exception ex ) {
			System.out.println( "DataTable::read - exception = " + ex );
			return ex;
		}
		
		return null;
	}
	
	
	protected void headerize() {
		
		table = new JTable( tableData, columnNames );
		
		nRows--;
		
		ETableModel tableModel = new ETableModel();

		tableModel.setSize( nRows, nColumns );
		
		//  give column names to model
		tableModel.setColumnNames(columnNames);
		
		
		for ( int r = 0; r < nRows; r++ ) {
			for ( int c = 0; c < nColumns; c++ ) {
				tableModel.setValueAt( tableData[r][c], r, c);
			}
		}
		
		table.setModel( tableModel );
		tm = table.getModel();
		
		table.setRowSelectionAllowed( false );
		table.setColumnSelectionAllowed( false );
		
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.setPreferredScrollableViewportSize(new Dimension(400, 300));
		
		//  set up the color and values attributed to each column
		for ( int i = 0; i < nColumns; i++ ) {
			table.getColumnModel().
			getColumn( i ).
			setCellRenderer(new ColorColumnRenderer( rowColors[i], fontColors[i], fonts[i] ));
		}
		
		this.initColumnSizes();
		
	}
	   protected void initColumnSizes() {
	        JTable table = this.table;
	       TableColumn column = null;
	       int headerWidth = 0,
		   cellWidth = 0,
		   maxFontSize = 0;
	       TableCellRenderer headerRenderer =
               table.getTableHeader().getDefaultRenderer();
	        String colHeader = "";
	 
	       for ( int i = 0; i < nColumns; i++ ) {
	    	   //  the value would ordinarily be used in the column header
				colHeader = new String(columnNames[i].toString());
				
				Font f = this.getColumnFont( i );
				if ( f.getSize() > maxFontSize ) maxFontSize = f.getSize();
				
				
				Rectangle2D po = f.getStringBounds( colHeader.toCharArray(), 0, colHeader.length(), new FontRenderContext( null, true, true ) );
				
				//  find the widest string in the column
				for ( int j = 0; j < nRows; j++ ) {
					String name = new String(tableData[j][i].toString());
					
					Rectangle2D p = f.getStringBounds( name.toCharArray(), 0, name.length(), new FontRenderContext( null, true, true ) );
					
					if ( p.getWidth() > po.getWidth() ) {
						colHeader = name;
						po = f.getStringBounds( colHeader.toCharArray(), 0, colHeader.length(), new FontRenderContext( null, true, true ) );
					}
					
				}
				
				column = table.getColumnModel().getColumn(i);
				
				headerWidth = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
				table.getDefaultRenderer(tm.getColumnClass(i)).getTableCellRendererComponent(table, colHeader, false, false, 0, i );
				
				int rowH = maxFontSize + 5;
				table.setRowHeight(rowH);
				
				cellWidth = (int)po.getWidth() + 5;
				
				if ( cellWidth > maxWidths[i] ) {
					
					column.setPreferredWidth(Math.max(headerWidth, cellWidth) + 8 );
					maxWidths[i] = cellWidth;
					
				}
				
	       }
	    }
	    

	protected void drawTable( Graphics g, Graphics2D g2, int frameWidth, int frameHeight ) {

		int maxTableHeight;
		
		if ( frameWidth > frameHeight ) maxTableHeight = 200;
		else maxTableHeight = 390;
		
		
		int xTitle = 0;
		int yTitle = 15;
		g2.setFont( new Font( "Times", Font.BOLD | Font.ITALIC, 24 ) );
		g2.drawString( titleLabel.text, xTitle, yTitle );
		
		int xList = 0;
		int yList = 20;
		
		//  set up user space so everything can be drawn
		//	 relative to (0,0) hereafter
		
		
		
		g2.translate( xList, yList );
		
		int xPrevText = xList;
		int yPrevText = yList;
			
		String tempString;
		
		//  top text
		for ( int i = 0; i < topText.size(); i++ ) {
			tempString = topText.get(i).getText();
			g2.setFont( topText.get(i).getFont() );
			g2.drawString( tempString, xPrevText, yPrevText );
			
			yPrevText = topText.get(i).getHeight() + 10;
			g2.translate( xPrevText, yPrevText );
			
		}
		
		table.getTableHeader().setSize( table.getWidth(), table.getTableHeader().getHeight() );
		table.getTableHeader().print( g2 );
		table.getTableHeader().setSize( table.getTableHeader().getWidth(), table.getTableHeader().getHeight() );
		
		int offset = table.getTableHeader().getHeight();
		
		g2.translate( xPrevText, offset );
		
		
		
		int rowH = table.getRowHeight();
		Font f = table.getFont();
		
		//  For large tables scroll bars make for good display, but poor printing.
		//		Shrink the rows so the table fits in the allowed height.
		if ( table.getHeight() > maxTableHeight ) {
			int h = maxTableHeight / (nRows);
			table.setRowHeight( h );
			table.setFont( new Font( "Times", Font.PLAIN, table.getRowHeight() - 2 ) );
		}
		
		offset = 0;

		for ( int i = 0; i <= nRows; i++ ) {

		    // always just print exactly one line from the table
		    g2.setClip( xPrevText, offset, table.getWidth(), table.getRowHeight() );
	 
		    //  shade every other row
		    if ( i%2 != 0) {
		    	table.setBackground( new Color( 230, 245, 255 ) );
		    }
		    
		    table.print( g2 );
		    table.setBackground(   Color.WHITE  );
		    
		    offset += table.getRowHeight();

		}
		
		yPrevText = table.getRowHeight() * (nRows + 1) + 20;

		//reset values from which the height & width of the table depend
		table.setRowHeight( rowH );
		table.setFont( f );
		
		g2.setClip( xPrevText, offset, frameWidth, maxTableHeight );
		
		//  bottom text
		for ( int i = 0; i < bottomText.size(); i++ ) {
			g2.setFont( bottomText.get(i).getFont() );
			g2.drawString( bottomText.get(i).getText(), xPrevText, yPrevText );

			yPrevText = bottomText.get(i).getHeight() + 10;
			g2.translate( xPrevText, yPrevText );
		}
		
	}
	
	

} // end of 		public class DataTable extends Fx {
