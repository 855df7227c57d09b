/*
 * Renders a series of two-dimensional grids as color images with a color-bar legend. Each
 * Data1DIndex row shares one x array, uses index2 as its y position and holds the plotted values
 * in fx. The field dataset always points at the row vector of the current step in stepV. Sorted
 * color points (mapColorPoints with parallel mapColors) define a piecewise-linear gradient that
 * dataToColor samples. createImage caches one BufferedImage per step, drawPlot stretches it over
 * the data range, and drawLegend paints the bar row by row through panelToDataZ. The doCreateImage
 * flag holds back rebuilds while several color points change in a row.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import ucar.nc2.NetcdfFileWriteable;

public class ColorMap extends Fxi implements Serializable
{
    // Axis units.
    protected float globalZMin;
    protected float globalZMax;
    /**
     * Copied from positiveMinimumFX in globalMinMax before that field is overwritten, and passed
     * to computeTicks as the smallest positive z.
     */
    protected float positiveMinimumZ;

    /**
     * Vertical axis drawn beside the color bar, with its labels on the right side.
     */
    protected GYAxis zAxis;
    /**
     * Range shown on the legend axis and mapped by panelToDataZ; axesMinMax resets it together
     * with globalZMin/globalZMax.
     */
    protected float zoomZMin;
    protected float zoomZMax;
    
    // data at absolute min and max.
    protected float dataZMin;
    /**
     * Bounds for dataToColor: any value outside [dataZMin, dataZMax] is painted white.
     */
    protected float dataZMax;

    /**
     * Not serialized; readObject rebuilds it after deserialization.
     */
    private transient BufferedImage map;

	/**
	 * While false, createImage returns at once, so a batch of setColorPoint calls triggers at most
	 * one rebuild.
	 */
	private boolean doCreateImage = true;

    /**
     * indexElement of the step the cached image was built for; -1 means nothing has been built, so
     * the first drawPlot always builds.
     */
    private int lastImageCreated = -1;

    /**
     * Parallel to mapColorPoints: entry k is the color at the k-th point, and both lists are kept
     * in ascending z order by setColorPoint.
     */
    private ArrayList mapColors;
    private ArrayList mapColorPoints;

    /**
     * NaN in either coordinate means no data-explore marker is shown.
     */
    private float dataExploreX = Float.NaN;
    private float dataExploreY = Float.NaN;
    private GLabel dataExploreLabel;

    /**
     * Leaves the color point lists empty, so dataToColor returns white until points are added.
     */
    protected ColorMap (String name)
    {
        super(name);
        createColorMapObjects();
    }
    
    /**
     * Builds a single set of rows from a 2-D array whose row i sits at y = index[i].
     */
    public ColorMap (String name, float[][] data,
                     float[] x, float[] index)
    {
        super(name);

        // createColorMapObjects later subtracts 0.04, so the legend ends up 0.08 wide.
        legend.width = 0.12f;

        createColorMapData(data, x, index);
        // Must come before createInitialColorArray: setColorPoint calls createImage, which reads
        // the dataset vector chosen here, and createColorMapObjects must already have made the
        // color lists.
        setIndexPercent(0);
        createColorMapObjects();
        
        // Set the colors on the image:
        createInitialColorArray();
        
    }

    /**
     * Step i contributes one row per j, built from index[i] and y[j], so data is indexed
     * [step][row][column].
     */
    public ColorMap (String name, float[][][] data,
                     float[] x, float[] y, float[] index)
    {
        super(name);

        legend.width = 0.12f; // A little narrower for the color bar.

        createColorMapData(data, x, y, index);
        
        setIndexPercent(0);
        createColorMapObjects();
        
        // Set the colors on the image:
        createInitialColorArray();
    }

    /**
     * Every row gets index 0 and its y position from index[i]; x must have one entry per value in
     * each data row.
     */
    private void createColorMapData (float[][] data,
                                     float[] x, float[] index)
    {
        for (int i = 0; i < data.length; i++)
        {
            // Every row shares the same x values.
            Data1DIndex datai = new Data1DIndex("",0, x, data[i], 0f);

            datai.index2 = (index[i]);
            addDataset(datai);
        }
    }
    private void createColorMapData (float[][][] data,
                                     float[] x, float[] y, float[] index)
    {
        // Reserves one slot per step, one for each value of i.
        stepV.ensureCapacity(data.length);
        for (int i = 0; i < data.length; i++)
            for (int j = 0; j < data[i].length; j++)
                addDataset(new Data1DIndex(Float.toString(index[i]),
                                           0, x, data[i][j], index[i], y[j]));
    }

    /**
     * Run by every constructor before any color point is set, because setColorPoint needs the two
     * lists.
     */
    private void createColorMapObjects ()
    {
        // Create special colormap objects and caches.
        zAxis = new GYAxis();
        zAxis.setMajorTickLength(0.30f);
        zAxis.setMinorTickLength(0.15f);
        zAxis.labelLeftBottom = false;
        zAxis.labelRightTop = true;
        zAxis.label.originX = 0.96f;
        zAxis.label.originY = 0.2f;
        // Rotates the z label by 3π/2 so it reads along the vertical bar.
        zAxis.label.rotation = (float)(Math.PI * 3d/2d);
        
        // Makes the legend bar as tall as the plot.
        legend.height = plotHeight;
        legend.width -= 0.04f;

        mapColors = new ArrayList();
        mapColorPoints = new ArrayList();

        // Starts empty; setDataExplore fills it in and moves it next to the cursor.
        dataExploreLabel = new GLabel("",0f,0f,"Arial","Plain",0.03f,Color.black,0f);
    }
    
    private void createInitialColorArray ()
    {
        // This is an ugly way of doing this, but the setColorPoint method doesn't
        // do a good job of figuring out when to create the color map image or not,
        // so use a doCreateImage flag to make sure the image isn't created until
        // the initial color map is setup.
        globalMinMax();
        // Splits the z range into five equal bands. For dataZMin 0 and dataZMax 10, delta is 2,
        // giving points 0, 2, 4, 6, 8, 10 colored magenta, blue, green, yellow, orange and red.
        float delta = (this.dataZMax - this.dataZMin)/5f;
        
        this.doCreateImage = false;
        // The two end points go in first so the later points are inserted between them. The image
        // stays off until the last point, which is the first call made with the flag on.
        this.setColorPoint(dataZMin + delta*0.0f,Color.magenta);
        this.setColorPoint(dataZMin + delta*5f,Color.red);
        this.setColorPoint(dataZMin + delta*1.0f,Color.blue);
        this.setColorPoint(dataZMin + delta*2.0f,Color.green);
        this.setColorPoint(dataZMin + delta*3.0f,Color.yellow);
        this.doCreateImage = true;
        this.setColorPoint(dataZMin + delta*4.0f,Color.orange);
    }

    /**
     * Keeps dataset pointing at the newest step vector while the data is being loaded. The base
     * appends each profile to dataset as well, so that gets a list of its own, not a step.
     */
    public void addDataset (Data1DIndex dataH)
    {
        // The base call appends the row to dataset, so a throwaway Vector takes that append; the
        // next statement points dataset back at the newest step.
        dataset = new Vector();
        super.addDataset(dataH);
        dataset = (Vector)stepV.lastElement();
    }
    
    // Bilinear interpolation to create image of colormap.
    private void createImage (boolean forceCreate)
    {
        // Callers set the flag to false around batches of changes, and this check makes every call
        // in the batch a no-op.
        if (!this.doCreateImage)
            return;
        
        // Without forceCreate, the image is rebuilt only when the step changes; color or scale
        // changes pass true.
        if (this.lastImageCreated == this.indexElement && !forceCreate)
            return;

        this.lastImageCreated = this.indexElement;

        // Determine raw data resolution in X and Y.
        int Nx = ((Data1DIndex)dataset.get(0)).nPoints;
        int Ny = dataset.size();
        float smallestResolutionX = Float.MAX_VALUE;
        float smallestResolutionY = Float.MAX_VALUE;
        boolean irregular = false;
        float largestResolutionY = 0;
        // Finds the smallest positive x spacing in the first row. Zero or negative gaps are
        // skipped, so repeated x values do not shrink the pixel size.
        for (int i = 1; i < Nx; i++)
        {
            float mind = (((Data1DIndex)dataset.get(0)).x[i] -
                          ((Data1DIndex)dataset.get(0)).x[i-1]);
            if (mind < smallestResolutionX &&
                mind > 0) smallestResolutionX = mind;
        }
        // Finds the smallest positive y spacing. The first nonzero gap among the first two sets
        // the reference, and any later nonzero gap more than 10% away from it marks the grid
        // irregular.
        for (int i = 1; i < Ny; i++)
        {
            float miny = (((Data1DIndex)dataset.get(i)).index2 -
                          ((Data1DIndex)dataset.get(i-1)).index2);
            if (miny != 0 && i < 3) largestResolutionY = miny;
            if (miny < smallestResolutionY &&
                miny > 0) smallestResolutionY = miny;

            if (miny != 0 &&
                (miny < (largestResolutionY - (0.1)*largestResolutionY) ||
                 miny > (largestResolutionY + (0.1)*largestResolutionY)))  irregular = true;
        }

        // Num pixels
        int NpixelX = Math.round((dataXMax-dataXMin)/smallestResolutionX);
        // One pixel per smallest spacing. For an x range of 0..10 with 0.5 spacing, NpixelX is 20;
        // each pixel is then drawn as a cellSize by cellSize block.
        int NpixelY = Math.round((dataYMax-dataYMin)/smallestResolutionY);
        // An irregular y grid loses one pixel row.
        if (irregular) NpixelY--;

        Color backColor = new Color(0,0,0);

        // [x0][y0]      [x1][y0]
        // [x0][y1]      [x1][y1]
        int cellSize = 8;

        // Every rebuild draws into a new image of this step's size.
        map = new BufferedImage(NpixelX*cellSize,NpixelY*cellSize,
                                BufferedImage.TYPE_INT_RGB);

        Color pixelColor;
        // Walks each grid cell between adjacent samples: x and x+1 in the shared x array, y and
        // y+1 in the row order.
        for (int y = 0; y < Ny-1; y++)
        {
            for (int x = 0; x < Nx-1; x++)
            {
                double xA =     (((Data1DIndex)dataset.get(0)).x[x]);
                double yA =     (((Data1DIndex)dataset.get(y)).index2);
                double xB =     (((Data1DIndex)dataset.get(0)).x[x+1]);
                double yB =     (((Data1DIndex)dataset.get(y+1)).index2);

                double xAAX = dataXMin;
                double xBBX = dataXMax;
                double xAAY = dataYMin;
                double xBBY = dataYMax;
                
                // Determine position in data coordinates.
                if (getXScaleStyle() == LOGARITHMIC)
                {
                    xA = this.log10(xA);
                    xB = this.log10(xB);
                    xAAX = this.log10(xAAX);
                    xBBX = this.log10(xBBX);
                }
                if (getYScaleStyle() == LOGARITHMIC)
                {
                    yA = this.log10(yA);
                    yB = this.log10(yB);
                    xAAY = log10(xAAY);
                    xBBY = log10(xBBY);
                }
                // Fraction of the range times pixel count. With x from 0 to 10, NpixelX 20 and xA
                // 2.5, px0 is 5.
                int px0 = (int)Math.round((xA-xAAX)/(xBBX-xAAX)*NpixelX);
                int py0 = (int)Math.round((yA-xAAY)/(xBBY-xAAY)*NpixelY);
                int px1 = (int)Math.round((xB-xAAX)/(xBBX-xAAX)*NpixelX);
                int py1 = (int)Math.round((yB-xAAY)/(xBBY-xAAY)*NpixelY);

                // fp0/fp1 are x neighbours in row y and fp2/fp3 the same x neighbours in row y+1,
                // so each corner color matches one corner of the cell.
                float fp0 = ((Data1DIndex)dataset.get(y)).fx[x];
                float fp1 = ((Data1DIndex)dataset.get(y)).fx[x+1];
                float fp2 = ((Data1DIndex)dataset.get(y+1)).fx[x];
                float fp3 = ((Data1DIndex)dataset.get(y+1)).fx[x+1];
                
                Color color0 = dataToColor(fp0);
                Color color1 = dataToColor(fp1);
                Color color2 = dataToColor(fp2);
                Color color3 = dataToColor(fp3);

                for (int py = py0; py < py1; py++)
                {
                    for (int px = px0; px < px1; px++)
                    {
                        // Scale to cell size:
                        for (int i = 0; i < cellSize; i++)
                        {
                            for (int j = 0; j < cellSize; j++)
                            {
                                // i moves the weight from the x-left colors (u0) to the x-right
                                // colors (u2), and j from row y (u1) to row y+1 (u3). Because
                                // u0+u2 and u1+u3 are both 1, the four weights u0·u1, u1·u2, u3·u0
                                // and u2·u3 add up to 1.
                                float u0 = (float)(cellSize-i)/cellSize;
                                float u1 = (float)(cellSize-j)/cellSize;
                                float u2 = (float) i/cellSize;
                                float u3 = (float) j/cellSize;
                                
                                float R = 0f; // Red
                                float G = 0f; // Green
                                float B = 0f; // Blue
                                R = (u0 * u1 * color0.getRed() +
                                     u1 * u2 * color1.getRed()+
                                     u3 * u0 * color2.getRed()+
                                     u2 * u3 * color3.getRed()) / 255f;
                                G = (u0 * u1 * color0.getGreen() +
                                     u1 * u2 * color1.getGreen()+
                                     u3 * u0 * color2.getGreen()+
                                     u2 * u3 * color3.getGreen()) / 255f;
                                B = (u0 * u1 * color0.getBlue() +
                                     u1 * u2 * color1.getBlue()+
                                     u3 * u0 * color2.getBlue()+
                                     u2 * u3 * color3.getBlue()) / 255f;
                                
                                // The float Color constructor rejects channels above 1, so any
                                // channel past 1 is clamped to 1; the combinations not listed fall
                                // back to white.
                                if (R > 1f || G > 1f || B > 1f)
                                {
                                    if (R > 1f && G < 1 && B < 1f)
                                        pixelColor = new Color(1f,G,B);
                                    else if (G > 1f && R < 1 && B < 1f)
                                        pixelColor = new Color(R,1f,B);
                                    else if (B > 1f && R < 1 && G < 1f)
                                        pixelColor = new Color(R,G,1f);
                                    else if (R > 1f && G > 1 && B < 1f)
                                        pixelColor = new Color(1f,1f,B);
                                    else if (R > 1f && G < 1 && B > 1f)
                                        pixelColor = new Color(1f,G,1f);
                                    else if (R < 1f && G > 1 && B > 1f)
                                        pixelColor = new Color(R,1f,1f);
                                    else
                                        pixelColor = new Color(1,1,1);
                                }
                                else
                                    pixelColor = new Color(R,G,B);
                                // The column walks the cell's pixel span in reverse order. The row
                                // is counted down from NpixelY, so larger y values land nearer the
                                // top of the image, whose rows grow downward.
                                map.setRGB((px0+px1-px-1)*cellSize+(i),
                                           (NpixelY-(py0+py1-py))*cellSize+(cellSize-j-1),
                                           pixelColor.getRGB());
                            }
                        }
                    }
                }
                
            }
        }
        
    }
    
    /**
     * Maps a value to a color by linear interpolation between the two color points that bracket
     * it. With points 0 (blue) and 10 (red), z = 2.5 gives k = 0.25, so red is 0.25 and blue is
     * 0.75.
     */
    protected Color dataToColor (float z)
    {
        int i0 = -1;
        int i1 = 0;
        float z0 = 0f;
        float z1 = 0f;
        
        // Out of bounds - return white:
        if (!(this.dataZMin <= z && z <= this.dataZMax))
            return Color.white;

        try
        {
            // Find the bounding colors positions:
            do
            {    
                // Linear search for the first adjacent pair with point i0 ≤ z ≤ point i1. If no
                // pair brackets z, get throws past the end of the list and the catch below returns
                // white.
                i0 += 1;
                i1 += 1;
            }
            while (!((Float)this.mapColorPoints.get(i0) <= z &&
                     z <= (Float)this.mapColorPoints.get(i1)));
            
            z0 = (Float)this.mapColorPoints.get(i0);
            z1 = (Float)this.mapColorPoints.get(i1);

            // Under a log z scale the fraction k is taken between the log10 values, so the
            // gradient is even in log space.
            if (this.getZScaleStyle() == LOGARITHMIC)
            {
                z = this.log10(z);
                z0 = this.log10(z0);
                z1 = this.log10(z1);
            }
            
            Color c0 = (Color)this.mapColors.get(i0);
            Color c1 = (Color)this.mapColors.get(i1);
            
            // Interpolate:
            float k = (z-z0)/(z1-z0);
            // 0.003921569 scales the interpolated 0–255 channel into the 0–1 range the float Color
            // constructor takes.
            float r = 0.003921569f * (c0.getRed() + ((c1.getRed() - c0.getRed()) * k) );
            float g = 0.003921569f * (c0.getGreen() + ((c1.getGreen() - c0.getGreen()) * k) );
            float b = 0.003921569f * (c0.getBlue() + ((c1.getBlue() - c0.getBlue()) * k) );

            return new Color(r,g,b);
            
        }
        catch (Exception e)
        {
            return Color.white;
        }
    }
    
    protected float panelToDataZ (int Ypanel)
    {
        // Converts a panel row, measured as a fraction from the bottom, into a z value over the
        // zoomed legend range, using the legend's bottom edge as the offset and plotHeight as the
        // span.
        float z = valueFromUnitOffset(1f - (float)Ypanel/graphPanel.getHeight(),
                                      1f - (float)((legendArea.getY()+legendArea.getHeight())/graphPanel.getHeight()),
                                      plotHeight,
                                      zoomZMin,zoomZMax,
                                      this.zAxis.getScaleStyle());
        
        // Under a log scale the converted value is a power of ten, so it is raised back to a data
        // value.
        if (this.zAxis.getScaleStyle() == LOGARITHMIC)
            z = (float)Math.pow(10,z);
        
        return z;
    }

    /**
     * A new largest z is appended. Otherwise the point is inserted before the first larger z, or
     * replaces the color of an equal z. A null color removes an equal point unless it is the first
     * or last one.
     */
    public void setColorPoint (float z, Color c)
    {
        // Add, replace or (with a null color) remove a color map point, keeping the points sorted:
        if (this.mapColorPoints.size() == 0 ||
            z > (Float)this.mapColorPoints.get(this.mapColorPoints.size()-1))
        {
            this.mapColors.add(c);
            this.mapColorPoints.add(new Float(z));
        }
        else
        {
            for (int i = 0; i < this.mapColorPoints.size(); i++)
            {
                if (z < (Float)this.mapColorPoints.get(i))
                {
                    this.mapColorPoints.add(i,new Float(z));
                    this.mapColors.add(i,c);
                    break;
                }
                if (z == (Float)this.mapColorPoints.get(i))
                {
                    if (c != null)
                    {
                        this.mapColorPoints.set(i,new Float(z));
                        this.mapColors.set(i,c);
                    }
                    else
                    {
                        if (i != 0 && i != this.mapColors.size()-1)
                        {
                            this.mapColorPoints.remove(i);
                            this.mapColors.remove(i);
                        }
                        else
                            System.err.println("ColorMap::setColorPoint - cannot remove two bounding points");
                    }
                    break;
                }
            }
        }
            
        // With fewer than two points there is no range to interpolate, so the image is left as it
        // is.
        if (this.mapColors.size() >= 2)
        {
            // Recreate the image:
            this.createImage(true);
        }
    }

    // For new color map editor.
    public void setColorPoints(float[] zvals, Color[] colors)
    {   
        // Throws InvalidParameterException for null arrays, for arrays of unequal length, or for
        // fewer than two points, and leaves the current map untouched in all three cases.
        if (colors == null || zvals == null)
        {
            System.err.println("Null Parameters - ColorMap::setColorPoints");
            throw new InvalidParameterException("Null Parameters - ColorMap::setColorPoints");
        }
        else if (colors.length != zvals.length || zvals.length < 2)
        {
            System.err.println("Invalid Parameters - ColorMap::setColorPoints");
            throw new InvalidParameterException("Parameters Out of Bounds - ColorMap::setColorPoints");
        }
        else
        {
            mapColors.clear();
            mapColorPoints.clear();

            this.doCreateImage = false;
            // Seeds blue at dataZMin and red at dataZMax. A given point equal to either end
            // replaces that end's color instead of adding a duplicate.
            this.setColorPoint(this.dataZMin, Color.blue);
            this.setColorPoint(this.dataZMax, Color.red);
            for (int i = 0; i < zvals.length; i++)
            {
                // Rebuilds are allowed only on the final point, so the image is built once for the
                // whole set.
                if (i == zvals.length-1)
                    this.doCreateImage = true;
                this.setColorPoint(zvals[i], colors[i]);
            }
        }
    }

    public Color[] getColorArray()
    {
        // The returned array is in ascending point order, matching getPointArray index for index.
        return (Color[])mapColors.toArray(new Color[mapColors.size()]);
    }

    public float[] getPointArray()
    {
        float[] points = new float[mapColorPoints.size()];
        int i = 0;
        Iterator it = mapColorPoints.iterator();
        while (it.hasNext())
            points[i++] = (Float)it.next();
        return points;
    }
    
    public void setDataExploreLabel(String exp)
    {
        this.dataExploreLabel.setName(exp);
    }
    
    /**
     * Does nothing until stepV exists.
     */
    public void globalMinMax ()
    {
        if (stepV == null)
            return;

        super.globalMinMax();
        
        // After the base pass, its y range becomes the color value range, and the y range is then
        // replaced by the index2 extent of the rows.
        this.dataZMin = this.dataYMin;
        this.dataZMax = this.dataYMax;
        
        // Saved before globalFXMin/globalFXMax are overwritten with index2 bounds, because
        // axesMinMax builds the z ticks from them.
        this.globalZMin = globalFXMin;
        this.globalZMax = globalFXMax;
        
        this.positiveMinimumZ = this.positiveMinimumFX;

        // Find the first positive index2 in stepV:
        Enumeration eu = stepV.elements();
        // Checks only the first row of each step, and stops at the first one whose index2 is above
        // zero.
        while (eu.hasMoreElements())
        {
            float m =
                ((Data1DIndex)(((Vector)eu.nextElement()).firstElement())).index2;
            if (m > 0)
            {
                this.positiveMinimumFX = m;
                break;
            }
        }

        // Takes index2 from the first row of the first step and the last row of the last step, so
        // the rows are expected in ascending y order.
        this.globalFXMin = ((Data1DIndex)((Vector)stepV.firstElement()).firstElement()).index2;
        this.globalFXMax = ((Data1DIndex)((Vector)stepV.lastElement()).lastElement()).index2;

        this.dataYMin = this.globalFXMin;
        this.dataYMax = this.globalFXMax;

    }

    protected void axesMinMax (float xmin, float xmax)
    {
        super.axesMinMax(xmin,xmax);

        // computeTicks returns the rounded z range, and both the zoom and global z bounds take it.
        // A recompute of the axes therefore also resets any z zoom.
        float[] zminmax = this.zAxis.computeTicks(this.globalZMin,this.globalZMax,xmax,2,this.positiveMinimumZ);
        
        this.zoomZMin = this.globalZMin = zminmax[0];
        this.zoomZMax = this.globalZMax = zminmax[1];
    }

	public void setIndex(int index) 
    {
        super.setIndex(index);
        // Repoints dataset at the new step. Since indexElement changes, the next drawPlot finds
        // lastImageCreated out of date and rebuilds the image.
        dataset = (Vector)stepV.get(indexElement);
        currentIndex = ((Data1DIndex)dataset.get(0)).index;
        indexLabel.setIndexValue(currentIndex);

        // The marker's x/y/value belonged to the previous step, so it is hidden.
        this.dataExploreX = Float.NaN;
        this.dataExploreY = Float.NaN;
	}

	public void setIndexPercent (float p) 
    {
        super.setIndexPercent(p);
        dataset = (Vector)stepV.get(indexElement);
        currentIndex = ((Data1DIndex)dataset.get(0)).index;
        indexLabel.setIndexValue(currentIndex);

        this.dataExploreX = Float.NaN;
        this.dataExploreY = Float.NaN;
	}   
    
    protected void setGraphValues ( GraphEditor ge )
    {
        // Prevent intermediate image updates:
        this.doCreateImage = false;

        super.setGraphValues(ge);

        // Editor label slot 3 is the z label.
        if (ge.labelID == 3) this.zAxis.label.setLabel( ge.currentL );
        
        // setColorPoints turns doCreateImage back on before its last point, and setZScaleStyle
        // forces a build, so the image may be rebuilt along the way. The forced call at the end
        // draws the final state.
        this.setColorPoints(ge.colorScalePoints,ge.colorScaleColors);
        if (ge.scaleStyleChange)
            this.setZScaleStyle((ge.zLog ? LOGARITHMIC : LINEAR));
        
        // Resume updates:
        this.doCreateImage = true;
        // Create the new image:
        this.createImage(true);
    }

    protected void setDataExplore(int x, int y)
    {
        // panelToData returns null when the mouse point has no data position, and the marker is
        // then cleared.
        Point2D.Float p = panelToData(x,y);
        
        if (p == null)
        {
            this.dataExploreX = Float.NaN;
            this.dataExploreY = Float.NaN;
            return;
        }

        this.dataExploreX = (float)p.getX();
        this.dataExploreY = (float)p.getY();

        // Find value:
        int numpointsX = ((Data1DIndex)dataset.get(0)).nPoints;
        int numpointsY = dataset.size();
        // A point outside the data rectangle hides the marker and leaves the label text unchanged.
        if (!(p.getX() >= this.dataXMin &&
              p.getX() <= this.dataXMax &&
              p.getY() >= this.dataYMin &&
              p.getY() <= this.dataYMax))
        {
            // out of bounds
            this.dataExploreX = Float.NaN;
            this.dataExploreY = Float.NaN;
        }
        else
        {
            int indexX = -1;
            int indexY = -1;
            // Find X index:
            float minDiffX = Float.MAX_VALUE;
            // Snaps to the nearest x sample in the first row. Because the comparison is strict, a
            // tie keeps the lower index.
            for (int i = 0; i < numpointsX; i++)
            {
                float diff = Math.abs(((Data1DIndex)dataset.firstElement()).x[i] - this.dataExploreX);
                if (diff < minDiffX)
                {
                    minDiffX = diff;
                    indexX = i;
                }
            }
            this.dataExploreX = ((Data1DIndex)dataset.firstElement()).x[indexX];
            
            // Find Y index:
            float minDiffY = Float.MAX_VALUE;
            // Snaps to the row with the nearest index2, again keeping the earlier row on ties; the
            // value shown is that row's fx at the snapped x.
            for (int i = 0; i < numpointsY; i++)
            {
                float diff = Math.abs(((Data1DIndex)dataset.get(i)).index2 - this.dataExploreY);
                if (diff < minDiffY)
                {
                    minDiffY = diff;
                    indexY = i;
                }
            }
            this.dataExploreY = ((Data1DIndex)dataset.get(indexY)).index2;
            float zval = ((Data1DIndex)dataset.get(indexY)).fx[indexX];

            // Position and fill the value label.
            this.dataExploreLabel.setLocation((float)(x+15)/graphPanel.getWidth(),
                                              1f - (float)y/graphPanel.getHeight());
            this.dataExploreLabel.setName("["+this.dataExploreX+","+this.dataExploreY+"] = "+zval);
        }
    }

    protected void translate(double shiftXpercent,double shiftYpercent)
    {
        super.translate(shiftXpercent,shiftYpercent);
        // Panning moves the data under the marker, so it is cleared instead of left pointing at
        // stale values.
        this.dataExploreX = Float.NaN;
        this.dataExploreY = Float.NaN;
    }
    
    //////////////////// PAINTING METHODS //////////////////////////////////
    protected void drawCrosshair (Graphics g, Graphics2D g2D, Dimension d)
    {
        // No crosshair for colormap.
        return;
    }
    
    protected void draw (Graphics g, Graphics2D g2D)
    {
        // Draw usual stuff from ZoomPanel.
        super.draw(g,g2D);
        
        // Drawn after the base drawing so the value label sits on top of the plot.
        this.drawDataExplore(g,g2D,graphPanel.getSize());
    }
    
    protected void drawPlot (Graphics g, Graphics2D g2D, Dimension d,
                             float xmaxval, float xmultval, float yoffset,
                             float ymaxval, float ymultval, float yYmultval)
    {
        Rectangle rcurr;
        
        // Rebuilds only if the step changed since the last build.
        this.createImage(false);
        
        // Draw the image to the canvas. Clip on, then graph:
        rcurr = g2D.getClipBounds();
        g2D.clipRect((int)plotArea.getX(),
                     (int)plotArea.getY(),
                     (int)plotArea.getWidth(),
                     (int)plotArea.getHeight());
        
        // p0 is the lower-left data corner and p1 the upper-right. Since panel y grows downward,
        // p1 gives the top edge and p0.y − p1.y the height.
        Point2D.Float p0 = dataToPanel(this.dataXMin,this.dataYMin,false);
        Point2D.Float p1 = dataToPanel(this.dataXMax,this.dataYMax,false);
        g2D.drawImage(map,
                      (int)p0.getX(),
                      (int)p1.getY(),
                      (int)p1.getX()-(int)p0.getX(),
                      (int)p0.getY()-(int)p1.getY(),null);
        
        g2D.setColor(Color.red);
        // Clip off:
        g2D.setClip(rcurr);
        
        // The index label is drawn only when there is more than one step to tell apart.
        if (stepV.size() > 1)
        {    
            indexLabel.draw(g,g2D,d);
        }
        
    }
    
    protected void drawZoom(Graphics g,Graphics2D ig2)
    {
        Color c;
        Rectangle rcurr;
        
        // Enforce clipping region:
        rcurr = ig2.getClipBounds();
        ig2.clipRect((int)plotArea.getX(),
                     (int)plotArea.getY(),
                     (int)plotArea.getWidth(),
                     (int)plotArea.getHeight());
        
        // Mouse use 5 is zooming.
        if (mouseUse == 5)
        {
            setZoomArea();
            if (zoomAreaBounds != null)
            {
                c = new Color(255,0,0,75);
                ig2.setColor(c);
                ig2.fill(zoomAreaBounds);
                ig2.setColor(Color.red);
                ig2.draw(zoomAreaBounds);
            }
            
            c = new Color(255,255,255,150);
            ig2.setColor(c);
            ig2.fill(zoomArea);
            ig2.setColor(Color.black);
            ig2.draw(zoomArea);
            
        }
        
        // Disable clipping region:
        ig2.setClip(rcurr);
    }
    
    protected void drawLegend (Graphics g, Graphics2D g2D, Dimension dim)
    {
        Rectangle rcurr; 
        Paint paintCurr;
        
        // Enforce clipping region:
        rcurr = g2D.getClipBounds();      
        g2D.clipRect((int)legendArea.getX(),
                     (int)legendArea.getY(),
                     (int)legendArea.getWidth(),
                     (int)legendArea.getHeight());

        // The paint is saved because each row below changes the color.
        paintCurr = g2D.getPaint();

        // Fill bins, one pixel row each:
        for (int i = (int)legendArea.getY();
             i < (int)legendArea.getY()+(int)legendArea.getHeight();
             i++)
        {
            // Each legend pixel row gets the color of the z value it maps to. Rows outside the
            // data z range show white.
            float fbin = this.panelToDataZ(i);
            g2D.setColor(this.dataToColor(fbin));
            g2D.fill(new Rectangle2D.Float((int)legendArea.getX(),i,
                                           (int)legendArea.getWidth(),
                                           1f));
        }
        
        g2D.setPaint(paintCurr);

        // Disable clipping region:
        g2D.setClip(rcurr);
        
        // Places the z label just right of and below the legend's corner, in fractions of the
        // panel size.
        zAxis.label.setLocation((float)legendArea.getMaxX()/(graphPanel.width) + 0.08f,
                                1f - (float)legendArea.getMaxY()/(graphPanel.height) + 0.04f);

        // Draw the z axis:
        zAxis.draw(g,g2D,dim,(Rectangle2D.Float)legendArea,this.zoomZMin,this.zoomZMax);
        
        // Draw a border around the legend:
        g2D.draw(legendArea);
    }

    /**
     * Draws nothing unless setDataExplore has stored both coordinates.
     */
    protected void drawDataExplore(Graphics g, Graphics2D g2D, Dimension d)
    {
        if (!Float.isNaN(this.dataExploreX) &&
            !Float.isNaN(this.dataExploreY))
        {
            // Correct placement to prevent from going outside of border:
            if (this.dataExploreLabel.getWidth(g,d.getSize()) + this.dataExploreLabel.originX*d.getSize().width > d.getSize().width)
            {
                this.dataExploreLabel.originX = (float)(d.getSize().width - this.dataExploreLabel.getWidth(g,d.getSize())) / d.getSize().width - 0.01f;
            }

            // Draw twice, offset by one pixel, for a shadow:
            this.dataExploreLabel.color = Color.white;
            this.dataExploreLabel.draw(g,g2D,d);
            this.dataExploreLabel.color = Color.black;
            g2D.translate(1,1);
            this.dataExploreLabel.draw(g,g2D,d);
            g2D.translate(-1,-1);
        }
    }
    //////////////////// END PAINTING METHODS //////////////////////////////////

    protected void writeNetCDFValues (NetcdfFileWriteable java_nc,int graphNumber,int nameNumber, boolean data,
                                      String graphType, int length)
    {
        // Always reports type "colormap" and totalDatasets to the base writer. When data is true,
        // only that base output is written.
        super.writeNetCDFValues(java_nc,graphNumber,nameNumber,data,"colormap",this.totalDatasets);
        if (data) return;
        String sGraphCount = "graph"+graphNumber;
        
        // Now for the other colormappy stuff:
        java_nc.addVariableAttribute(sGraphCount,"datasets",new Integer(this.totalDatasets));
        java_nc.addVariableAttribute(sGraphCount,"Z Label",
                                     NetCDFProc.ASCIIEncode(this.zAxis.label.text));

        // Colormap stuff:
        java_nc.addVariableAttribute(sGraphCount,"mapColorPoints",new Integer(this.mapColors.size()));
        
        // The first point is stored as index 0, the last as index 1, and the interior points
        // follow as 2 up to size−1. For sorted points a<b<c<d, mapColorPoint0..3 hold a, d, b, c.
        java_nc.addVariableAttribute(sGraphCount,"mapColor0",NetCDFProc.colorEncode((Color)this.mapColors.get(0)));
        java_nc.addVariableAttribute(sGraphCount,"mapColorPoint0",new Double((Float)this.mapColorPoints.get(0)));
        
        java_nc.addVariableAttribute(sGraphCount,"mapColor1",NetCDFProc.colorEncode((Color)this.mapColors.get(this.mapColors.size()-1)));
        java_nc.addVariableAttribute(sGraphCount,"mapColorPoint1",new Double((Float)this.mapColorPoints.get(this.mapColors.size()-1)));
        
        // Interior points are numbered from 2, which is why the index is written as 1+i.
        for (int i = 1; i <= this.mapColors.size()-2; i++)
        {
            java_nc.addVariableAttribute(sGraphCount,"mapColor"+(1+i),NetCDFProc.colorEncode((Color)this.mapColors.get(i)));
            java_nc.addVariableAttribute(sGraphCount,"mapColorPoint"+(1+i),new Double((Float)this.mapColorPoints.get(i)));
        }            
    }

    // Detect when the object gets read from a serial stream, then rebuild
    // the transient image.
    private void readObject (ObjectInputStream in) throws ClassNotFoundException, IOException
    {
        in.defaultReadObject();

        // Forced, because the transient image is null after reading; doCreateImage is restored
        // from the stream and can still block the build.
        this.createImage(true);
    }
        
    public void setZLabel(GLabel l)
    {
        this.zAxis.label.setLabelAttributes(l);
    }
    
    public GLabel getZLabel()
    {
        return this.zAxis.label;
    }

    public int getZScaleStyle()
    {
        return this.zAxis.getScaleStyle();
    }    
    
    public void setXScaleStyle(int scaleStyle)
    {
        // The pixel positions depend on the x scale style, so the image must be rebuilt.
        super.setXScaleStyle(scaleStyle);
        
        // Update image:
        this.createImage(true);
    }
    
    public void setYScaleStyle(int scaleStyle)
    {
        super.setYScaleStyle(scaleStyle);
        
        // Update image:
        this.createImage(true);
    }
    
    public void setZScaleStyle(int scaleStyle)
    {
        // dataToColor interpolates in log space under a log z scale, so every color changes and
        // the image is rebuilt.
        this.zAxis.setScaleStyle(scaleStyle);
        
        // Update image:
        this.createImage(true);
    }

    public void setZLabel(String l)
    {
        this.zAxis.label.setName(l);
    }
}
