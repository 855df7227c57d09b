package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.util.Vector;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * XY pairs representing contour line segments at a given elevation.
 */
public class Data1DContour extends Data1D {

	private static final long serialVersionUID = 7824152836470541259L;
	
	//
	//  CONSTRUCTORS
	//
	
	/**
	 * Constructor.  Allows complete definition from already obtained data.
	 * 
	 * @param name
	 * @param elevationIn
	 * @param xLeft
	 * @param yLeft
	 * @param xRight
	 * @param yRight
	 */
	public Data1DContour( String name, double elevationIn, Vector xLeft, Vector yLeft, 
			Vector xRight, Vector yRight ) {
		
		this.elevation = elevationIn;
		this.name = name;
		
		//  first half of each array holds the segment start points, second half
		//  the segment end points; index 0 is a zero placeholder.
		x = new float[(xLeft.size() * 2) + 1];
		fx = new float[(yLeft.size() * 2) + 1];
		x[0] = 0;
		fx[0] = 0;
		
		nPoints = x.length;
		
		for ( int i = 0; i < xLeft.size(); i++ ) {
			x[i+1] = ((Double)xLeft.get(i)).floatValue();
			fx[i+1] = ((Double)yLeft.get(i)).floatValue();
			
		}
		for ( int i = 0; i < xRight.size(); i++ ) {
			x[i+x.length/2+1] = ((Double)xRight.get(i)).floatValue();
			fx[i+fx.length/2+1] = ((Double)yRight.get(i)).floatValue();
		}
		
	}   //  end of   Data1DContour
	
	/**
	 * 
	 * @param nameIn
	 * @param arrays
	 * @param  elevationIn
	 */
	public Data1DContour( String nameIn, double[][] arrays, float elevationIn) {
		super(nameIn, arrays);
		
		this.elevation = elevationIn;
		
	}

	
	/**
	 *  Computes the data range over both the start and end points of every segment.
	 * 
	 */
	public void minMax() {
		
		fxMinData = Float.POSITIVE_INFINITY;
		xMinData = Float.POSITIVE_INFINITY;
		
		fxMaxData = Float.NEGATIVE_INFINITY;
		xMaxData = Float.NEGATIVE_INFINITY;
		
		float xcur;
		float ycur;
		float xnext;
		float ynext;
		
		for ( int i = 0; i < x.length/2; i++ ) {
			xcur = x[i+1];
			ycur = fx[i+1];
			xnext = x[i+x.length/2+1];
			ynext = fx[i+fx.length/2+1];
			
			if ( xcur < xMinData ) xMinData = xcur;
			if ( xnext < xMinData ) xMinData = xnext;
			
			if ( xcur > xMaxData ) xMaxData = xcur;
			if ( xnext > xMaxData ) xMaxData = xnext;
			
			if ( ycur < fxMinData ) fxMinData = ycur;
			if ( ynext < fxMinData ) fxMinData = ynext;
			
			if ( ycur > fxMaxData ) fxMaxData = ycur;
			if ( ynext > fxMaxData ) fxMaxData = ynext;
			
		}
		
		
	}
	
	
	//  elevation for which this contour is drawn
	double elevation;

	/**
	 * Read a full dataset from the data input stream.
	 * @param dataInputStream
	 * @return the exception raised while reading, or null
	 */
	 public Exception read( DataInputStream dataInputStream ) {

        try {

            //  Read from stream in same order given by the corresponding 
            //  write method, superClass::write

            int nbytes = dataInputStream.readInt();
            byte[] byteArray = new byte[nbytes];
            dataInputStream.readFully(byteArray, 0, nbytes);
            name = new String( byteArray );
            
            nPoints = dataInputStream.readInt();
            
            initialize(name, nPoints);
            
            Exception e = readPoints( dataInputStream );
            if ( e != null ) return e;

        } catch (Exception e) {
            System.out.println("Data1D::read exception " + e );
            return e;
        }
        return null;

    }



    private Exception readPoints(DataInputStream dataInputStream) {
        try {

            for (int j = 0; j < nPoints; j++) {
                float p = dataInputStream.readFloat();
                addX(p);
            }

            for (int k = 0; k < nPoints; k++) {
                float p = dataInputStream.readFloat();
                addFx(p);
            }

        } catch (Exception e) {

            System.out.println("Reading points receiving error(55). " + e);
            return e;

        }

        return null;

    }

    public void draw(Graphics2D g2, Rectangle2D.Float dataBounds, float xUserViewMin, float xUserViewMax,
            float yUserViewMin, float yUserViewMax, int canvasWidth, int canvasHeight) {

    	float xCurr;
		float yCurr;
		float xPrev;
		float yPrev;
		double xPaintCurr;
		double yPaintCurr;
		double xPaintPrev;
		double yPaintPrev;

        
        if ( !plotScaleSet  || (zoom[0] == 1.0 && zoom[1] == 1.0) ) {
            //  they must have zoomed all the way back out, or this is the
            //  first time through and we haven't defined the scale.   Set
            //  the scaling based on the current user range (which the graph 
            //  class has set to be the user range).
            plotXScale = xUserViewMax - xUserViewMin;
            plotYScale = yUserViewMax - yUserViewMin;
            plotScaleSet = true;

        }
        
        for ( int i = 0; i < x.length/2; i++ ) {
			xPrev = x[i+1];
			yPrev = fx[i+1];
			xCurr = x[i+x.length/2+1];
			yCurr = fx[i+fx.length/2+1];
			
			xPaintPrev = dataBounds.getWidth() * (xPrev - xUserViewMin) / (double)plotXScale - dataBounds.getWidth() / 2.0;
			xPaintCurr = dataBounds.getWidth() * (xCurr - xUserViewMin) / (double)plotXScale - dataBounds.getWidth() / 2.0;
			yPaintPrev = dataBounds.getHeight() * (yPrev - yUserViewMin) / (double)plotYScale - dataBounds.getHeight() / 2.0;
			yPaintCurr = dataBounds.getHeight() * (yCurr - yUserViewMin) / (double)plotYScale - dataBounds.getHeight() / 2.0;
			g2.setColor( color );
			
			//  If this line is highlighted, give it a wide colored stroke and draw it first,
			//		to give it the appearance of a 'transparent highlighter' in the real world.
			if ( showHighlight ) {
				
				
				BasicStroke shape = (BasicStroke)g2.getStroke();
				Color tempColor = g2.getColor();
				
				float lineWidth = shape.getLineWidth();
				
				//  highlight stroke width multiplier
				int biggerM = 5;
				
				BasicStroke bigStroke = new BasicStroke( lineWidth * biggerM );
				g2.setColor( Color.yellow );
				g2.setStroke( bigStroke );
				g2.drawLine( (int)xPaintPrev, (int)yPaintPrev, (int)xPaintCurr, (int)yPaintCurr );
				
				g2.setStroke( shape );
				g2.setColor( tempColor );
				
			}
			
			//  now draw the actual shape in its regular color & width
			g2.drawLine( (int)xPaintPrev, (int)yPaintPrev, (int)xPaintCurr, (int)yPaintCurr );
			
			
		}
        
        
        
		
    }
	public String writeNetCDF( NetcdfFileWriteable ncf, int obsNumber, boolean data, Dimension dim ) {
		
		String name = super.writeNetCDF(ncf, obsNumber, data, dim);
		
		if ( !data ) {
			ncf.addVariableAttribute( name, "datasetType", "1DContour" );
			
			ncf.addVariableAttribute( name, "elevation", new Double(elevation) );

		}
		return name;

	}


	
}  //  end of      public class   Data1DContour   extends  Data1D
