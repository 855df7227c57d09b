/*
 * Holds one function plot: a list of Data1D series with x and f(x) values, two axes, a title and
 * free labels, a legend and a whiteboard. It keeps three sets of extents for them: the raw data
 * extents from globalMinMax, the global extents rounded by the axes' computeTicks, and the zoom
 * window actually shown. addDataset and read feed series in and recompute the extents, while zoom,
 * translate, setZoomPan and autoscale move the zoom window and toggle the zooming flag that tells
 * axesMinMax whether to rebuild the global range or only recompute ticks. Painting starts at draw,
 * which needs setGraphPanel called first and paints fixed layers into pixel rectangles derived
 * from panel fractions. The same state is written to and read back from a binary stream, and is
 * exported to NetCDF in a define pass and a data pass.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

import sv.whiteboard.WhiteBoard;

import ucar.ma2.ArrayInt;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Serializable graph model that also does its own painting; fields marked transient are
 * pixel-space or mouse-time state that is rebuilt from the panel on each paint.
 */
public class Fx implements Serializable {
    private static final long serialVersionUID = -6017629062908496166L;
    public int shot = -1;
    public String units = new String("");
    /**
     * Series in insertion order; a series' index here picks its default palette colour in
     * addDataset and fixes its position in the stream and NetCDF output.
     */
    public Vector<Data1D> dataset;
    public String name;
    int row, column;
    /**
     * Plot box in fractions of the panel, with the origin measured from the bottom-left corner;
     * setPlotArea flips y when it converts to pixels.
     */
    float plotOriginX, plotOriginY, plotWidth, plotHeight;
    GXAxis xAxis;
    GYAxis yAxis;
    GLabel titleLabel;
    GLabel shortTitleLabel;
    Vector glabelsV;
    transient GLabel selectedLabel;
    /**
     * Snapshot of the unrounded data extents taken at the end of globalMinMax, before axesMinMax
     * rounds the global values to tick boundaries.
     */
    protected float dataXMin;
    protected float dataXMax;
    protected float dataYMin;
    protected float dataYMax;
    /**
     * Full extents of the graph: raw data extents after globalMinMax, forced ranges after
     * setXRange or setYRange, and tick-rounded values after axesMinMax. The positive minima are
     * the smallest positive values across all series and are handed to computeTicks.
     */
    float globalXMin, globalXMax, globalFXMin, globalFXMax,
            positiveMinimumX, positiveMinimumFX;
    /**
     * Visible window in data units. It equals the global range whenever axesMinMax runs outside
     * zoom mode.
     */
    float zoomXMin, zoomXMax, zoomFXMin, zoomFXMax;
    /**
     * A flag value of 1 means the matching range array was forced by setXRange or setYRange, or
     * read from a stream; axesMinMax then reapplies that range every time it runs outside zoom
     * mode.
     */
    int xRangeFlag = 0, yRangeFlag = 0;
    float[] xRange = new float[2];
    float[] yRange = new float[2];
    /**
     * Number styles kept here for writeGraphRange; the axes hold their own copy, set through
     * setForcedNumberStyle.
     */
    int xNumberStyle = 0;
    int yNumberStyle = 0;
    /**
     * Running count of bytes consumed by read, readGraphElements and readGraphRange, including the
     * bytes reported by each Data1D and GLabel.
     */
    int bytesRead = 0;
    boolean selected = false;
    /**
     * Rubber-band zoom rectangle held in unit fractions (ux, uy, uw, uh) of the panel; setZoomArea
     * turns it into pixels.
     */
    transient DrawRectangle zoomRectangle = new DrawRectangle(0, 0, 0, 0);
    /**
     * Painting compares this against fixed codes: drawZoom draws the rubber band only when it is
     * 5, and drawCrosshair shows crosshairs only when it is 6.
     */
    int mouseUse;
    double xCrosshair, yCrosshair;
    public boolean isWidth = false;
    GLabel xCrosshairValue;
    public WhiteBoard whiteboard = new WhiteBoard();

    protected Legend legend;
    protected boolean showLegendB = true;
    /**
     * Palette of NUMBER_COLORS entries, filled by init; getColorByNumber wraps indices into it.
     */
    protected Color colors[] = new Color[NUMBER_COLORS];
    /**
     * Pixel rectangles recomputed from the fractional layout during painting; plotArea also drives
     * hit tests in panelToData and dataToPanel.
     */
    protected transient Rectangle2D plotArea;
    protected transient Rectangle2D selectRectangle;
    protected transient Rectangle2D zoomArea;
    protected transient Rectangle2D zoomArea2;
    protected transient Rectangle2D zoomAreaBounds;
    protected transient Rectangle2D legendArea;
    protected transient GraphPanel graphPanel;
    protected boolean showLines = true;
    protected boolean showMarkers = false;
    /**
     * When true, axesMinMax keeps the global range and only recomputes ticks for the zoom window.
     * translate and setZoomPan set it, and autoscale clears it only when both axes are reset
     * together.
     */
    private boolean zooming = false;
    /**
     * Cumulative zoom factors per axis. zoom multiplies them, autoscale resets them to 1, and
     * drawPlot uses them as the Graphics2D scale.
     */
    protected double[] zoom = {1, 1};
    /**
     * Accumulated pan per axis in data units, or in log10 units on a logarithmic axis; drawPlot
     * converts it to a pixel shift.
     */
    protected double[] dataPan = new double[2];
    /**
     * Passed to computeTicks per axis: autoscale sets it to 1, and any zoom or pan sets it to 0.
     */
    private int[] neatness = {1, 1};
    /**
     * When an axis is not scalable, zoom forces its factor to 1 and setZoomPan leaves its stored
     * factor untouched.
     */
    private boolean xScalable = true;
    private boolean yScalable = true;
    private String xName = new String("");
    /**
     * Static but not final, and read when each instance's colors array is allocated, so a change
     * only affects graphs created afterwards.
     */
    private static int NUMBER_COLORS = 24;
    /**
     * A shared integer space for number styles and scale styles; the scale logic in this class
     * tests only LINEAR and LOGARITHMIC, and readGraphRange compares stored number styles against
     * LOGARITHMIC.
     */
    public static final int ALGEBRAIC = 1;
    public static final int SCIENTIFIC = 2;
    public static final int AUTOMATIC = 0;
    public static final int LINEAR = 3;
    public static final int LOGARITHMIC = 4;

    /**
     * Leaves the axes, labels, legend and dataset null and the palette empty, so init must run
     * before any other method that touches them.
     */
    protected Fx() {
    }

    public Fx(String name) {
        init(name);
    }

    /**
     * Builds the full default state; calling it again discards all series, labels and ranges.
     */
    public void init(String name) {
        colors[0] = new Color(0.00f, 0.00f, 0.00f);
        colors[1] = new Color(1.00f, 0.00f, 0.00f);
        colors[2] = new Color(0.00f, 1.00f, 0.00f);
        colors[3] = new Color(0.00f, 0.00f, 1.00f);
        colors[4] = new Color(1.00f, 0.00f, 1.00f);
        colors[5] = new Color(0.00f, 1.00f, 1.00f);
        colors[6] = new Color(1.00f, 0.66f, 0.00f);
        colors[7] = new Color(0.00f, 0.50f, 1.00f);
        colors[8] = new Color(0.00f, 1.00f, 0.66f);
        colors[9] = new Color(0.66f, 0.00f, 1.00f);
        colors[10] = new Color(0.50f, 0.00f, 0.00f);
        colors[11] = new Color(0.00f, 0.40f, 0.50f);
        colors[12] = new Color(1.00f, 0.00f, 0.66f);
        colors[13] = new Color(0.00f, 0.00f, 0.50f);
        colors[14] = new Color(1.00f, 0.50f, 0.50f);
        colors[15] = new Color(0.00f, 0.50f, 0.00f);
        colors[16] = new Color(1.00f, 0.50f, 0.00f);
        colors[17] = new Color(0.00f, 0.70f, 1.00f);
        colors[18] = new Color(0.50f, 0.40f, 0.00f);
        colors[19] = new Color(0.00f, 1.00f, 0.70f);
        colors[20] = new Color(0.50f, 0.00f, 0.50f);
        colors[21] = new Color(1.00f, 0.75f, 0.50f);
        colors[22] = new Color(0.50f, 0.50f, 0.50f);
        colors[23] = new Color(0.25f, 0.25f, 0.25f);
        this.name = name;
        row = 0;
        column = 0;
        // Axes;
        xAxis = new GXAxis();
        yAxis = new GYAxis();
        // Axis label positions are panel fractions; the y label is rotated by -π/2 so that it
        // reads upward along the left edge.
        xAxis.label.originX = 0.20f;
        xAxis.label.originY = 0.074f;
        yAxis.label.originX = 0.04f;
        yAxis.label.originY = 0.20f;
        yAxis.label.rotation = (float) -Math.PI / 2;
        // Title;
        titleLabel =
                new GLabel(name, 0.5f, 0.05f, "Serif", "Bold", 0.04f,
                colors[0], 0.0f);
        // Both title labels are tied back to this graph through setGraph, and the short title
        // starts empty.
        titleLabel.setType(1);
        titleLabel.setGraph(this);
        shortTitleLabel =
                new GLabel("", 0.5f, 0.05f, "Serif", "Bold", 0.04f,
                colors[0], 0.0f);
        shortTitleLabel.setType(1);
        shortTitleLabel.setGraph(this);
        // Legend;
        legend = new Legend();
        // Free labels added through addLabel; searched by getLabelAt and written to streams in
        // this order.
        glabelsV = new Vector();
        // Data;
        dataset = new Vector();
        // Plot Area;
        plotOriginX = 0.12f;
        // Default plot box: it starts 12% from the left and 14% from the bottom of the panel and
        // fills 66% by 78%; setFullWidth widens it to 84%.
        plotOriginY = 0.14f;
        plotWidth = 0.66f;
        plotHeight = 0.78f;
        // Minimums start at +∞ and maximums at -∞ so that the first real value replaces each of
        // them; with no series they stay infinite.
        globalXMin = Float.POSITIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        zoomXMin = Float.POSITIVE_INFINITY;
        zoomFXMin = Float.POSITIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        zoomXMax = Float.NEGATIVE_INFINITY;
        zoomFXMax = Float.NEGATIVE_INFINITY;
        // Panning;
        dataPan[1] = dataPan[0] = 0;
        // Crosshair;
        xCrosshairValue = new GLabel(
                "xCrosshair",
                0.5f, 0.05f, "Serif", "Bold",
                0.03f, colors[0], 0.0f);
        // Placeholder 1×1 rectangles so that contains() in setDataExplore, panelToData or
        // dataToPanel does not hit null before the first paint.
        legendArea = new Rectangle(0, 0, 1, 1);
        plotArea = new Rectangle(0, 0, 1, 1);
    }

    /**
     * minMax runs first so that this series' own extents are ready when globalMinMax merges all
     * series. A colour is given only when the series has none, using its new index modulo 24; for
     * example, the 25th series (index 24) gets colors[0]. Because globalMinMax resets the global
     * values to raw data extents, any tick rounding done earlier is lost until the next
     * axesMinMax.
     */
    public void addDataset(Data1D data) {
        data.minMax();
        data.setXName(xName);
        dataset.addElement(data);
        if (data.getColor() == null) {
            data.setColor(getColorByNumber(dataset.size() - 1));
        }
        globalMinMax();
    }

    /**
     * Adds the label object as given, without setting a type; readGraphElements and definition use
     * this so that stored or shared labels keep their own type.
     */
    protected void addLabel(GLabel label) {
        glabelsV.add(label);
    }

    public void addLabel(
            String name, float xpos, float ypos, String fontFamily,
            String fontStyle, float fontSize, Color color, float rotation) {
        // Labels created here are given type 6 before being stored.
        GLabel glabel =
                new GLabel(name, xpos, ypos, fontFamily, fontStyle,
                fontSize, color, rotation);
        glabel.setType(6);
        glabelsV.add(glabel);
    }

    protected void addAxes(GXAxis xAxis, GYAxis yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /**
     * Converts each label's fractional origin to panel pixels. Because originY is the label's
     * bottom edge measured from the panel bottom, the top pixel row is (1 - originY - height) ×
     * panel height. The width comes from the label itself, in pixels. Only glabelsV is searched,
     * so the title and axis labels are never hit. The first match in insertion order wins, and
     * null is returned when none contains p.
     */
    protected GLabel getLabelAt(Point2D p) {
        Enumeration enum1;
        GLabel glabel;
        float x, y, width, height;
        enum1 = glabelsV.elements();
        while ((enum1).hasMoreElements()) {
            glabel = (GLabel) enum1.nextElement();
            x = glabel.originX * graphPanel.getWidth();
            y = (1 - glabel.originY - glabel.height) * graphPanel.getHeight();
            width = glabel.getWidth(
                    graphPanel.getGraphics(),
                    graphPanel.getSize());
            height = glabel.height * graphPanel.getHeight();
            if (new Rectangle2D.Float(x, y, width, height).contains(p)) {
                return glabel;
            }
        }
        return null;
    }

    /**
     * Multiplies the heights of every label and of both axes by ratio, then, for a DataTable,
     * rebuilds each column's font and renderer at the scaled size.
     */
    protected void scaleLabels(float ratio) {
        Enumeration enum1;
        GLabel glabel;
        enum1 = glabelsV.elements();
        while ((enum1).hasMoreElements()) {
            glabel = (GLabel) enum1.nextElement();
            glabel.scaleHeight(ratio);
        }
        titleLabel.scaleHeight(ratio);
        shortTitleLabel.scaleHeight(ratio);
        xAxis.label.scaleHeight(ratio);
        yAxis.label.scaleHeight(ratio);
        xAxis.scaleHeight(ratio);
        yAxis.scaleHeight(ratio);
        // For a graph that is not a DataTable the cast throws, and the empty catch turns the table
        // step into a no-op.
        try {
            DataTable dataTable = (DataTable) this;
            if (dataTable.table != null) {
                Font tableFont = null;
                for (int i = 0; i < dataTable.nColumns; i++) {
                    tableFont = dataTable.getColumnFont(i);
                    // The size is truncated to an int, and an unchanged size is bumped by one so
                    // that small ratios still change the font; for example, 12 × 1.05 = 12.6
                    // truncates to 12 and becomes 13, while 12 × 0.95 = 11.4 gives 11 with no
                    // bump.
                    int newFontSize = (int) (ratio * tableFont.getSize());
                    if (newFontSize == tableFont.getSize()) {
                        newFontSize++;
                    }
                    dataTable.fonts[i] =
                            new Font(tableFont.getName(), tableFont.getStyle(),
                            newFontSize);
                    dataTable.table.getColumnModel().getColumn(i).
                            setCellRenderer(
                            new ColorColumnRenderer(
                            dataTable.rowColors[i],
                            dataTable.fontColors[i],
                            dataTable.fonts[i]));
                }
                // Column widths are recomputed after all renderers are replaced, so that they
                // match the new fonts.
                dataTable.initColumnSizes();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Undoes scaleLabels by restoring each label's and axis's original height, and for a DataTable
     * puts back the fonts saved in origFonts.
     */
    protected void resetLabelHeight() {
        Enumeration enum1;
        GLabel glabel;
        enum1 = glabelsV.elements();
        while ((enum1).hasMoreElements()) {
            glabel = (GLabel) enum1.nextElement();
            glabel.resetHeight();
        }
        titleLabel.resetHeight();
        shortTitleLabel.resetHeight();
        xAxis.label.resetHeight();
        yAxis.label.resetHeight();
        xAxis.resetHeight();
        yAxis.resetHeight();
        try {
            DataTable dataTable = (DataTable) this;
            if (dataTable.table != null) {
                for (int i = 0; i < dataTable.nColumns; i++) {
                    dataTable.fonts[i] = dataTable.origFonts[i];
                    dataTable.table.getColumnModel().getColumn(i).
                            setCellRenderer(
                            new ColorColumnRenderer(
                            dataTable.rowColors[i],
                            dataTable.fontColors[i],
                            dataTable.fonts[i]));
                }
                dataTable.initColumnSizes();
            }
        } catch (Exception e) {

        }
    }

    protected void selectLabelAt(Point2D p) {
        // Set to null when the point is on no free label, which clears any earlier selection.
        selectedLabel = getLabelAt(p);
    }

    public void setLocation(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public void setPlotOrigin(float x, float y) {
        plotOriginX = x;
        plotOriginY = y;
    }

    public void setPlotSize(float width, float height) {
        plotWidth = width;
        plotHeight = height;
    }

    /**
     * Copies the attributes into the axis's existing label object instead of replacing it;
     * setTitleLabel, by contrast, swaps in the given object.
     */
    public void setXLabel(GLabel xLabel) {
        xAxis.label.setLabelAttributes(xLabel);
    }

    public void setYLabel(GLabel yLabel) {
        yAxis.label.setLabelAttributes(yLabel);
    }

    public void setTitleLabel(GLabel glabel) {
        titleLabel = glabel;
    }

    public GLabel getTitleLabel() {
        return titleLabel;
    }

    public String getTitle() {
        return titleLabel.text;
    }

    public float getTitleSize() {
        return titleLabel.getSize();
    }

    public void setShortTitleLabel(GLabel stitleLabel) {
        shortTitleLabel = stitleLabel;
    }

    public GLabel getShortTitleLabel() {
        return shortTitleLabel;
    }

    public String getShortTitle() {
        return shortTitleLabel.text;
    }

    public float getShortTitleSize() {
        return shortTitleLabel.getSize();
    }

    public GLabel getXLabel() {
        return xAxis.label;
    }

    public String getXLabelText() {
        return xAxis.label.toString();
    }

    public String getYLabelText() {
        return yAxis.label.toString();
    }

    public GLabel getYLabel() {
        return yAxis.label;
    }

    public void setXLabel(String name) {
        xAxis.label.setName(name);
    }

    public void setYLabel(String name) {
        yAxis.label.setName(name);
    }

    /**
     * view is stored as the rotation in radians, the same unit init uses for the -π/2 default.
     */
    public void setYLabel(
            String name, float view, float originX, float originY) {
        yAxis.label.setName(name);
        yAxis.label.rotation = view;
        yAxis.label.originX = originX;
        yAxis.label.originY = originY;
    }

    /**
     * Returns null for an index at or past the end; a negative index is passed to Vector.get,
     * which throws.
     */
    public Data1D getDataset(int which) {
        if (which < dataset.size()) {
            return dataset.get(which);
        }
        return null;
    }

    /**
     * Finds the first series whose name matches and returns its line flag, or true when no series
     * matches.
     */
    public boolean getShowLine(String name) {
        Enumeration enum1;
        Data1D p;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            p = (Data1D) enum1.nextElement();
            System.out.println(p.name + " " + name);
            if (p.name.equals(name)) {
                return p.showLine;
            }
        }
        return true;
    }

    /**
     * Same lookup as getShowLine, for the marker flag, with true when no series matches.
     */
    public boolean getShowMarker(String name) {
        Enumeration enum1;
        Data1D p;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            p = (Data1D) enum1.nextElement();
            if (p.name.equals(name)) {
                return p.showMarker;
            }
        }
        return true;
    }

    public float[] getXRange() {
        // Reports the current zoom window, not the global range, in a fresh array each call.
        float[] range = new float[2];
        range[0] = zoomXMin;
        range[1] = zoomXMax;
        return range;
    }

    public float[] getYRange() {
        float[] range = new float[2];
        range[0] = zoomFXMin;
        range[1] = zoomFXMax;
        return range;
    }

    /**
     * Sets the forced range and both the global and zoom extents at once; the next axesMinMax
     * outside zoom mode rounds them through computeTicks and fits the y range to the data inside
     * this x interval, unless y is also forced.
     */
    public void setXRange(float min, float max) {
        xRangeFlag = 1;
        xRange[0] = min;
        globalXMin = min;
        zoomXMin = min;
        xRange[1] = max;
        globalXMax = max;
        zoomXMax = max;
    }

    /**
     * Mirror of setXRange for the y axis; when x is not forced, axesMinMax fits the x range to the
     * data whose f(x) lies inside this interval.
     */
    public void setYRange(float min, float max) {
        yRangeFlag = 1;
        yRange[0] = min;
        globalFXMin = min;
        zoomFXMin = min;
        yRange[1] = max;
        globalFXMax = max;
        zoomFXMax = max;
    }

    /**
     * Reads the axis's own number style, which can differ from the xNumberStyle field that is
     * written to streams.
     */
    public int getXNumberStyle() {
        return xAxis.numberStyle;
    }

    public int getYNumberStyle() {
        return yAxis.numberStyle;
    }

    /**
     * Keeps the value for serialization and forces it on the axis.
     */
    public void setYNumberStyle(int yNumberStyle) {
        this.yNumberStyle = yNumberStyle;
        yAxis.setForcedNumberStyle(yNumberStyle);
    }

    public void setXNumberStyle(int xNumberStyle) {
        this.xNumberStyle = xNumberStyle;
        xAxis.setForcedNumberStyle(xNumberStyle);
    }

    public int getXScaleStyle() {
        return xAxis.getScaleStyle();
    }

    public int getYScaleStyle() {
        return yAxis.getScaleStyle();
    }

    /**
     * Does nothing while there are no series. autoscale resets zoom and pan on both axes, then
     * globalMinMax restores the raw data extents; the next axesMinMax, outside zoom mode, turns
     * those into tick-rounded ranges.
     */
    public void setXScaleStyle(int xScaleStyle) {
        if (dataset.size() == 0) {
            return;
        }
        xAxis.setScaleStyle(xScaleStyle);
        autoscale(true, true);
        globalMinMax();
    }

    public void setYScaleStyle(int yScaleStyle) {
        if (dataset.size() == 0) {
            return;
        }
        yAxis.setScaleStyle(yScaleStyle);
        autoscale(true, true);
        globalMinMax();
    }

    public void setTitleLabel(String name) {
        titleLabel.setName(name);
    }

    /**
     * Only controls whether drawLegend paints; the legend's position and content stay as they are.
     */
    public void showLegend(boolean show) {
        showLegendB = show;
    }

    public boolean isLegend() {
        return showLegendB;
    }

    protected void legendToggle() {
        showLegendB = !showLegendB;
    }

    /**
     * The outline, fill and title accessors that follow delegate to the Legend object without
     * extra state here.
     */
    public void showLegendOutline(boolean outline) {
        legend.showOutline(outline);
    }

    public boolean isLegendOutline() {
        return legend.isOutline();
    }

    public Color getLegendOutlineColor() {
        return legend.getOutlineColor();
    }

    public void setLegendOutlineColor(Color color) {
        legend.setOutlineColor(color);
    }

    public void showLegendFill(boolean fill) {
        legend.showFill(fill);
    }

    public boolean isLegendFill() {
        return legend.isFill();
    }

    public Color getLegendFillColor() {
        return legend.getFillColor();
    }

    public void setLegendFillColor(Color color) {
        legend.setFillColor(color);
    }

    public void addLegendTitle(String title) {
        legend.addTitle(title);
    }

    public void setLegendTitle(String title) {
        legend.setTitle(title);
    }

    public List getLegendTitle() {
        return legend.getTitle();
    }

    ///////////////////////////////////////////////////////////////////////////// ;
    // asking\ draw Fx parameters
    ///////////////////////////////////////////////////////////////////////////// ;
    public void showGridlines(boolean xShowGrid, boolean yShowGrid) {
        // Both axes are set in one call; the getters below read the state back from the axes.
        xAxis.showGrid(xShowGrid);
        yAxis.showGrid(yShowGrid);
    }

    public boolean isXGridlines() {
        return xAxis.getGrid();
    }

    public boolean isYGridlines() {
        return yAxis.getGrid();
    }

    /**
     * Only affects later calls to zoom and setZoomPan; the current zoom factors are left as they
     * are.
     */
    public void setScalable(boolean xScalable, boolean yScalable) {
        this.xScalable = xScalable;
        this.yScalable = yScalable;
    }

    public void showLines(boolean showLines) {
        // Pushes the flag into every current series; series added later keep their own setting,
        // because addDataset does not apply it.
        this.showLines = showLines;
        Enumeration enum1;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            ((Data1D) enum1.nextElement()).drawLine(this.showLines);
        }
    }

    /**
     * Konfiguriert die Datenpunkt-Symbole des Graphen.
     * 
     * @param showMarkers
     *                boolean
     */
    public void showMarkers(boolean showMarkers) {
        // Same propagation as showLines, for the point markers of each current series.
        this.showMarkers = showMarkers;
        Enumeration enum1;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            ((Data1D) enum1.nextElement()).drawMarker(this.showMarkers);
        }
    }

    /**
     * Hides the legend when there is exactly one series; with any other count the legend setting
     * is left unchanged.
     */
    public void beautify() {
        if (dataset.size() == 1) {
            showLegend(false);
        }
    }

    public boolean isShowLines() {
        return this.showLines;
    }

    public boolean isShowMarkers() {
        return this.showMarkers;
    }

    protected boolean getXGrid() {
        return xAxis.getGrid();
    }

    protected boolean getYGrid() {
        return yAxis.getGrid();
    }

    protected boolean getXScalable() {
        return xScalable;
    }

    protected boolean getYScalable() {
        return yScalable;
    }

    protected void setXName(String xName) {
        this.xName = xName;
    }

    protected String getXName() {
        return xName;
    }

    ///////////////////////////////////////////////////////////////////////////// ;
    // tell\ graph editor
    ///////////////////////////////////////////////////////////////////////////// ;

    public void setGradientColor(Color c1, Color c2) {
        // Spreads colours from c1 toward c2 across the series. i runs from 1 to n, so the last
        // series gets c2 exactly and the first gets c1 plus one step: with red going from 0 to 200
        // over 4 series, the reds are 50, 100, 150 and 200. With no series the loop does not run,
        // so n = 0 is never divided by.
        int i = 0;
        int n = dataset.size();
        int r, g, b;
        Enumeration enum1;
        Data1D data;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            i++;
            data = (Data1D) enum1.nextElement();
            r = c1.getRed() + (int) ((c2.getRed() - c1.getRed()) / (float) n
                    * i);
            g = c1.getGreen() + (int) ((c2.getGreen() - c1.getGreen())
                    / (float) n * i);
            b = c1.getBlue() + (int) ((c2.getBlue() - c1.getBlue())
                    / (float) n * i);
            // Each channel is clamped to 0–255 before the Color constructor, which rejects values
            // outside that range.
            if (r < 0) {
                r = 0;
            }
            if (r > 255) {
                r = 255;
            }
            if (g < 0) {
                g = 0;
            }
            if (g > 255) {
                g = 255;
            }
            if (b < 0) {
                b = 0;
            }
            if (b > 255) {
                b = 255;
            }
            data.setColor(new Color(r, g, b));
        }
    }

    /**
     * Applies the editor's current state. labelID picks the target label (0 title, 1 x axis, 2 y
     * axis, 4 a free label by index when one is selected), then the grid and scalable flags, the
     * selected series' style, the scale styles, the legend and width options, and finally a
     * gradient between the current first and last series colours.
     */
    protected void setGraphValues(GraphEditor graphEditor) {
        if (graphEditor.labelID == 0) {
            titleLabel.setLabel(graphEditor.currentL);
        } else if (graphEditor.labelID == 1) {
            xAxis.label.setLabel(graphEditor.currentL);
        } else if (graphEditor.labelID == 2) {
            yAxis.label.setLabel(graphEditor.currentL);
        } else if (graphEditor.labelID == 4
                   && graphEditor.selectedLabel != -1) {
            glabelsV.setElementAt(
                    graphEditor.currentL, graphEditor.selectedLabel);
        }
        showGridlines(graphEditor.xShowGrid, graphEditor.yShowGrid);
        setScalable(graphEditor.xScalable, graphEditor.yScalable);
        // getDataset returns null for an index past the end, and in that case no series properties
        // are applied.
        Data1D data = getDataset(graphEditor.selectedDataset);
        if (data != null) {
            data.drawLine(graphEditor.showLines);
            data.drawMarker(graphEditor.showPoints);
            data.skipPoints(graphEditor.setMarker);
            graphEditor.repaint();
            data.setColor(graphEditor.color);
            data.setThickness(graphEditor.thickness);
            data.setStyle(graphEditor.style);
            data.name = graphEditor.legText;
        }
        // Each setXScaleStyle or setYScaleStyle call already autoscales and recomputes extents;
        // the final pair runs once more after both axes have their new style.
        if (graphEditor.scaleStyleChange) {
            setXScaleStyle(graphEditor.xLog ? Fx.LOGARITHMIC : Fx.LINEAR);
            setYScaleStyle(graphEditor.yLog ? Fx.LOGARITHMIC : Fx.LINEAR);
            autoscale(true, true);
            globalMinMax();
        }
        if (graphEditor.legendChange) {
            showLegend(graphEditor.showLegend);
            showLegendOutline(graphEditor.showLegendOutline);
            showLegendFill(graphEditor.showLegendFill);
            if (graphEditor.fullWidthGraph) {
                setPlotSize(0.84f, 0.78f);
                isWidth = true;
            } else {
                setPlotSize(0.66f, 0.78f);
                isWidth = false;
            }
        }
        if (graphEditor.applyGradient == true) {
            setGradientColor(
                    dataset.firstElement().color,
                    dataset.lastElement().color);
        }
    }

    public boolean isFullWidth() {
        return this.isWidth;
    }

    /**
     * Full width widens the plot to 84% of the panel; otherwise it returns to the default 66%. The
     * height stays at 78% in both cases.
     */
    public void setFullWidth(boolean isWidth) {
        this.isWidth = isWidth;
        if (isWidth == true) {
            setPlotSize(0.84f, 0.78f);
        } else {
            setPlotSize(0.66f, 0.78f);
        }
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Wraps by the palette size, so 25 maps to 1; the argument must not be negative, because
     * Java's % keeps the sign and would give a negative index.
     */
    public Color getColorByNumber(int colorNumber) {
        int n = colorNumber % NUMBER_COLORS;
        return colors[n];
    }

    /// Funktionen fuer MouseEvents;
    protected void setGraphPanel(GraphPanel graphPanel) {
        // Every painting, hit-test and crosshair method reads the panel's size through this
        // reference, so it must be set before any of them run.
        this.graphPanel = graphPanel;
    }

    protected void zoom(double[] rect) {
        // Refreshes the ticks and window first, so that the zoom starts from the current visible
        // range.
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
        // Writes into the caller's array, so after the call rect holds the factors that were
        // actually applied.
        if (!xScalable) {
            rect[0] = 1;
        }
        if (!yScalable) {
            rect[1] = 1;
        }

        // X-Richtung;
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // On a logarithmic axis the window is converted to log10 for the arithmetic and raised
            // back to a power of ten afterwards, so zooming is even in decades.
            zoomXMin = log10(zoomXMin);
            zoomXMax = log10(zoomXMax);
        }
        // Shrinks the window about its centre by rect[0]. For a linear 0..10 window and a factor
        // of 2, the centre is 5 and the half-range is 10/2/2 = 2.5, giving 2.5..7.5. For a log
        // 1..10000 window, log10 gives 0..4, centre 2, half-range 1, giving 10..1000.
        double xRange = zoomXMax - zoomXMin;
        double xCenter = zoomXMin + xRange / 2;
        xRange = xRange / rect[0] / 2;
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            zoomXMax = (float) Math.pow(10, xCenter + xRange);
            zoomXMin = (float) Math.pow(10, xCenter - xRange);
        } else {
            zoomXMax = (float) (xCenter + xRange);
            zoomXMin = (float) (xCenter - xRange);
        }

        // Y-Richtung;
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMin = log10(zoomFXMin);
            zoomFXMax = log10(zoomFXMax);
        }
        double yRange = zoomFXMax - zoomFXMin;
        double yCenter = zoomFXMin + yRange / 2;
        yRange = yRange / rect[1] / 2;
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMax = (float) Math.pow(10, yCenter + yRange);
            zoomFXMin = (float) Math.pow(10, yCenter - yRange);
        } else {
            zoomFXMax = (float) (yCenter + yRange);
            zoomFXMin = (float) (yCenter - yRange);
        }
        // The factors accumulate, so zooming twice by 2 leaves zoom[0] at 4; translate(0, 0) then
        // switches to zoom mode and recomputes the ticks for the new window.
        zoom[0] *= rect[0];
        zoom[1] *= rect[1];
        translate(0, 0);
    }

    protected void translate(double x, double y) {
        // Entering zoom mode with neatness 0 stops axesMinMax from overwriting the global range or
        // rounding the window to tidy ticks.
        zooming = true;
        neatness[1] = neatness[0] = 0;

        // X-Richtung;
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            zoomXMin = log10(zoomXMin);
            zoomXMax = log10(zoomXMax);
        }
        // x and y are fractions of the current visible span. For a linear 0..10 window, x = 0.1
        // shifts by 1 to give 1..11 and adds 1 to dataPan[0]. For a log 10..1000 window, x = 0.5
        // shifts 1..3 by one decade to give 100..10000.
        double xRange = (zoomXMax - zoomXMin) * x;
        zoomXMin = (float) (zoomXMin + xRange);
        zoomXMax = (float) (zoomXMax + xRange);
        dataPan[0] += xRange;
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            zoomXMin = (float) Math.pow(10, zoomXMin);
            zoomXMax = (float) Math.pow(10, zoomXMax);
        }

        // Y-Richtung;
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMin = log10(zoomFXMin);
            zoomFXMax = log10(zoomFXMax);
        }
        double yRange = (zoomFXMax - zoomFXMin) * y;
        zoomFXMin = (float) (zoomFXMin + yRange);
        zoomFXMax = (float) (zoomFXMax + yRange);
        dataPan[1] += yRange;
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMin = (float) Math.pow(10, zoomFXMin);
            zoomFXMax = (float) Math.pow(10, zoomFXMax);
        }

        // min und max Werte bestimmen;
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
    }

    /**
     * Outside zoom mode, this applies any forced range and fits the other axis to the data within
     * it, then lets computeTicks round both ranges and copies the result into the global and zoom
     * extents. In zoom mode it only recomputes ticks for the current window, and the returned
     * ranges are discarded. xSize and ySize are the plot's pixel sizes.
     */
    protected void axesMinMax(float xSize, float ySize) {
        float range[] = new float[2];
        if (xRangeFlag == 1 && !zooming) {
            globalXMin = xRange[0];
            globalXMax = xRange[1];
            // local range for Y if not set;
            if (yRangeFlag == 0) {
                // Passing 1 asks each series for its f(x) extent over the forced x interval; if
                // both ranges are forced, the yRangeFlag check keeps this from running.
                range = localMinMax(1, globalXMin, globalXMax);
                globalFXMin = range[0];
                globalFXMax = range[1];
            }
        }
        if (yRangeFlag == 1 && !zooming) {
            globalFXMin = yRange[0];
            globalFXMax = yRange[1];
            // local range for X if not set;
            if (xRangeFlag == 0) {
                range = localMinMax(0, globalFXMin, globalFXMax);
                globalXMin = range[0];
                globalXMax = range[1];
            }
        }
        // no zoom or pan -> change axes (globalXMax);
        if (!zooming) {
            // From here the global and zoom extents hold the tick-rounded range, not the raw data
            // extents.
            range =
                    xAxis.computeTicks(
                    globalXMin, globalXMax, xSize, neatness[0],
                    positiveMinimumX);
            zoomXMin = globalXMin = range[0];
            zoomXMax = globalXMax = range[1];
            range =
                    yAxis.computeTicks(
                    globalFXMin, globalFXMax, ySize, neatness[1],
                    positiveMinimumFX);
            zoomFXMin = globalFXMin = range[0];
            zoomFXMax = globalFXMax = range[1];
        } else {
            // just compute ticks with new parameters;
            xAxis.computeTicks(
                    zoomXMin, zoomXMax, xSize, neatness[0], positiveMinimumX);
            yAxis.computeTicks(
                    zoomFXMin, zoomFXMax, ySize, neatness[1], positiveMinimumFX);
        }
    }

    ///////////////////////////////////////////////////////////////////////////// ;
    // NETCDF
    ///////////////////////////////////////////////////////////////////////////// ;
    protected void writeNetCDFData(
            NetcdfFileWriteable netcdfFile,
            int graphNumber,
            int nameNumber,
            boolean data,
            Dimension dim) {
        // Series i is written under the variable index nameNumber + i, matching the indices that
        // writeNetCDFValues records in its data pass.
        Data1D p;
        for (int i = 0; i < dataset.size(); i++) {
            p = dataset.elementAt(i);
            p.writeNetCDF(netcdfFile, nameNumber + i, data, dim);
        }
    }

    protected void writeNetCDFValues(
            NetcdfFileWriteable netcdfFile,
            int graphNumber,
            int nameNumber,
            boolean data,
            String graphType,
            int length) {
        // When data is false, this defines the dimension, the int variable and all graph
        // attributes, which a writeable NetCDF file needs before any values are written. When data
        // is true, it fills that variable with the indices of this graph's series.
        String group = "graph" + graphNumber;
        if (!data) {
            Dimension dimT = netcdfFile.addDimension(group + "D", length);
            Dimension[] dims = new Dimension[1];
            dims[0] = dimT;
            netcdfFile.addVariable(group, int.class, dims);
            netcdfFile.addVariableAttribute(group, "category", "graph");
            netcdfFile.addVariableAttribute(group, "name", name);
            netcdfFile.addVariableAttribute(group, "title", getTitle());
            netcdfFile.addVariableAttribute(group, "row", new Integer(row));
            netcdfFile.addVariableAttribute(group, "column", new Integer(column));
            netcdfFile.addVariableAttribute(
                    group,
                    "graphType",
                    graphType);
            // Axis label text goes through NetCDFProc.ASCIIEncode before being stored as an
            // attribute.
            netcdfFile.addVariableAttribute(
                    group, "X Label",
                    NetCDFProc.ASCIIEncode(xAxis.label.text));
            netcdfFile.addVariableAttribute(
                    group, "Y Label",
                    NetCDFProc.ASCIIEncode(yAxis.label.text));
            netcdfFile.addVariableAttribute(
                    group,
                    "plotOriginX",
                    new Double(plotOriginX));
            netcdfFile.addVariableAttribute(
                    group,
                    "plotOriginY",
                    new Double(plotOriginY));
            netcdfFile.addVariableAttribute(group, "plotWidth", new Double(plotWidth));
            netcdfFile.addVariableAttribute(group, "plotHeight", new Double(plotHeight));
            netcdfFile.addVariableAttribute(
                    group,
                    "showLegend",
                    new Boolean(showLegendB).toString());
            netcdfFile.addVariableAttribute(
                    group, "showLegendOutline",
                    new Boolean(isLegendOutline()).toString());
            netcdfFile.addVariableAttribute(
                    group, "legendOriginX",
                    new Double(legend.originX));
            netcdfFile.addVariableAttribute(
                    group, "legendOriginY",
                    new Double(legend.originY));
            netcdfFile.addVariableAttribute(group, "xRangeFlag", new Integer(xRangeFlag));
            netcdfFile.addVariableAttribute(group, "xRangeMin", new Double(xRange[0]));
            netcdfFile.addVariableAttribute(group, "xRangeMax", new Double(xRange[1]));
            netcdfFile.addVariableAttribute(group, "yRangeFlag", new Integer(yRangeFlag));
            netcdfFile.addVariableAttribute(group, "yRangeMin", new Double(yRange[0]));
            netcdfFile.addVariableAttribute(group, "yRangeMax", new Double(yRange[1]));
            netcdfFile.addVariableAttribute(
                    group,
                    "datasets",
                    new Integer(dataset.size()));
        } else {
            // The variable holds consecutive series indices; for nameNumber 5 and length 3 it
            // contains 5, 6 and 7.
            int[] origin = new int[1];
            origin[0] = length;
            ArrayInt graphIdx = new ArrayInt(origin);
            Index idx = graphIdx.getIndex();
            for (int i = 0; i < length; i++) {
                graphIdx.setInt(idx.set(i), nameNumber + i);
            }
            // A failed write is printed and swallowed, so the caller is not told about it.
            try {
                netcdfFile.write(group, graphIdx);
            } catch (Exception e) {
                System.out.println("Could not write to NetCDFFile.  " + e);
            }
        }
    }

    protected void writeNetCDFLabels(
            NetcdfFileWriteable netcdfFile,
            int graphNumber,
            boolean data,
            Dimension dim) {
        GLabel label;

        // Free labels are written only in the define pass; the data pass writes nothing for them
        // here.
        if (!data) {
            for (int i = 0; i < glabelsV.size(); i++) {
                label = (GLabel) glabelsV.elementAt(i);
                label.writeNetCDF(netcdfFile, graphNumber, i, dim);
            }
        }
    }

    /**
     * The same data flag is passed to every part, so one call does either the define pass or the
     * data pass. The return value is the number of series variables used, starting at nameNumber.
     */
    protected int writeNetCDF(NetcdfFileWriteable netcdfFile, int graphNumber, int nameNumber, boolean data, Dimension dim) {
        writeNetCDFLabels(netcdfFile, graphNumber, data, dim);
        writeNetCDFData(netcdfFile, graphNumber, nameNumber, data, dim);
        whiteboard.writeNetCDF(netcdfFile, data, dim, graphNumber);
        writeNetCDFValues(
                netcdfFile,
                graphNumber,
                nameNumber,
                data,
                "fx",
                dataset.size());
        return dataset.size();
    }

    ///////////////////////////////////////////////////////////////////////////// ;
    // asking\ autoscale
    ///////////////////////////////////////////////////////////////////////////// ;
    protected void autoscale(boolean x, boolean y) {
        // For each requested axis, this resets the zoom factor, the pan and the neatness. A
        // logarithmic axis gets its global range rounded through computeTicks at once, while a
        // linear axis just copies the global range into the window and leaves rounding to the next
        // axesMinMax.
        float[] range = new float[2];
        if (x) {
            zoom[0] = 1;
            dataPan[0] = 0;
            neatness[0] = 1;
            if (xAxis.getScaleStyle() == LOGARITHMIC) {
                range =
                        xAxis.computeTicks(
                        globalXMin, globalXMax,
                        (float) plotArea.getWidth(), neatness[0],
                        positiveMinimumX);
                zoomXMin = globalXMin = range[0];
                zoomXMax = globalXMax = range[1];
            } else {
                zoomXMin = globalXMin;
                zoomXMax = globalXMax;
            }
        }
        if (y) {
            zoom[1] = 1;
            dataPan[1] = 0;
            neatness[1] = 1;
            if (yAxis.getScaleStyle() == LOGARITHMIC) {
                range =
                        yAxis.computeTicks(
                        globalFXMin, globalFXMax,
                        (float) plotArea.getHeight(), neatness[1],
                        positiveMinimumFX);
                zoomFXMin = globalFXMin = range[0];
                zoomFXMax = globalFXMax = range[1];
            } else {
                zoomFXMin = globalFXMin;
                zoomFXMax = globalFXMax;
            }
        }
        // Zoom mode ends only when both axes are reset; autoscaling one axis keeps axesMinMax in
        // tick-only mode.
        if (x && y) {
            zooming = false;
        }
        Enumeration enum1;
        Data1D data;
        // Each series gets the shared zoom array so that its own drawing and crosshair logic use
        // the same factors.
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            data = (Data1D) enum1.nextElement();
            data.setZoom(zoom);
        }
    }

    protected void setZoomPan(double[] zoomPan) {
        // Expects the layout produced by getZoomPan: x and y zoom, x and y pan, the x window, then
        // the y window, so at least 8 entries. Zoom factors are restored only for scalable axes.
        if (xScalable) {
            zoom[0] = zoomPan[0];
        }
        if (yScalable) {
            zoom[1] = zoomPan[1];
        }
        dataPan[0] = zoomPan[2];
        dataPan[1] = zoomPan[3];
        zoomXMin = (float) zoomPan[4];
        zoomXMax = (float) zoomPan[5];
        zoomFXMin = (float) zoomPan[6];
        zoomFXMax = (float) zoomPan[7];
        // Restored state is treated as a zoom, and translate(0, 0) recomputes the ticks for the
        // restored window.
        zooming = true;
        neatness[1] = neatness[0] = 0;
        this.translate(0, 0);
    }

    protected double[] getZoomPan() {
        // The array has room for nine values, and only the first eight are filled; index 8 stays
        // 0.
        double[] zoomPan = new double[9];
        zoomPan[0] = zoom[0];
        zoomPan[1] = zoom[1];
        zoomPan[2] = dataPan[0];
        zoomPan[3] = dataPan[1];
        zoomPan[4] = zoomXMin;
        zoomPan[5] = zoomXMax;
        zoomPan[6] = zoomFXMin;
        zoomPan[7] = zoomFXMax;
        return zoomPan;
    }

    protected void setCrosshair(double xCross, int y, int yRef) {
        // The x value comes in already in data units, and only the label position is derived from
        // the pointer. fraction is the pointer height from the bottom: with yRef 400 and y 300 it
        // is 0.25, so the label goes 0.15 below the plot origin; at 0.5 or above it goes just
        // above the plot.
        xCrosshair = xCross;
        float xPos = 0.5f;
        float yPos;
        double fraction = (double) (yRef - y) / yRef;
        if (fraction < 0.5) {
            yPos = plotOriginY - 0.15f;
        } else {
            yPos = plotOriginY + plotHeight + 0.02f;
        }
        xCrosshairValue.setLocation(xPos, yPos);
        Float floatRep = new Float(xCrosshair);
        String formattedLabel = new String(floatRep.toString());

        // The text is trimmed to the x axis's tick granularity through NumberString.fix.
        formattedLabel =
                NumberString.fix(formattedLabel, xAxis.granularity);
        xCrosshairValue.setName(formattedLabel);

        setYCrosshairValue(fraction, xPos + 0.1f, yPos);
    }

    protected double setCrossHair(int x, int y, int xref, int yref) {
        CrosshairEvent crossEvent;
        // get percent to the right;
        double xfraction = (double) x / graphPanel.width;
        // Pixel coordinates are turned into panel fractions, with y flipped so that 0 is the
        // bottom.
        double yfraction = (double) (graphPanel.height - y)
                / graphPanel.height;
        // The pointer is clamped to the plot's horizontal span, while the label's x is kept within
        // the left 80% of the plot.
        double xlabel = Math.min(Math.max(xfraction, plotOriginX), plotOriginX
                + plotWidth);
        float xPos = (float) xlabel;
        xPos =
                Math.min(
                Math.max(xPos, plotOriginX), plotOriginX + 0.8f * plotWidth);
        float yPos;
        if (yfraction < 0.5) {
            yPos = plotOriginY - 0.06f;
        } else {
            yPos = plotOriginY + plotHeight + 0.02f;
        }
        xCrosshairValue.setLocation(xPos, yPos);
        // Maps the clamped position onto the zoom window. With a panel width of 1000, x = 500, the
        // default origin 0.12 and width 0.66, xlabel = (0.5 - 0.12) / 0.66 ≈ 0.576, which is 5.76
        // on a linear 0..10 window. Scale styles other than LINEAR interpolate in log10 space.
        xlabel = (xlabel - plotOriginX) / plotWidth;
        // linear min to max;
        if (xAxis.getScaleStyle() == LINEAR) {
            xCrosshair = zoomXMin + xlabel * (zoomXMax - zoomXMin);
        } else {
            xCrosshair =
                    Math.pow(
                    10,
                    log10(zoomXMin)
                    + xlabel * (log10(zoomXMax) - log10(zoomXMin)));
        }
        Float floatRep = new Float(xCrosshair);
        String formattedLabel = new String(floatRep.toString());
        formattedLabel = NumberString.fix(formattedLabel, xAxis.granularity);
        xCrosshairValue.setName(formattedLabel);

        // let's pass down the X crosshair to make it easier for other crosshairs to align within this graph;
        crossEvent = new CrosshairEvent(this);
        // The event carrying the x value is sent to the frame manager only when this graph is
        // selected.
        crossEvent.setCrosshairXValue((float) xCrosshair);
        if (selected == true) {
            graphPanel.scopePanel.graphFrame.frameManager.fireCrosshairEvent(
                    crossEvent);
        }

        setYCrosshairValue(yfraction, xPos, yPos);
        return xCrosshair;
    }

    private void setYCrosshairValue(double fraction, float xPos, float yPos) {
        // Each series computes its own crosshair y at xCrosshair; the field keeps only the value
        // from the last series.
        Enumeration enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            Data1D data = (Data1D) enum1.nextElement();
            yCrosshair =
                    data.setCrosshair(xCrosshair, zoom, yAxis.granularity);
        }
    }

    ///////////////////////////////////////////////////////////////////////////// ;
    // asking\ utility functions
    ///////////////////////////////////////////////////////////////////////////// ;
    private float[] localMinMax(int which, float min, float max) {
        // which is handed to Data1D.localMinMax: axesMinMax uses 1 for f(x) over an x interval and
        // 0 for x over an f(x) interval. With no series, the result stays inverted as [MAX_VALUE,
        // -MAX_VALUE].
        float range[] = new float[2];
        Data1D data;
        Enumeration enum1;
        float tempRange[] = new float[2];
        range[0] = Float.MAX_VALUE;
        range[1] = -Float.MAX_VALUE;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            data = (Data1D) enum1.nextElement();
            tempRange = data.localMinMax(which, min, max);
            if (tempRange[0] < range[0]) {
                range[0] = tempRange[0];
            }
            if (tempRange[1] > range[1]) {
                range[1] = tempRange[1];
            }
        }
        return range;
    }

    protected void setDataExplore(int x, int y) {
        // Clears every highlight first, so that at most one series is highlighted after the call.
        int i;
        for (i = 0; i < dataset.size(); i++) {
            getDataset(i).showHighlight = false;
        }
        // The legend area is in panel pixels, set by setLegendArea during painting.
        if (! legendArea.contains(x, y)) {
            return;
        }
        // while the user points at a label, we want to show a custom marker for the selected dataset on the graph
        int index = legend.getDatasetAt(x, y, graphPanel.getSize());
        // The index comes from the legend's own hit test and is range-checked before use.
        if (index >= 0 && index < dataset.size()) {
            getDataset(index).showHighlight = true;
        }
    }

    /**
     * Picks the series with the smallest shortestYDistance to point; ties keep the earlier series.
     * The result is null when there are no series or no distance is below Double.MAX_VALUE.
     */
    public Data1D findClosestDataset(double[] point) {
        Data1D closest = null;
        double minDistance = Double.MAX_VALUE;
        // iterate through datasets for the graph
        Enumeration enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            Data1D data = (Data1D) enum1.nextElement();
            double distanceToDataset = data.shortestYDistance(point);
            if (distanceToDataset < minDistance) {
                minDistance = distanceToDataset;
                closest = data;
            }
        }
        return closest;
    }

    /**
     * Recomputes the raw data extents and positive minima from all series, then snapshots them
     * into the data fields. With no series, all of them stay infinite.
     */
    public void globalMinMax() {
        globalXMin = Float.POSITIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        XMinMax();
        YMinMax();
        dataXMin = globalXMin;
        dataXMax = globalXMax;
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;
    }

    /**
     * Merges each series' cached extents, which relies on Data1D.minMax having run, as addDataset
     * does.
     */
    protected void XMinMax() {
        globalXMin = Float.POSITIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        Enumeration enum1;
        Data1D data;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            data = (Data1D) enum1.nextElement();
            if (data.getXMin() < globalXMin) {
                globalXMin = data.getXMin();
            }
            if (data.getPositiveMinimumX() < positiveMinimumX) {
                positiveMinimumX = data.getPositiveMinimumX();
            }
            if (data.getXMax() > globalXMax) {
                globalXMax = data.getXMax();
            }
        }
    }

    protected void YMinMax() {
        globalFXMin = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        Enumeration enum1;
        Data1D data;
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            data = (Data1D) enum1.nextElement();
            if (data.getFxMin() < globalFXMin) {
                globalFXMin = data.getFxMin();
            }
            if (data.getPositiveMinimumFX() < positiveMinimumFX) {
                positiveMinimumFX = data.getPositiveMinimumFX();
            }
            if (data.getFxMax() > globalFXMax) {
                globalFXMax = data.getFxMax();
            }
        }
    }

    /**
     * Stream layout: an int version of 1, the graph elements, an int series count, each series,
     * then the range block. read starts at the name length, so the version int must be consumed
     * before read is called.
     */
    protected void writeSequential(DataOutputStream writer) throws IOException {
        int version = 1;

        System.out.println(dataset.size());
        try {
            writer.writeInt(version);
            writeGraphElements(writer);
            writer.writeInt(dataset.size());
            for (int i = 0; i < dataset.size(); i++) {
                // Data1D reports failure by returning an exception, which is wrapped in an
                // IOException here so that the whole write stops.
                Exception error = dataset.elementAt(i).writeSequential(writer);
                if (error != null) {
                    throw new IOException(error);
                }
            }
            writeGraphRange(writer);
        } catch (Exception e) {
            System.out.println("Could not write Fx to stream.  " + e);
            throw e;
        }
    }

    protected void writeGraphElements(DataOutputStream writer) throws IOException {
        int i;

        try {
            // The length is the char count, and writeBytes keeps only the low 8 bits of each char,
            // so only characters below 256 round-trip through readGraphElements.
            writer.writeInt(name.length());
            writer.writeBytes(name);
            writer.writeInt(row);
            writer.writeInt(column);
            xAxis.label.writeSequential(writer);
            yAxis.label.writeSequential(writer);
            // The short title label is not part of the stream.
            titleLabel.writeSequential(writer);

            writer.writeInt(glabelsV.size());
            for (i = 0; i < glabelsV.size(); i++) {
                ((GLabel) glabelsV.elementAt(i)).writeSequential(writer);
            }
            writer.writeFloat(plotOriginX);
            writer.writeFloat(plotOriginY);
            writer.writeFloat(plotWidth);
            writer.writeFloat(plotHeight);
            // showLegendB is stored as an int, 1 or 0.
            if (showLegendB) {
                writer.writeInt(1);
            } else {
                writer.writeInt(0);
            }
        } catch (Exception e) {
            System.out.println("Could not write Fx elements to stream.  " + e);
            throw e;
        }
    }

    /**
     * Exactly 32 bytes: two ints and four floats for the forced ranges, then the two number styles
     * as ints, which is the count readGraphRange adds.
     */
    protected void writeGraphRange(DataOutputStream writer) throws IOException {
        try {
            writer.writeInt(xRangeFlag);
            writer.writeFloat(xRange[0]);
            writer.writeFloat(xRange[1]);
            writer.writeInt(yRangeFlag);
            writer.writeFloat(yRange[0]);
            writer.writeFloat(yRange[1]);
            writer.writeInt(xNumberStyle);
            writer.writeInt(yNumberStyle);
        } catch (Exception e) {
            System.out.println("Could not write Fx range to stream.  " + e);
            throw e;
        }
    }

    /**
     * Reports failure by returning the exception instead of throwing, and returns null on success.
     */
    protected Exception read(DataInputStream reader) {
        int i, dataCount;

        Data1D data;
        Exception e;

        try {
            dataCount = readGraphElements(reader);
        } catch (Exception ex) {
            return ex;
        }

        e = null;
        // Each dataset's byte count is added to this graph's total. The first dataset that fails
        // to read ends the read with its exception.
        for (i = 0; i < dataCount; i++) {
            data = new Data1D();
            e = data.read(reader);
            bytesRead += data.bytesRead;
            if (e != null) {
                return e;
            }
            // Going through addDataset assigns palette colours to uncoloured series and recomputes
            // extents after each one.
            addDataset(data);
        }

        try {
            readGraphRange(reader);
        } catch (Exception ex) {
            return ex;
        }
        // Extents are recomputed after the range block, because that block may switch an axis to
        // logarithmic.
        globalMinMax();

        return e;
    }

    /**
     * Reads back the layout of writeGraphElements plus the series count that follows it.
     */
    protected int readGraphElements(DataInputStream reader) throws IOException {
        int dataCount = 0;

        try {
            int len = reader.readInt();

            byte[] b = new byte[len];
            reader.readFully(b, 0, len);
            name = new String(b);
            // The byte count adds 4 + len for the name, 8 for row and column, each label's own
            // reported size, 4 for the label count, and finally 24 for four floats, the legend
            // flag and the series count.
            bytesRead += (4 + len);

            row = reader.readInt();
            column = reader.readInt();
            bytesRead += 8;

            GLabel glabel = new GLabel();
            bytesRead += glabel.read(reader);
            // The axis labels are read into fresh objects and then copied into the existing axis
            // labels, while the title is read directly into the current titleLabel.
            setXLabel(glabel);
            glabel = new GLabel();
            bytesRead += glabel.read(reader);
            setYLabel(glabel);
            bytesRead += titleLabel.read(reader);
            setTitleLabel(titleLabel);

            int size = reader.readInt();
            bytesRead += 4;
            for (int i = 0; i < size; i++) {
                glabel = new GLabel();
                bytesRead += glabel.read(reader);
                addLabel(glabel);
            }

            plotOriginX = reader.readFloat();
            plotOriginY = reader.readFloat();
            plotWidth = reader.readFloat();
            plotHeight = reader.readFloat();
            if (reader.readInt() == 1) {
                showLegendB = true;
            } else {
                showLegendB = false;
            }
            dataCount = reader.readInt();
            bytesRead += 24;
        } catch (Exception e) {
            System.out.println("Fx::readGraphElements - exception = " + e);
            throw e;
        }
        return dataCount;
    }

    protected void readGraphRange(DataInputStream reader) throws IOException {
        int xNumStyle, yNumStyle;

        try {
            // Restores the forced ranges and flags; axesMinMax applies them on the next paint.
            xRangeFlag = reader.readInt();
            xRange[0] = reader.readFloat();
            xRange[1] = reader.readFloat();
            yRangeFlag = reader.readInt();
            yRange[0] = reader.readFloat();
            yRange[1] = reader.readFloat();
            xNumStyle = reader.readInt();
            yNumStyle = reader.readInt();
            // The stored number styles are only tested for LOGARITHMIC, which switches the scale
            // style. The xNumberStyle and yNumberStyle fields are not updated from the stream.
            // Because read calls this after adding the series, setXScaleStyle is not stopped by an
            // empty series list.
            if (xNumStyle == Fx.LOGARITHMIC) {
                setXScaleStyle(Fx.LOGARITHMIC);
            }
            if (yNumStyle == Fx.LOGARITHMIC) {
                setYScaleStyle(Fx.LOGARITHMIC);
            }
            bytesRead += 32;
        } catch (Exception e) {
            System.out.println("Fx::readGraphRange - exception = " + e);
            throw e;
        }
    }

    protected String toXML() {
        return "";
    }

    protected void readXML(Element fxElement) {

    }

    protected Fx definition() {
        // Builds a graph with the same layout. The axes, the title label, the free labels and the
        // whiteboard are the same objects as in this graph, so a change to one shows in both. No
        // series are copied; definitionDatasets does that.
        Fx f = new Fx("");
        f.name = name;
        f.row = row;
        f.column = column;
        f.plotOriginX = plotOriginX;
        f.plotOriginY = plotOriginY;
        f.plotWidth = plotWidth;
        f.plotHeight = plotHeight;
        f.xAxis = xAxis;
        f.yAxis = yAxis;
        f.titleLabel = titleLabel;
        f.showLegendB = showLegendB;
        Enumeration enum1 = glabelsV.elements();
        while ((enum1).hasMoreElements()) {
            f.addLabel((GLabel) enum1.nextElement());
        }
        f.whiteboard = whiteboard;

        return f;
    }

    /**
     * Rebuilds each series from its name, point count and x and f(x) arrays. Colours are not
     * carried over, so f.addDataset assigns palette colours by index. The globalMinMax at the end
     * recomputes this graph's extents, not f's.
     */
    protected void definitionDatasets(Fx f) {
        Data1D data, newData;
        for (int i = 0; i < dataset.size(); i++) {
            data = dataset.elementAt(i);
            newData = new Data1D(data.name, data.nPoints, data.x, data.fx);
            f.addDataset(newData);
        }
        globalMinMax();
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected boolean isSelected() {
        return selected;
    }

    ///////////////////////////////////////////////////////////////////////////// ;
    // PAINT
    ///////////////////////////////////////////////////////////////////////////// ;
    protected void setPlotArea() {
        // For an 800×600 panel with the default layout: x = 0.12 × 800 = 96, y = (1 - 0.14 - 0.78)
        // × 600 = 48, width = 528 and height = 468 pixels.
        float xpos = plotOriginX * graphPanel.getWidth();
        float ypos =
                (1 - plotOriginY - plotHeight) * graphPanel.getHeight();
        float width = plotWidth * graphPanel.getWidth();
        float height = plotHeight * graphPanel.getHeight();
        plotArea = new Rectangle2D.Float(xpos, ypos, width, height);
    }

    protected void setZoomArea() {
        // Same bottom-up to top-down flip as setPlotArea, applied to the zoom rectangle's unit
        // fractions.
        float x = zoomRectangle.ux * graphPanel.width;
        float y =
                (1.0f - zoomRectangle.uy - zoomRectangle.uh)
                * graphPanel.height;
        float w = zoomRectangle.uw * graphPanel.width;
        float h = zoomRectangle.uh * graphPanel.height;
        zoomArea = new Rectangle2D.Float(x, y, w, h);

        // shadow zoom;
        zoomArea2 = new Rectangle2D.Float(x - 1, y - 1, w + 2, h + 2);

        // if zoom is restricted, get bounding rectangle;
        DrawRectangle tempRect = getBoundingZoomRectangle(zoomRectangle);
        // The bounds rectangle exists only when a log-axis limit in getBoundingZoomRectangle
        // changed the rectangle, and drawZoom draws it only in that case.
        zoomAreaBounds = null;
        if (!lightDrawRectangleEquals(zoomRectangle, tempRect)) {
            x = tempRect.ux * graphPanel.width;
            y =
                    (1.0f - tempRect.uy - tempRect.uh) * graphPanel.height;
            w = tempRect.uw * graphPanel.width;
            h = tempRect.uh * graphPanel.height;
            zoomAreaBounds = new Rectangle2D.Float(x, y, w, h);
        }
    }

    protected void setLegendArea() {
        float xpos = legend.originX * graphPanel.width;
        // Unlike the plot box, legend.originY is treated as the legend's top edge, so the height
        // is not subtracted.
        float ypos = (1.0f - legend.originY) * graphPanel.height;
        float width = legend.width * graphPanel.width;
        float height = legend.height * graphPanel.height;
        legendArea = new Rectangle2D.Float(xpos, ypos, width, height);
    }

    protected void drawCrosshairXValue(
            Graphics baseComponent, Graphics2D g, java.awt.Dimension size) {
        xCrosshairValue.draw(baseComponent, g, size);
    }

    protected void drawCrosshair(
            Graphics baseComponent, Graphics2D g, java.awt.Dimension size) {
        Enumeration enum1;
        Data1D data;
        // The crosshair is drawn only when mouseUse is 6; any other value switches every series'
        // crosshair off.
        if (mouseUse == 6) {
            drawCrosshairXValue(baseComponent, g, size);
        }
        enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            data = (Data1D) enum1.nextElement();
            if (mouseUse == 6) {
                data.setGraphics(baseComponent);
                data.showCrosshair(true);
                data.setCrosshair(xCrosshair, zoom, yAxis.granularity);
            } else {
                data.showCrosshair(false);
            }
        }
    }

    protected void drawPlotArea(Graphics2D g2) {
        // The border is drawn gray when the plot is shorter than 180 pixels and black otherwise.
        if (plotArea.getHeight() < 180) {
            g2.setColor(Color.gray);
        } else {
            g2.setColor(Color.black);
        }
        g2.draw(plotArea);
    }

    protected void drawSelectArea(Graphics2D g2) {
        // Draws a dashed 3-pixel outline in palette colour 4 when selected, if selectRectangle has
        // been set, then puts back a 1-pixel stroke for later painting.
        if (selected) {
            g2.setColor(colors[4]);
            float dash[] = {30, 10, 10, 10};
            g2.setStroke(
                    new BasicStroke(
                    3.0f,
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER,
                    1.0f,
                    dash,
                    0.0f));
            if (selectRectangle != null) {
                g2.draw(selectRectangle);
            }
            g2.setStroke(new BasicStroke(1.0f));
        }
    }

    protected void drawInit(Graphics baseComponent, Graphics2D g) {
        // The plot area must be in pixels before axesMinMax, because its width and height feed
        // computeTicks.
        setPlotArea();

        setLegendArea();
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
        g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    protected void drawAxes(Graphics baseComponent, Graphics2D g, java.awt.Dimension size) {
        xAxis.draw(
                baseComponent, g, size, (Rectangle2D.Float) plotArea, zoomXMin, zoomXMax);
        yAxis.draw(
                baseComponent, g, size, (Rectangle2D.Float) plotArea, zoomFXMin, zoomFXMax);
    }

    protected void drawLabels(Graphics baseComponent, Graphics2D g, java.awt.Dimension size) {
        titleLabel.drawCentered(baseComponent, g, size);
        Enumeration enum1 = glabelsV.elements();
        while ((enum1).hasMoreElements()) {
            ((GLabel) enum1.nextElement()).draw(baseComponent, g, size);
        }
    }

    protected void drawZoom(Graphics baseComponent, Graphics2D g) {
        Rectangle oldClip = g.getClipBounds();
        // Drawing is clipped to the plot, and the earlier clip is restored at the end.
        g.clipRect(
                (int) plotArea.getX(), (int) plotArea.getY(),
                (int) plotArea.getWidth(), (int) plotArea.getHeight());
        // draw zoom rectangle;
        if (mouseUse == 5) {
            setZoomArea();
            // draw on top of selection;
            if (zoomAreaBounds != null) {
                BasicStroke oldStroke = (BasicStroke) g.getStroke();
                float dash[] = {5};
                g.setStroke(
                        new BasicStroke(
                        oldStroke.getLineWidth(),
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER,
                        10,
                        dash,
                        0));
                g.setColor(colors[1]);
                g.draw(zoomAreaBounds);
                g.setStroke(oldStroke);
            }
            g.setColor(colors[0]);
            g.draw(zoomArea);
        }
        g.setClip(oldClip);
    }

    protected void drawLegend(Graphics baseComponent, Graphics2D g, java.awt.Dimension size) {
        if (showLegendB) {
            legend.draw(baseComponent, g, plotHeight, size, dataset);
        }
    }

    protected void drawPlot(
            Graphics baseComponent,
            Graphics2D g,
            java.awt.Dimension size,
            float xMin,
            float xMax,
            float fxMin,
            float fxMax,
            float xRange,
            float yRange) {
        // ------ Stick a clip on the graphics;
        Rectangle oldClip = g.getClipBounds();
        // The clip keeps zoomed or panned series from painting outside the plot box.
        g.clipRect(
                (int) plotArea.getX(), (int) plotArea.getY(),
                (int) plotArea.getWidth(), (int) plotArea.getHeight());
        // ------ Save the current transformation matrix, and make our modifications;
        AffineTransform oldForm = g.getTransform();

        // Converts the data-unit pan into pixels of the current window; a pan of 1 with a
        // 500-pixel plot and a span of 10 gives 50 pixels. The y pan is negated because screen y
        // grows downward.
        int panX = (int) (dataPan[0] * plotArea.getWidth() / xRange);
        int panY = (int) (-dataPan[1] * plotArea.getHeight() / yRange);

        // Moves the origin to the plot centre, shifts it by the pan, then scales by the zoom
        // factors with y negated so that larger values go up.
        g.translate(
                plotArea.getX() + (plotArea.getWidth() / 2),
                plotArea.getY() + plotArea.getHeight()
                - (plotArea.getHeight() / 2));
        g.translate(-panX, -panY);
        g.scale(zoom[0], -zoom[1]);
        // ------ Draw the Plot;
        float s = Math.max(.01f, 1.0f / (float) zoom[0]);
        // The stroke is divided by the x zoom so that line width stays near one pixel after
        // scaling, with a floor of 0.01.
        g.setStroke(new BasicStroke(s));
        Enumeration enum1 = dataset.elements();
        while ((enum1).hasMoreElements()) {
            ((Data1D) enum1.nextElement()).draw(
                    g,
                    (Rectangle2D.Float) plotArea,
                    xMin,
                    xMax,
                    fxMin,
                    fxMax,
                    getXScaleStyle(),
                    getYScaleStyle());
        }
        // ------ Reset the transformation matrix, and remove the clip;
        g.setTransform(oldForm);
        // The transform, the stroke and the clip are all restored, so that later layers draw in
        // plain panel pixels.
        g.setStroke(new BasicStroke(1.0f));
        g.setClip(oldClip);
    }

    protected void drawWhiteBoard(
            Graphics baseComponent,
            Graphics2D g,
            java.awt.Dimension size,
            float xMin,
            float xMax,
            float fxMin,
            float fxMax,
            float xRange,
            float yRange) {
        Rectangle oldClip = g.getClipBounds();
        g.clipRect(
                (int) plotArea.getX(), (int) plotArea.getY(),
                (int) plotArea.getWidth(), (int) plotArea.getHeight());
        // ------ Save the current transformation matrix, and make our modifications;
        AffineTransform oldForm = g.getTransform();
        // Uses the same transform as drawPlot, so whiteboard items stay in register with the
        // series under zoom and pan.
        int panX = (int) (dataPan[0] * plotArea.getWidth() / xRange);
        int panY = (int) (-dataPan[1] * plotArea.getHeight() / yRange);
        g.translate(
                plotArea.getX() + (plotArea.getWidth() / 2),
                plotArea.getY() + plotArea.getHeight()
                - (plotArea.getHeight() / 2));
        g.translate(-panX, -panY);
        g.scale(zoom[0], -zoom[1]);
        // ------ Draw the Plot;
        float s = Math.max(.01f, 1.0f / (float) zoom[0]);
        g.setStroke(new BasicStroke(s));
        whiteboard.draw(
                g,
                size,
                (Rectangle2D.Float) plotArea,
                xMin,
                xMax,
                fxMin,
                fxMax);
        // ------ Reset the transformation matrix, and remove the clip;
        g.setTransform(oldForm);
        g.setStroke(new BasicStroke(1.0f));
        g.setClip(oldClip);
    }

    protected void draw(Graphics baseComponent, Graphics2D g) {
        java.awt.Dimension size = graphPanel.getSize();
        // drawInit runs first, because everything below reads plotArea and the extents it
        // refreshes.
        drawInit(baseComponent, g);
        float xMin = globalXMin;
        float xMax = globalXMax;
        float fxMin = globalFXMin;
        float fxMax = globalFXMax;
        float xRange = zoomXMax - zoomXMin;
        float yRange = zoomFXMax - zoomFXMin;
        // On a logarithmic axis the extents and the span handed to the layers are in log10 units.
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            xMin = log10(globalXMin);
            xMax = log10(globalXMax);
            xRange = log10(zoomXMax) - log10(zoomXMin);
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            fxMin = log10(globalFXMin);
            fxMax = log10(globalFXMax);
            yRange = log10(zoomFXMax) - log10(zoomFXMin);
        }
        // Layers are painted in this order, so the axes, labels, zoom band and legend end up on
        // top of the series and the whiteboard.
        drawCrosshair(baseComponent, g, size);
        drawPlotArea(g);
        drawPlot(baseComponent, g, size, xMin, xMax, fxMin, fxMax, xRange, yRange);
        drawWhiteBoard(baseComponent, g, size, xMin, xMax, fxMin, fxMax, xRange, yRange);
        drawAxes(baseComponent, g, size);
        drawLabels(baseComponent, g, size);
        drawZoom(baseComponent, g);
        drawLegend(baseComponent, g, size);
    }

    protected double log10(double x) {
        // Uses natural logarithms; zero gives -∞ and negative input gives NaN.
        return Math.log(x) / Math.log(10.0);
    }

    protected float log10(float x) {
        return (float) (Math.log(x) / Math.log(10.0));
    }

    public void setColumn(int c) {
        this.column = c;
    }

    public void setRow(int r) {
        this.row = r;
    }

    public float getPlotHeight() {
        return plotHeight;
    }

    public void setPlotHeight(float plotHeight) {
        this.plotHeight = plotHeight;
    }

    public float getPlotOriginX() {
        return plotOriginX;
    }

    public void setPlotOriginX(float plotOriginX) {
        this.plotOriginX = plotOriginX;
    }

    public float getPlotOriginY() {
        return plotOriginY;
    }

    public void setPlotOriginY(float plotOriginY) {
        this.plotOriginY = plotOriginY;
    }

    public float getPlotWidth() {
        return plotWidth;
    }

    public void setPlotWidth(float plotWidth) {
        this.plotWidth = plotWidth;
    }

    public boolean canHaveLogAxes() {
        // Log axes are allowed only when at least one series exists, matching the guard in
        // setXScaleStyle and setYScaleStyle.
        return dataset.size() > 0;
    }

    /* the log scale of an axis prevents some drawing. this code constrains the drawing area properly */
    // b.ux is the value as a percentage of the panel size
    public DrawRectangle getBoundingZoomRectangle(DrawRectangle b) {
        /* stop pathological zoom (log scale) */
        DrawRectangle r = new DrawRectangle(b);
        // On a logarithmic axis, a zoom rectangle must span at least one decade, which is 1.0 in
        // log10 units. With a 1..10000 window (0..4 in log), origin 0.12 and width 0.66, ux 0.285
        // maps to 1.0 and ux + uw = 0.3675 maps to 1.5. That is too narrow, so v2 becomes 2.0,
        // which maps back to 0.45, and uw widens to 0.165.
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            float v1 =
                    valueFromUnitOffset(
                    r.ux, plotOriginX, plotWidth, zoomXMin,
                    zoomXMax, xAxis.getScaleStyle());
            float v2 =
                    valueFromUnitOffset(
                    r.ux + r.uw, plotOriginX,
                    plotWidth, zoomXMin, zoomXMax,
                    xAxis.getScaleStyle());
            // increase original size if too small;
            if (!canZoomRange(v1, v2)) {
                // When ux is at or right of uOriginalx the left value is kept and the right is
                // pushed up a decade; otherwise the right value is kept and the left is moved
                // down.
                if (r.ux >= r.uOriginalx) {
                    v2 = v1 + 1.0f;
                } else {
                    v1 = v2 - 1.0f;
                }
                r.ux =
                        unitOffsetFromValue(
                        v1, plotOriginX, plotWidth, zoomXMin,
                        zoomXMax, xAxis.getScaleStyle());
                r.uw =
                        unitOffsetFromValue(
                        v2, plotOriginX, plotWidth, zoomXMin,
                        zoomXMax, xAxis.getScaleStyle()) - r.ux;
            }
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            float v1 =
                    valueFromUnitOffset(
                    r.uy, plotOriginY, plotHeight,
                    zoomFXMin, zoomFXMax,
                    yAxis.getScaleStyle());
            float v2 =
                    valueFromUnitOffset(
                    r.uy + r.uh, plotOriginY, plotHeight,
                    zoomFXMin, zoomFXMax,
                    yAxis.getScaleStyle());
            // increase original size if too small;
            if (!canZoomRange(v1, v2)) {
                // The y branch keeps the lower value only when uy still equals uOriginaly and the
                // height is non-zero; otherwise it keeps the upper value.
                if (r.uy == r.uOriginaly && r.uh != 0) {
                    v2 = v1 + 1.0f;
                } else {
                    v1 = v2 - 1.0f;
                }
                r.uy =
                        unitOffsetFromValue(
                        v1, plotOriginY, plotHeight, zoomFXMin,
                        zoomFXMax, yAxis.getScaleStyle());
                r.uh =
                        unitOffsetFromValue(
                        v2, plotOriginY, plotHeight, zoomFXMin,
                        zoomFXMax, yAxis.getScaleStyle()) - r.uy;
            }
        }
        return r;
    }

    protected float valueFromUnitOffset(
            float fraction,
            float origin,
            float range,
            float min,
            float max,
            int scale) {
        // input is all unscaled; (max, min) is result;
        float v = fraction;
        float fxMin = min;
        float fxMax = max;
        if (scale == LOGARITHMIC) {
            fxMin = log10(min);
            fxMax = log10(max);
        }
        return ((v - origin) / range * (fxMax - fxMin) + fxMin);
    }

    protected float unitOffsetFromValue(
            float value,
            float origin,
            float range,
            float min,
            float max,
            int scale) {
        // result comes out unscaled;
        float v = value;
        float fxMin = min;
        float fxMax = max;
        if (scale == LOGARITHMIC) {
            fxMin = log10(min);
            fxMax = log10(max);
        }
        return (v - fxMin) / (fxMax - fxMin) * range + origin;
    }

    public Point2D.Float panelToData(int xpos, int ypos) {
        // Returns null for any pixel outside the plot box.
        if (!plotArea.contains(xpos, ypos)) {
            return null;
        }
        float newx =
                valueFromUnitOffset(
                ((float) xpos / graphPanel.getWidth()),
                plotOriginX,
                plotWidth,
                zoomXMin,
                zoomXMax,
                xAxis.getScaleStyle());
        float newy =
                valueFromUnitOffset(
                (1.0f - ((float) ypos / graphPanel.getHeight())),
                plotOriginY,
                plotHeight,
                zoomFXMin,
                zoomFXMax,
                yAxis.getScaleStyle());
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            newx = (float) Math.pow(10, newx);
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            newy = (float) Math.pow(10, newy);
        }
        return new Point2D.Float(newx, newy);
    }

    public Point2D.Float dataToPanel(float x, float y) {
        return dataToPanel(x, y, true);
    }

    public Point2D.Float dataToPanel(float x, float y, boolean finite) {
        // convert n -> log(n);
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // A value of zero or below on a logarithmic axis becomes -∞ or NaN here.
            x = (float) (Math.log(x) / Math.log(10.0));
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            y = (float) (Math.log(y) / Math.log(10.0));
        }
        float ux =
                unitOffsetFromValue(
                x, plotOriginX, plotWidth, zoomXMin, zoomXMax,
                xAxis.getScaleStyle());
        float uy =
                unitOffsetFromValue(
                y, plotOriginY, plotHeight, zoomFXMin, zoomFXMax,
                yAxis.getScaleStyle());
        float px = ux * graphPanel.getWidth();
        float py = (1.0f - uy) * graphPanel.getHeight();
        // With finite true, points outside the plot box return null; with finite false,
        // coordinates outside the panel are returned as they are.
        if (!plotArea.contains(px, py) && finite) {
            return null;
        }
        return new Point2D.Float(px, py);
    }

    private boolean canZoomRange(float min, float max) {
        // A span of at least 1.0, which on a log axis means one full decade.
        return Math.abs(max - min) >= 1.0f;
    }

    private boolean lightDrawRectangleEquals(DrawRectangle a, DrawRectangle b) {
        // Compares only the four position and size fields; anchors and translations are ignored.
        return a.ux == b.ux && a.uy == b.uy && a.uw == b.uw
               && a.uh == b.uh;
    }

    public void updateZoomRectangle() {
        // The rectangle is bounded only after it has been moved, and is replaced only if the
        // bounds actually change it.
        if (zoomRectangle.getTranslateX() != 0 ||
            zoomRectangle.getTranslateY() != 0) {
            DrawRectangle bracketed = getBoundingZoomRectangle(zoomRectangle);
            if (!lightDrawRectangleEquals(bracketed, zoomRectangle)) {
                zoomRectangle = bracketed;
            }
        }
    }

    public boolean canZoom(double[] zoom) {
        float newRange;

        /* stop pathological zoom (log scale) */
        if (xAxis.getScaleStyle() != LINEAR) {
            // Estimates the window after zooming by zoom[0] on a non-linear axis. For 1..10000 and
            // a factor of 2: 10^4 / 2 = 5000, log10(2500) ≈ 3.398, giving bounds 3.398 and 0.602,
            // which are 2.796 apart, so the zoom is allowed.
            newRange =
                    (float) (Math.pow(10, log10(zoomXMax) - log10(zoomXMin))
                    / zoom[0]);
            if (!canZoomRange(
                    log10(zoomXMin) + log10((newRange / 2f)),
                    log10(zoomXMax) - log10((newRange / 2f)))) {
                return false;
            }
        }
        if (yAxis.getScaleStyle() != LINEAR) {
            newRange =
                    (float) (Math.pow(10, log10(zoomFXMax) - log10(zoomFXMin))
                    / zoom[1]);
            if (!canZoomRange(
                    log10(zoomFXMin) + log10((newRange / 2f)),
                    log10(zoomFXMax) - log10((newRange / 2f)))) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPrecisionFor(double xPan, double yPan) {
        /* stop pathological zoom (too large for log scale) */
        if (xAxis.getScaleStyle() != LINEAR) {
            // Panning is checked only on non-linear axes, because a linear window cannot leave the
            // float range this way.
            if (!validTranslation(zoomXMin, zoomXMax, xPan)) {
                return false;
            }
        }
        if (yAxis.getScaleStyle() != LINEAR) {
            if (!validTranslation(zoomFXMin, zoomFXMax, yPan)) {
                return false;
            }
        }
        return true;
    }

    private boolean validTranslation(float min, float max, double delta) {
        // Limits in log10 units of float's smallest positive and largest values, about -44.85 and
        // 38.53.
        float bottomOfRange = log10(Float.MIN_VALUE);
        float topOfRange = log10(Float.MAX_VALUE);
        // delta is a fraction of the current span in decades; for a 10..1000 window, a delta of
        // 0.5 moves one decade.
        double distancePanned = delta * (log10(max) - log10(min));
        boolean canPan = true;

        if (log10(min) + distancePanned < bottomOfRange) {
            canPan = false;
        } else if (log10(max) + distancePanned > topOfRange) {
            canPan = false;
        }
        return canPan;
    }

    public boolean excludesValues() {
        // Returns true as soon as a series has a negative minimum on an axis that is logarithmic;
        // a minimum of exactly zero does not count.
        Enumeration iterator = dataset.elements();
        while (iterator.hasMoreElements()) {
            Data1D nextDataset = ((Data1D) iterator.nextElement());
            if ((xAxis.getScaleStyle() == LOGARITHMIC) &&
                (nextDataset.getXMin() < 0)) {
                return true;
            }
            if ((yAxis.getScaleStyle() == LOGARITHMIC) &&
                (nextDataset.getFxMin() < 0)) {
                return true;
            }
        }
        return false;
    }
}
