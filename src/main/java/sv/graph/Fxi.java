package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Fxi graph. Fxi graphs plot curves on a line chart and step along the index
 * axis. Each data point is a single value, indexed against the index.
 */
public class Fxi extends Fx {

    private static final long serialVersionUID = -9160357631425790421L;

    float currentIndex;

    public int indexElement = 0;

    public int maxIndexElement = 0;

    public GLabel indexLabel;

    GZAxis zAxis;

    int zNumberStyle;

    float globalIndexMin;

    float globalIndexMax;

    float positiveMinimumIndex;

    // used in monitoring stream loads
    int bytesRead = 0;

    /**
     * Vector of Vector of Data1DIndex. Each element in the vector corresponds
     * to a step in the index. If two profiles in the stepV Vector share the same
     * index value, both are added to a common sub-Vector and thus the common
     * step.
     */
    Vector stepV = new Vector();

    /** Vector of visible profiles in this graph */
    Vector profileNameV = new Vector();

    /**
     * Number of visible profiles in this graph. Not necessarily the length of
     * the dataset Vector due to differencing of index positions.
     */
    private int nProfile = 0;

    int totalDatasets = 0;

    public Fxi(String name) {
        super(name);
        indexLabel = new GLabel("", (float) 0.17, (float) 0.96, "Serif",
                "Bold", (float) 0.030, colors[0], (float) 0.0);
        indexLabel.setType(5);
        // Float.MAX_VALUE stands for no index until the first profile is added.
        currentIndex = Float.MAX_VALUE;
        indexElement = 0;
        zAxis = new GZAxis();
    }

    /**
     * Adds a Data1DIndex to the plot. All data are organized by step (index
     * value) so as the index increments, discrete profiles are revealed.
     * @param d
     *            The data profile.
     * @see #definitionDatasets(Fxi)
     */
    public void addDataset(Data1DIndex d) {
        dataset.addElement(d);
        boolean profileNameMatch = false;
        boolean profileIndexMatch = false;
        Vector profile = null;
        // The profile's own min and max are computed before it joins any step.
        d.minMax();
        int i = 0;

        // see if there's already a profile by this name
        Enumeration e = profileNameV.elements();
        while (e.hasMoreElements()) {

            String s = (String) e.nextElement();
            // A repeated profile name reuses the colour at that name's position in profileNameV,
            // so a profile keeps one colour across every step.
            if (s.equals(d.name)) {
                profileNameMatch = true;
                if (d.getColor() == null) {
                    d.setColor(getColorByNumber(i));
                }
                break;
            }
            i++;
        }
        // if not then create one
        if (!profileNameMatch) {
            profileNameV.addElement(d.name);

            if (d.getColor() == null) {
                // nProfile equals the position the new name just took in profileNameV, so this
                // picks the same colour a later profile of that name will get.
                d.setColor(getColorByNumber(nProfile));
            }
            nProfile++;
        }
        // add to the index Vector
        e = stepV.elements();
        Data1DIndex firstData = null;
        while (e.hasMoreElements()) {
            profile = (Vector) e.nextElement();
            firstData = (Data1DIndex) profile.firstElement();
            // Steps are grouped by exact float equality of index, so two profiles whose indices
            // differ only by rounding land in separate steps.
            if (d.index == firstData.index) {
                profile.addElement(d);
                profileIndexMatch = true;
                break;
            }
        }
        // if not then create one
        if (!profileIndexMatch) {

            profile = new Vector();
            profile.addElement(d);
            // check order
            if (stepV.size() != 0
                    && !(d.index > ((Data1DIndex) ((Vector) stepV.lastElement())
                            .firstElement()).index)) {

                for (i = 0; i < stepV.size(); i++) {
                    if (d.index < ((Data1DIndex) ((Vector) stepV.get(i))
                            .firstElement()).index) {

                        // insert
                        stepV.insertElementAt(profile, i);
                        break;
                    }
                }
            } else {
                // normal run
                stepV.addElement(profile);
            }
        }

        currentIndex = d.index;
        // indexElement always points at the last step after an add, even when the new step was
        // inserted earlier, while currentIndex takes the added profile's own index.
        indexElement = stepV.size() - 1;
        if (indexElement > maxIndexElement) {
            maxIndexElement = indexElement;
        }
        // Counts every profile added, including repeated names, so it can exceed nProfile.
        // writeNetCDF and writeSequential report this count.
        totalDatasets++;
        xAxis.computeNumberStyle(globalXMin, globalXMax);
        yAxis.computeNumberStyle(globalFXMin, globalFXMax);
    }

    /**
     * Name string for the current index position.
     * @param l
     *            Name string.
     */
    public void setIndexLabel(String l) {
        indexLabel.setName(l);
        indexLabel.drawIndex = true;
    }

    // ****Protected***********************************************************
    protected void setIndexLabel(GLabel l) {
        indexLabel.setLabelAttributes(l);
    }

    protected void setZNumberStyle(int z) {
        zNumberStyle = z;
    }

    public int getZNumberStyle() {
        return zNumberStyle;
    }

    protected GLabel getIndexLabel() {
        return indexLabel;
    }

    // @see Fx#beautify()
    public void beautify() {
        // With a single profile there is nothing to tell apart, so the legend is hidden and the
        // plot enlarged.
        if (nProfile == 1) {
            showLegend(false);
            setPlotSize((float) 0.84, (float) 0.78);
        }
    }

    // ****PROTECTED "Fxi" interface functions**********************************

    /**
     * Set the current index vector.
     * @param index
     *            The index position
     */
    protected void setIndex(int index) {
        if (stepV.size() == 0) {
            return;
        }
        // No bounds check here. index must be in 0..stepV.size()-1, or elementAt throws.
        this.indexElement = index;
        currentIndex = ((Data1DIndex) ((Vector) stepV.elementAt(indexElement))
                .firstElement()).index;
    }

    /**
     * Set the index position based on a fraction (0 to 1) of the index range.
     * @param value
     *            The index fraction
     */
    protected void setIndexPercent(float value) {
        if (stepV.size() == 0) {
            return;
        }
        // set the index location, integer dataset index, and value
        indexElement = (int) (value * (float) (stepV.size() - 1) + 0.5);
        if (indexElement >= stepV.size()) {
            indexElement = Math.min(indexElement, stepV.size() - 1);
        }
        if (indexElement < 0) {
            indexElement = 0;
        }
        currentIndex = ((Data1DIndex) ((Vector) stepV.elementAt(indexElement))
                .firstElement()).index;
        // This replaces the inherited dataset Vector with a copy of the chosen step's profiles, so a
        // profile added later does not join that step.
        dataset = new Vector((Vector) stepV.get(indexElement));
        currentIndex = ((Data1DIndex) dataset.get(0)).index;
        indexLabel.setIndexValue(currentIndex);
    }

    /**
     * Set the index value based on an index value match.
     * @param value
     *            The index value
     */
    protected void setIndexValue(float value) {
        if (stepV.size() == 0) {
            return;
        }
        float difference = Float.MAX_VALUE;
        Data1DIndex theD = null;
        indexElement = 0;
        int i = 0;
        Enumeration indexE = stepV.elements();
        while (indexE.hasMoreElements()) {
            Data1DIndex d = (Data1DIndex) ((Vector) indexE.nextElement())
                    .firstElement();
            float diffVal = Math.abs(value - d.index);
            // The comparison is strict, so on a tie the earlier (lower index) step wins.
            if (diffVal < difference) {
                difference = diffVal;
                theD = d;
                indexElement = i;
            }
            i++;
        }
        currentIndex = theD.index;
        indexLabel.setIndexValue(currentIndex);
    }

    /**
     * Retrieve the index percent for an index position
     * @param position
     *            The index position
     * @return The index percent
     */
    protected int getIndexPercent(int position) {
        if (stepV.size() == 0) {
            return 0;
        }
        // The last step reports 100 directly. This also avoids dividing by zero when there is only
        // one step.
        if (position == stepV.size() - 1) {
            return 100;
        } else {
            // Rounded share of the step range. For example, 5 steps at position 3 gives
            // 100*3/4+0.5 = 75.5, so 75.
            return (int) (100.0 * (((float) position) / ((float) stepV.size() - 1)) + 0.5);
        }
    }

    /**
     * Retrieve the index percent for an index value
     * @param ptValue
     *            The index value
     * @return The index percent
     */
    protected int getIndexValue(float ptValue) {
        if (stepV.size() == 0) {
            return 0;
        }
        // check for out of index range
        if (ptValue < globalIndexMin) {
            return 0;
        } else if (ptValue > globalIndexMax) {
            return 99;
        } else {
            // Linear, truncated map onto 0..99, which needs globalMinMax to have run. For example,
            // min 10, max 20 and a value of 15 give 0.5*99 = 49.5, so 49.
            return (int) (((ptValue - globalIndexMin) / (globalIndexMax - globalIndexMin)) * ((float) (99)));
        }
    }

    /**
     * Set the values for all profiles in the graph, or for specific profiles.
     * Profiles are denoted by the profile name.
     * @param graphEditor
     *            The graph editor
     */
    protected void setGraphValues(GraphEditor graphEditor) {
        super.setGraphValues(graphEditor);
        if (graphEditor.labelID == 3) {
            indexLabel.setLabel(graphEditor.currentL);
        }
        if (profileNameV == null) {
            return;
        }
        // set the values
        Iterator i = stepV.iterator();
        while (i.hasNext()) {
            Enumeration e = ((Vector) i.next()).elements();
            while (e.hasMoreElements()) {
                Data1DIndex d = (Data1DIndex) e.nextElement();
                // Editor settings apply only to profiles whose name is at selectedDataset in
                // profileNameV, across every step.
                if (d.name != null
                        && d.name.equals(profileNameV
                                .get(graphEditor.selectedDataset))) {
                    d.drawLine(graphEditor.showLines);
                    d.drawMarker(graphEditor.showPoints);
                    d.setColor(graphEditor.color);
                    d.setThickness(graphEditor.thickness);
                    d.setStyle(graphEditor.style);
                }
            }

        }
    }

    /**
     * Conditionally show or hide all lines. If on the graph is connect the
     * dots. If off, only the individual data markers are shown.
     * @param showLines
     *            The conditional value
     */
    public void showLines(boolean showLines) {
        this.showLines = showLines;
        Enumeration i = stepV.elements();
        while (i.hasMoreElements()) {
            Enumeration e = ((Vector) i.nextElement()).elements();
            while (e.hasMoreElements()) {
                ((Data1DIndex) e.nextElement()).drawLine(this.showLines);
            }
        }
    }

    /**
     * Conditionally show or hide all markers. If on the markers are shown. If
     * off, only the individual data lines are shown.
     * @param showMarkers
     *            The conditional value
     */
    public void showMarkers(boolean showMarkers) {
        this.showMarkers = showMarkers;
        Enumeration i = stepV.elements();
        while (i.hasMoreElements()) {
            Enumeration e = ((Vector) i.nextElement()).elements();
            while (e.hasMoreElements()) {
                ((Data1DIndex) e.nextElement()).drawMarker(this.showMarkers);
            }
        }
    }

    protected int beginIndex() {
        if (stepV.size() == 0) {
            return 0;
        }
        indexElement = 0;
        currentIndex = ((Data1DIndex) ((Vector) stepV.firstElement())
                .firstElement()).index;
        return indexElement;
    }

    protected int endIndex() {
        if (stepV.size() == 0) {
            return 0;
        }
        indexElement = stepV.size() - 1;
        currentIndex = ((Data1DIndex) ((Vector) stepV.lastElement())
                .firstElement()).index;
        return indexElement;
    }

    /**
     * Increment the index, if no more indices remain then reset to the
     * beginning.
     */
    protected int incrementIndex() {
        if (stepV.size() == 0) {
            return 0;
        }
        // Moving past the last step wraps to the first.
        if ((indexElement + 1) <= (stepV.size() - 1)) {
            indexElement = indexElement + 1;
        } else {
            indexElement = 0;
        }
        currentIndex = ((Data1DIndex) ((Vector) stepV.elementAt(indexElement))
                .firstElement()).index;
        return indexElement;
    }

    /**
     * Decrement the index, if no more indices remain then go to round robin to
     * the end of the index list.
     */
    protected int decrementIndex() {
        if (stepV.size() == 0) {
            return 0;
        }
        // Moving before the first step wraps to the last.
        if (indexElement > 0) {
            indexElement = indexElement - 1;
        } else {
            indexElement = stepV.size() - 1;
        }
        currentIndex = ((Data1DIndex) ((Vector) stepV.elementAt(indexElement))
                .firstElement()).index;
        return indexElement;
    }

    /**
     * Retrieve the Data1DIndex at a given index value.
     * @param indexValue
     *            The index value to search for
     * @return Data1DIndex The matching profile
     */
    protected Data1DIndex getData(float indexValue) {
        for (int i = 0; i < stepV.size(); i++) {
            Data1DIndex d = (Data1DIndex) ((Vector) stepV.elementAt(i))
                    .firstElement();
            // Exact float match against each step's first profile. Returns null when no step has
            // this index.
            if (d.index == indexValue) {
                return d;
            }
        }
        return null;
    }

    /**
     * Creates a new Fxi instance with this graph's layout, axes, title,
     * labels and index position, but without any data.
     * @return fxi
     *         A new Fxi instance that is a duplicate of the original without
     *         data
     */
    protected Fxi definitionFxi() {
        Fxi fxi = new Fxi("");
        fxi.name = name;
        fxi.row = row;
        fxi.column = column;

        fxi.plotOriginX = plotOriginX;
        fxi.plotOriginY = plotOriginY;
        fxi.plotWidth = plotWidth;
        fxi.plotHeight = plotHeight;
        // Axes, title and index label are assigned by reference, so later changes to them show in
        // both graphs.
        fxi.xAxis = xAxis;
        fxi.yAxis = yAxis;

        fxi.titleLabel = titleLabel;

        fxi.showLegendB = showLegendB;

        // copy labels
        Enumeration e = glabelsV.elements();
        while (e.hasMoreElements()) {
            GLabel oldGLabel = (GLabel) e.nextElement();
            fxi.addLabel(oldGLabel);
        }
        fxi.currentIndex = currentIndex;
        fxi.indexElement = indexElement;
        fxi.indexLabel = indexLabel;
        return fxi;
    }

    /**
     * Add all profiles from the original graph to this new graph. Force a
     * minMax and handle all aspects of drawing the axes.
     * @param fxi
     *            The new Fxi instance
     */
    protected void definitionDatasets(Fxi fxi) {
        // add all datasets
        Enumeration i = stepV.elements();
        while (i.hasMoreElements()) {
            Enumeration e = ((Vector) i.nextElement()).elements();
            while (e.hasMoreElements()) {
                // The same Data1DIndex objects are shared with the new graph. Colours already set
                // are kept because addDataset assigns one only when it is null.
                fxi.addDataset((Data1DIndex) e.nextElement());
            }
        }
        fxi.globalMinMax();
    }

    // find the global minimum and maximums
    public void globalMinMax() {
        // The starting infinities let the first profile seen set every minimum and maximum.
        globalIndexMin = Float.POSITIVE_INFINITY;
        globalXMin = Float.POSITIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;

        globalIndexMax = Float.NEGATIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;

        positiveMinimumIndex = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;

        Enumeration i = stepV.elements();
        while (i.hasMoreElements()) {
            Enumeration e = ((Vector) i.nextElement()).elements();
            while (e.hasMoreElements()) {
                Data1DIndex d = (Data1DIndex) e.nextElement();
                if (d.getXMin() < globalXMin) {
                    globalXMin = d.getXMin();
                }
                if (d.getPositiveMinimumX() < positiveMinimumX) {
                    positiveMinimumX = d.getPositiveMinimumX();
                }
                if (d.getXMax() > globalXMax) {
                    globalXMax = d.getXMax();
                }
                if (d.getFxMin() < globalFXMin) {
                    globalFXMin = d.getFxMin();
                }
                if (d.getPositiveMinimumFX() < positiveMinimumFX) {
                    positiveMinimumFX = d.getPositiveMinimumFX();
                }
                if (d.getFxMax() > globalFXMax) {
                    globalFXMax = d.getFxMax();
                }
                // Only strictly positive indices count here, so an index of 0 or below never
                // becomes positiveMinimumIndex.
                if (d.index < positiveMinimumIndex && d.index > 0) {
                    positiveMinimumIndex = d.index;
                }
            }
            // stepV is sorted, so the index range comes from the first and last steps. If stepV is
            // empty both stay at their infinite start values.
            globalIndexMin = ((Data1DIndex) ((Vector) stepV.firstElement())
                    .firstElement()).index;
            globalIndexMax = ((Data1DIndex) ((Vector) stepV.lastElement())
                    .firstElement()).index;
        }
        dataXMin = globalXMin;
        dataXMax = globalXMax;
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;
        if (plotArea != null) {
            axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
        } else {
            // Without a plot area, the axes are sized for a 512 by 384 area.
            axesMinMax((float) 512.0, (float) 384.0);
        }
    }

    /**
     * Writes the dataset to a NetCDFDataset. Every profile of every index step
     * is written at its own position, followed by the labels and the graph
     * values.
     * @param netcdfFile
     *            The NetCDFDataset that is being written to
     * @param offset
     *            Position offset of this graph
     * @param position
     *            Step position offset
     * @param skipLabels
     *            Text labels
     * @param theDim
     *            Net CDF Dimension 2D or 3D
     * @return totalDatasets
     */
    protected int writeNetCDF(NetcdfFileWriteable netcdfFile,
            int offset, // graph position
            int position, // step
            boolean skipLabels, Dimension theDim) {
        int count = 0;
        System.out.println("Fxi::writeNetCDF");
        Enumeration i = stepV.elements();
        while (i.hasMoreElements()) {
            Vector v = (Vector) i.nextElement();
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                Data1DIndex d = (Data1DIndex) e.nextElement();
                // Each profile is written at its own slot, position plus its running order across
                // all steps.
                d.writeNetCDF(netcdfFile, position + count, skipLabels, theDim);
                count++;
            }
        }
        whiteboard.writeNetCDF(netcdfFile, skipLabels, theDim, offset);

        if (!skipLabels) {
            // write the label
            for (int k = 0; k < glabelsV.size(); k++) {
                GLabel gLabel = (GLabel) glabelsV.elementAt(k);
                gLabel.writeNetCDF(netcdfFile, offset, k, theDim);
            }
            // index label
            indexLabel.writeNetCDF(netcdfFile, offset, -1, theDim);
        }

        // write the values
        writeNetCDFValues(netcdfFile, offset, position, skipLabels, "fxi",
                totalDatasets);
        return totalDatasets;
    }

    /**
     * Write dataset to a sequential stream.
     * @param os
     *            The output data stream
     */
    protected void writeSequential(DataOutputStream os) throws IOException {
        try {
            // Stream layout: an int tag of 2, the graph elements, the profile count, the index
            // label, each profile in step order, and then the graph range. read() consumes the
            // same order after the tag.
            os.writeInt(2);
            writeGraphElements(os);
            os.writeInt(totalDatasets);

            indexLabel.writeSequential(os);

            // write out all data
            Enumeration i = stepV.elements();
            while (i.hasMoreElements()) {
                Enumeration e = ((Vector) i.nextElement()).elements();
                while (e.hasMoreElements()) {
                    Data1DIndex d = (Data1DIndex) e.nextElement();
                    Exception error = d.writeSequential(os);
                    if (error != null) {
                        throw new IOException(error);
                    }
                }
            }
            writeGraphRange(os);

        } catch (Exception e) {
            System.out.println("Could not write Fxi to stream.  " + e);
            throw e;
        }
    }

    /**
     * Read dataset from a sequential stream.
     * @param dis
     *            The input data stream
     * @return exception or null if successful
     */
    protected Exception read(DataInputStream dis) {
        // This local count shadows the field. The field is rebuilt by addDataset as each profile
        // is re-added.
        int totalDatasets;
        try {
            totalDatasets = readGraphElements(dis);
        } catch (Exception ex) {
            return ex;
        }
        indexLabel = new GLabel();
        bytesRead += indexLabel.read(dis);

        // read all data
        Exception e = null;
        for (int i = 0; i < totalDatasets; i++) {
            Data1DIndex data1DIndex = new Data1DIndex();
            // The first profile that fails to read ends the read with its exception.
            e = data1DIndex.read(dis);
            bytesRead += data1DIndex.bytesRead;
            if (e != null) {
                return e;
            }

            // add to the graph
            addDataset(data1DIndex);
        }
        try {
            readGraphRange(dis);
        } catch (Exception ex) {
            return ex;
        }
        // addDataset does not update the global index range, so it is recomputed once after all
        // profiles are in.
        globalMinMax();

        return e;
    }

    /**
     * Create a 3D mesh figure. Scans all profiles in the graph, builds a 3D
     * trace from a flat baseline (Z min) and raises the surface (Z max) up to
     * the normal value.
     * @return surface An Fxi surface graph that is independent of the original
     *         graph
     */
    protected Fxi toSurface() {
        // create a new graph
        Fxi surface = new Fxi(this.name);
        // xa and xfa are sized anew for each trace from the profile it is built from.
        float[] xa;
        float[] xfa;
        int j;
        float xZero = 0;
        float xLast = 0;
        float lastIndex = 0;
        float startIndex = 0;

        // first dataset
        {
            Data1DIndex d = (Data1DIndex) ((Vector) stepV.firstElement())
                    .firstElement();
            xa = new float[d.nPoints + 2];
            xfa = new float[d.nPoints + 2];
            // start the zero trace
            xa[0] = d.x[0];
            xa[(d.nPoints + 1)] = d.x[d.nPoints - 1];
            xfa[0] = globalFXMin;
            xfa[(d.nPoints + 1)] = globalFXMin;

            for (j = 0; j < d.nPoints; j++) {
                xa[(j + 1)] = d.x[j];
                xfa[(j + 1)] = globalFXMin;
            }
            startIndex = d.index;
            // The base trace sits just before the first index. For example, index 10 gives 9.999,
            // -10 gives -10.001, and 0 gives -0.00001.
            if (startIndex == 0) {
                xZero = (float) -0.00001;
            } else if (startIndex < 0) {
                xZero = (float) 1.0001 * d.index;
            } else {
                xZero = (float) 0.9999 * d.index;
            }
            surface.addDataset(new Data1DIndex("surface", d.nPoints + 2, xa,
                    xfa, xZero));
            // set axes labels and properties
            surface.titleLabel = this.titleLabel;
            surface.indexLabel = this.indexLabel;
            surface.xAxis = this.xAxis;
            surface.yAxis = this.yAxis;
        }
        // Only the first profile of each step is used. Both edge points are pinned to globalFXMin
        // so each trace closes down to the base.
        for (int i = 0; i < stepV.size(); i++) {
            Data1DIndex d = (Data1DIndex) ((Vector) stepV.elementAt(i))
                    .firstElement();
            xa = new float[d.nPoints + 2];
            xfa = new float[d.nPoints + 2];
            xa[0] = d.x[0];
            xa[d.nPoints + 1] = d.x[d.nPoints - 1];
            xfa[0] = globalFXMin;
            xfa[d.nPoints + 1] = globalFXMin;

            for (j = 0; j < d.nPoints; j++) {
                xa[j + 1] = d.x[j];
                xfa[j + 1] = d.fx[j];
            }
            surface.addDataset(new Data1DIndex("surface", d.nPoints + 2, xa,
                    xfa, d.index));
        }

        // add the last profile
        Data1DIndex d = (Data1DIndex) ((Vector) stepV.lastElement())
                .firstElement();
        xa = new float[d.nPoints + 2];
        xfa = new float[d.nPoints + 2];
        xa[0] = d.x[0];
        xa[d.nPoints + 1] = d.x[d.nPoints - 1];
        xfa[0] = globalFXMin;
        xfa[(d.nPoints + 1)] = globalFXMin;
        for (j = 0; j < d.nPoints; j++) {
            xa[j + 1] = d.x[j];
            xfa[j + 1] = globalFXMin;
        }
        lastIndex = d.index;
        // The closing trace sits just after the last index. For example, 10 gives 10.001, -10
        // gives -9.999, and 0 gives 0.00001.
        if (lastIndex == 0) {
            xLast = (float) 0.00001;
        } else if (lastIndex < 0) {
            xLast = (float) 0.9999 * d.index;
        } else {
            xLast = (float) 1.0001 * d.index;
        }
        surface
                .addDataset(new Data1DIndex("surface", d.nPoints + 2, xa, xfa,
                        xLast));
        surface.globalMinMax();
        return surface;
    }

    /**
     * Returns the Index of the Dataset data point that is the closest (in Y)
     * to the specified y[] array.
     * @return int The index of the dataset containing the nearest point (in y).
     * @see sv.graph.Data1D#shortestYDistance(double[])
     */

    public int getIndexOfClosestDataset(double[] y) {

        int indexOfClosestDataset = 0;
        double closestYDistance = Double.MAX_VALUE;

        Vector datasetsByStep = null;

        // Do safety checks
        if (stepV.size() > 0) {
            // Falls back to the last step if indexElement is past the end. Returns 0 when there
            // are no steps.
            if (indexElement >= stepV.size()) {
                datasetsByStep = (Vector) stepV.lastElement();
            } else {
                datasetsByStep = (Vector) stepV.elementAt(indexElement);
            }
        }

        if (datasetsByStep != null) {
            for (int i = 0; i < datasetsByStep.size(); i++) {
                Data1D dataset = (Data1D) datasetsByStep.elementAt(i);
                // shortest distance between array y and a data point
                double distance = dataset.shortestYDistance(y);
                if (distance < closestYDistance) {
                    closestYDistance = distance;
                    indexOfClosestDataset = i;
                }
            }
        }
        return indexOfClosestDataset;
    }

    /**
     * Returns the Data1D instance, given a dataset number.
     * @return Data1D The dataset at the index specified.
     * @param index
     *            The index value specifying a particular dataset.
     */

    public Data1D getDatasetByIndex(int index) {
        // index is a position within the current step, not an index value. It must be below that
        // step's profile count.
        return (Data1D) ((Vector) stepV.elementAt(indexElement)).elementAt(index);
    }

    // Overrides the Graph interface class.
    protected void drawCrosshair(Graphics g, Graphics2D g2, java.awt.Dimension size) {

        // Crosshairs are shown only when mouseUse is 6. Every other mode turns off each profile's
        // crosshair in the loop below.
        if (mouseUse == 6) {
            drawCrosshairXValue(g, g2, size);
        }
        // Draw all the crosshair trace lines in Fxi mode for the current index
        // position
        Vector datasetsByStep = null;

        // Do safety checks
        if (indexElement >= stepV.size()) {
            if (stepV.size() > 0) {
                datasetsByStep = (Vector) stepV.lastElement();
            }

        } else {
            if (stepV.size() > 0)
                datasetsByStep = (Vector) stepV.elementAt(indexElement);
        }

        if (datasetsByStep != null) {
            Enumeration e = datasetsByStep.elements();
            while (e.hasMoreElements()) {
                Data1DIndex d = (Data1DIndex) e.nextElement();
                // Draw the trace for this dataset.
                if (mouseUse == 6) {
                    d.setGraphics(g);
                    d.showCrosshair(true);
                    d.setCrosshair(xCrosshair, zoom, yAxis.granularity);
                } else {
                    d.showCrosshair(false);
                }
            }
        }

    }

    // overrides Graph interface method in Data1DGraph Objects.
    protected void drawPlot(Graphics g, Graphics2D g2, java.awt.Dimension size,
            float xmin, float xmax, float ymin, float ymax,
            float dpx, float dpy) {

        Rectangle saveClip = g2.getClipBounds();
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(),
                (int) (plotArea.getWidth()), (int) plotArea.getHeight());
        AffineTransform op = g2.getTransform();

        // Pan area with respect to fixed viewing area.
        int x = (int) ((dataPan[0] * plotArea.getWidth() / dpx));
        int y = (int) ((-dataPan[1] * plotArea.getHeight() / dpy));

        // Moves the origin to the centre of the plot. The negative y scale below makes data y grow
        // upward.
        g2.translate(plotArea.getX()
                + plotArea.getWidth() / 2.0, plotArea.getY()
                + plotArea.getHeight() - plotArea.getHeight() / 2.0);
        g2.translate(-x, -y);
        g2.scale(zoom[0], -zoom[1]);

        // scale the lines so they appear constant thickness
        float zoomStrokeX = Math.max((float) 0.01, (float) 1.0 / (float) zoom[0]);
        g2.setStroke(new BasicStroke(zoomStrokeX));

        Vector datasetsByStep = null;
        // Do safety checks
        if (indexElement >= stepV.size()) {
            if (stepV.size() > 0) {
                datasetsByStep = (Vector) stepV.lastElement();
            }

        } else {
            if (stepV.size() > 0)
                datasetsByStep = (Vector) stepV.elementAt(indexElement);
        }

        if (datasetsByStep != null) {
            // draw profiles at this time
            Enumeration e = datasetsByStep.elements();
            while (e.hasMoreElements()) {
                Data1DIndex data1DIndex = (Data1DIndex) e.nextElement();
                // update the highlight region
                whiteboard.drawIndexedHighlight(g2, size,
                        (Rectangle2D.Float) plotArea, xmin, xmax, ymin, ymax,
                        this);
                data1DIndex.draw(g2, (Rectangle2D.Float) plotArea, xmin, xmax,
                        ymin, ymax, xAxis.getScaleStyle(), yAxis
                                .getScaleStyle());
            }
        }

        // Restore the transform and clip.
        g2.setTransform(op);
        g2.setClip(saveClip);

        g2.setStroke(new BasicStroke(1));

        indexLabel.draw(g, g2, size);
    }

    // Save all Images
    public void saveAsImage() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new JPGFileFilter());
        chooser.setDialogTitle("Save As Images");

        if (chooser.showSaveDialog(graphPanel.scopePanel.graphFrame) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File f = chooser.getSelectedFile();

        for (int i = 0; i < stepV.size(); i++) {
            // save all images
            BufferedImage bufferedImage = new BufferedImage(
                    graphPanel.getWidth(), graphPanel.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g2 = bufferedImage.createGraphics();

            // Paint white background
            g2.setColor(Color.white);
            g2.fillRect(0, 0, graphPanel.getWidth(), graphPanel.getHeight());

            // paint frame
            graphPanel.paint(g2);
            // Writes buffered image to file
            try {
                String parent = f.getParent();
                String name = f.getName();
                if (name.lastIndexOf('.') != -1) {
                    name = name.substring(0, name.lastIndexOf('.'));
                }

                // The file name takes the last four digits of indexElement. For example, "run.jpg"
                // at step 7 becomes "run0007.jpg", and step 12345 gives "2345".
                String index = "0000" + indexElement;
                index = index.substring(index.length() - 4);
                File imageFile = new File(parent, name + index + ".jpg");
                // Print name of file sequence
                System.out.println("Writing Image " + i + ": " + imageFile.getName()
                        + "...");

                ImageIO.write(bufferedImage, "jpg", imageFile);

            } catch (IOException e) {
            }

            // Advances the frame's index so the next pass paints the following step.
            graphPanel.scopePanel.graphFrame.incrementIndex();
        }
    }
}
