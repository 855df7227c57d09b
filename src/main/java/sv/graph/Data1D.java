package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

import ucar.ma2.ArrayDouble;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * One curve: nPoints pairs (x, fx) with its name, colour and line/marker style. Constructors and
 * setPoints copy the arrays they get; color stays null until the graph assigns one. Also the
 * record of a whiteboard shape (arrow, highlight range, translation).
 */
public class Data1D implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name = "";
    public int nPoints;
    public float[] x = new float[0];
    public float[] fx = new float[0];
    public Color color;
    public int bytesRead;
    public boolean showHighlight;
    public boolean showLine = true;
    public boolean showMarker;
    public int highlightStart = -1, highlightEnd = -1;
    public double transWidth, transHeight;
    /** The graph's zoom factors, shared by reference (see Fx.autoscale). */
    public double[] zoom = {1, 1};
    public boolean plotScaleSet;
    public float plotXScale, plotYScale;
    public float xMinData = Float.POSITIVE_INFINITY, xMaxData = Float.NEGATIVE_INFINITY;
    public float fxMinData = Float.POSITIVE_INFINITY, fxMaxData = Float.NEGATIVE_INFINITY;
    float positiveMinX = Float.POSITIVE_INFINITY, positiveMinFx = Float.POSITIVE_INFINITY;
    /** Line width multiple; 0 solid, 1 dashed, 2 dotted, 3 dash-dot; arrow 1 end, 2 start, 3 both
     * (drawn by WhiteBoard). */
    int thickness = 1, style, arrow;
    boolean skip;
    String xName = "";
    boolean showCrosshair;
    double xCross = Double.NaN, yCross = Double.NaN;
    String crossLabel = "";
    transient Graphics graphics;
    private int nextX, nextFx;

    public Data1D() {
    }

    /** A curve of nPoints zeros. */
    public Data1D(String name, int nPoints) {
        initialize(name, nPoints);
    }

    /** Copies the first nPoints pairs (all that both arrays hold when nPoints is 0). */
    public Data1D(String name, int nPoints, float[] x, float[] fx) {
        int n = Math.min(x.length, fx.length);
        copy(name, nPoints > 0 ? Math.min(nPoints, n) : n, x, fx);
    }

    public Data1D(String name, float[] x, float[] fx) {
        copy(name, Math.min(x.length, fx.length), x, fx);
    }

    /** arrays[0] is x, arrays[1] fx (an [n][2] array is taken by rows). */
    public Data1D(String name, double[][] arrays) {
        boolean byRows = arrays.length != 2 && arrays.length > 0 && arrays[0].length == 2;
        int n = byRows ? arrays.length : Math.min(arrays[0].length, arrays[1].length);
        initialize(name, n);
        for (int i = 0; i < n; i++) {
            x[i] = (float) (byRows ? arrays[i][0] : arrays[0][i]);
            fx[i] = (float) (byRows ? arrays[i][1] : arrays[1][i]);
        }
    }

    private void copy(String name, int n, float[] x, float[] fx) {
        this.name = name;
        nPoints = n;
        this.x = java.util.Arrays.copyOf(x, n);
        this.fx = java.util.Arrays.copyOf(fx, n);
    }

    /** Bounds over the finite values, and the smallest positive x and fx (+INF if none). */
    public void minMax() {
        xMinData = fxMinData = positiveMinX = positiveMinFx = Float.POSITIVE_INFINITY;
        xMaxData = fxMaxData = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < nPoints; i++) {
            float a = x[i], b = fx[i];
            if (!Float.isNaN(a) && !Float.isInfinite(a)) {
                xMinData = Math.min(xMinData, a);
                xMaxData = Math.max(xMaxData, a);
                if (a > 0) {
                    positiveMinX = Math.min(positiveMinX, a);
                }
            }
            if (!Float.isNaN(b) && !Float.isInfinite(b)) {
                fxMinData = Math.min(fxMinData, b);
                fxMaxData = Math.max(fxMaxData, b);
                if (b > 0) {
                    positiveMinFx = Math.min(positiveMinFx, b);
                }
            }
        }
    }

    public float getXMin() {
        return xMinData;
    }

    public float getXMax() {
        return xMaxData;
    }

    public float getFxMin() {
        return fxMinData;
    }

    public float getFxMax() {
        return fxMaxData;
    }

    public float getPositiveMinimumX() {
        return positiveMinX;
    }

    public float getPositiveMinimumFX() {
        return positiveMinFx;
    }

    /**
     * which 1: {min fx, max fx} over the points with min <= x <= max; which 0: {min x, max x}
     * over the points with min <= fx <= max. {MAX_VALUE, -MAX_VALUE} when none.
     */
    public float[] localMinMax(int which, float min, float max) {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] key = which == 1 ? x : fx, val = which == 1 ? fx : x;
        for (int i = 0; i < nPoints; i++) {
            if (key[i] >= min && key[i] <= max) {
                r[0] = Math.min(r[0], val[i]);
                r[1] = Math.max(r[1], val[i]);
            }
        }
        return r;
    }

    /** Stroke of this curve for a base line width. */
    BasicStroke stroke(float w) {
        float[][] dashes = {null, {6, 4}, {1, 3}, {6, 3, 1, 3}};
        float[] d = style > 0 && style < 4 ? dashes[style].clone() : null;
        if (d != null) {
            for (int i = 0; i < d.length; i++) {
                d[i] *= w;
            }
        }
        return new BasicStroke(w * Math.max(1, thickness), BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10, d, 0);
    }

    /**
     * Draws the curve in a Graphics already centred on plotArea, zoomed, panned and flipped (see
     * Fx.drawPlot). The bounds are the graph's global bounds, log10'd on a log axis; the scale
     * is frozen while zoomed. Points that cannot be shown (non-finite, or not positive on a log
     * axis) break the line.
     */
    public void draw(Graphics2D g2, Rectangle2D.Float plotArea, float xMin, float xMax, float yMin,
            float yMax, int xScaleStyle, int yScaleStyle) {
        if (!plotScaleSet || (zoom[0] == 1.0 && zoom[1] == 1.0)) {
            plotXScale = xMax - xMin;
            plotYScale = yMax - yMin;
            plotScaleSet = true;
        }
        float w = plotArea.width, h = plotArea.height;
        float[] px = new float[nPoints], py = new float[nPoints];
        boolean[] ok = new boolean[nPoints];
        for (int i = 0; i < nPoints; i++) {
            px[i] = (float) (w * (value(x[i], xScaleStyle) - xMin) / plotXScale - w / 2);
            py[i] = (float) (h * (value(fx[i], yScaleStyle) - yMin) / plotYScale - h / 2);
            ok[i] = !Float.isNaN(px[i]) && !Float.isInfinite(px[i])
                    && !Float.isNaN(py[i]) && !Float.isInfinite(py[i]);
        }
        Stroke old = g2.getStroke();
        float base = old instanceof BasicStroke ? ((BasicStroke) old).getLineWidth() : 1;
        if (showHighlight) {
            boolean range = highlightStart >= 0 && highlightStart < highlightEnd;
            g2.setColor(Color.yellow);
            g2.setStroke(new BasicStroke(base * Math.max(1, thickness) * 5));
            g2.draw(path(px, py, ok, range ? highlightStart : 0,
                    range ? Math.min(highlightEnd, nPoints - 1) : nPoints - 1));
        }
        g2.setColor(color == null ? Color.black : color);
        if (showLine) {
            g2.setStroke(stroke(base));
            g2.draw(path(px, py, ok, 0, nPoints - 1));
        }
        g2.setStroke(old);
        double sx = 1 / zoom[0], sy = 1 / zoom[1];
        if (showMarker) {
            int step = skip ? Math.max(1, nPoints / 50) : 1;
            for (int i = 0; i < nPoints; i += step) {
                if (ok[i]) {
                    g2.fill(new Rectangle2D.Double(px[i] - 2.5 * sx, py[i] - 2.5 * sy, 5 * sx, 5 * sy));
                }
            }
        }
        if (showCrosshair && !Double.isNaN(yCross)) {
            double cx = w * (value((float) xCross, xScaleStyle) - xMin) / plotXScale - w / 2;
            double cy = h * (value((float) yCross, yScaleStyle) - yMin) / plotYScale - h / 2;
            g2.draw(new Line2D.Double(cx - 4 * sx, cy, cx + 4 * sx, cy));
            g2.draw(new Line2D.Double(cx, cy - 4 * sy, cx, cy + 4 * sy));
            AffineTransform t = g2.getTransform();
            g2.translate(cx, cy);
            g2.scale(sx, -sy);
            if (graphics != null) {
                g2.setFont(graphics.getFont());
            }
            g2.drawString(crossLabel, 4, -4);
            g2.setTransform(t);
        }
    }

    private static double value(float v, int scaleStyle) {
        if (scaleStyle == Fx.LOGARITHMIC) {
            return v > 0 ? Math.log10(v) : Double.NaN;
        }
        return v;
    }

    /** Polyline through the drawable points lo..hi, broken at the others. */
    private static GeneralPath path(float[] px, float[] py, boolean[] ok, int lo, int hi) {
        GeneralPath p = new GeneralPath();
        boolean down = false;
        for (int i = lo; i <= hi; i++) {
            if (!ok[i]) {
                down = false;
            } else if (down) {
                p.lineTo(px[i], py[i]);
            } else {
                p.moveTo(px[i], py[i]);
                down = true;
            }
        }
        return p;
    }

    public void drawLine(boolean b) {
        showLine = b;
    }

    public void drawMarker(boolean b) {
        showMarker = b;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
    }

    public void setThickness(int t) {
        thickness = t;
    }

    public void setStyle(int s) {
        style = s;
    }

    public void setArrow(int a) {
        arrow = a;
    }

    public int getThickness() {
        return thickness;
    }

    public int getStyle() {
        return style;
    }

    public int getArrow() {
        return arrow;
    }

    /** Markers on about 50 points only, for dense curves. */
    public void skipPoints(boolean b) {
        skip = b;
    }

    /** Name of the x variable the curve was plotted against. */
    public void setXName(String s) {
        xName = s;
    }

    /** Keeps the reference: the graph changes the array in place. */
    public void setZoom(double[] zoom) {
        this.zoom = zoom;
    }

    /** The component's Graphics; its font is used for the crosshair value. */
    public void setGraphics(Graphics g) {
        graphics = g;
    }

    public void showCrosshair(boolean b) {
        showCrosshair = b;
    }

    /** fx at xv by linear interpolation between the bracketing points; NaN outside the data. */
    private double valueAt(double xv) {
        for (int i = 0; i < nPoints; i++) {
            if (x[i] == xv) {
                return fx[i];
            }
            if (i + 1 < nPoints && (x[i] - xv) * (x[i + 1] - xv) < 0) {
                return fx[i] + (xv - x[i]) / (x[i + 1] - x[i]) * (fx[i + 1] - fx[i]);
            }
        }
        return Double.NaN;
    }

    /** Places the crosshair at x and returns the curve's value there (NaN outside the data). */
    public double setCrosshair(double xv, double[] zoom, float granularity) {
        this.zoom = zoom;
        xCross = xv;
        yCross = valueAt(xv);
        crossLabel = Double.isNaN(yCross) ? "" : NumberString.fix(Float.toString((float) yCross), granularity);
        return yCross;
    }

    /** |fx(point[0]) - point[1]|, or Double.MAX_VALUE outside the data. */
    public double shortestYDistance(double[] point) {
        double y = valueAt(point[0]);
        return Double.isNaN(y) ? Double.MAX_VALUE : Math.abs(y - point[1]);
    }

    /** Resamples in to n values, linearly over the index. */
    public static float[] interpolate(float[] in, int n) {
        if (n == in.length) {
            return in.clone();
        }
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            double t = n == 1 ? 0 : i * (in.length - 1) / (double) (n - 1);
            int k = Math.min((int) t, Math.max(0, in.length - 2));
            out[i] = in.length == 1 ? in[0] : (float) (in[k] + (t - k) * (in[k + 1] - in[k]));
        }
        return out;
    }

    public void setPoints(float[] x, float[] fx) {
        copy(name, Math.min(x.length, fx.length), x, fx);
        minMax();
    }

    /** Appends d's points. */
    public void addPoints(Data1D d) {
        int n = nPoints + d.nPoints;
        x = java.util.Arrays.copyOf(x, n);
        fx = java.util.Arrays.copyOf(fx, n);
        System.arraycopy(d.x, 0, x, nPoints, d.nPoints);
        System.arraycopy(d.fx, 0, fx, nPoints, d.nPoints);
        nPoints = n;
        minMax();
    }

    /** Reads int name length, the name bytes, int nPoints, nPoints x floats, nPoints fx floats. */
    public Exception read(DataInputStream in) {
        try {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            initialize(new String(b), in.readInt());
            for (int i = 0; i < nPoints; i++) {
                addX(in.readFloat());
            }
            for (int i = 0; i < nPoints; i++) {
                addFx(in.readFloat());
            }
            bytesRead += 8 + b.length + 8 * nPoints;
            minMax();
        } catch (Exception e) {
            System.out.println("Data1D::read exception " + e);
            return e;
        }
        return null;
    }

    /** Writes the layout read() reads. */
    protected Exception writeSequential(DataOutputStream out) {
        try {
            byte[] b = name.getBytes();
            out.writeInt(b.length);
            out.write(b);
            out.writeInt(nPoints);
            for (int i = 0; i < nPoints; i++) {
                out.writeFloat(x[i]);
            }
            for (int i = 0; i < nPoints; i++) {
                out.writeFloat(fx[i]);
            }
        } catch (Exception e) {
            return e;
        }
        return null;
    }

    /**
     * Defines (data false) or fills (data true) the variable "dataset<obsNumber>": doubles of
     * shape [2][nPoints] over dim (length 2) and its own dimension, row 0 x, row 1 fx, with the
     * attributes NetCDFProc reads. Returns the variable name.
     */
    public String writeNetCDF(NetcdfFileWriteable ncf, int obsNumber, boolean data, Dimension dim) {
        String v = "dataset" + obsNumber;
        int n = Math.max(nPoints, 1);
        if (!data) {
            Dimension d = ncf.addDimension(v + "D", n);
            ncf.addVariable(v, double.class, new Dimension[] {dim, d});
            ncf.addVariableAttribute(v, "category", "dataset");
            ncf.addVariableAttribute(v, "datasetType", "1D");
            ncf.addVariableAttribute(v, "name", NetCDFProc.ASCIIEncode(name));
            if (color != null) {
                ncf.addVariableAttribute(v, "color", NetCDFProc.colorEncode(color));
            }
            ncf.addVariableAttribute(v, "thickness", Integer.valueOf(thickness));
            ncf.addVariableAttribute(v, "style", Integer.valueOf(style));
            ncf.addVariableAttribute(v, "showLine", Boolean.toString(showLine));
            ncf.addVariableAttribute(v, "showMarker", Boolean.toString(showMarker));
            ncf.addVariableAttribute(v, "xName", xName);
        } else {
            ArrayDouble.D2 a = new ArrayDouble.D2(2, n);
            for (int i = 0; i < n; i++) {
                a.set(0, i, nPoints == 0 ? Double.NaN : x[i]);
                a.set(1, i, nPoints == 0 ? Double.NaN : fx[i]);
            }
            try {
                ncf.write(v, a);
            } catch (Exception e) {
                System.out.println("Could not write " + v + " to NetCDF file.  " + e);
            }
        }
        return v;
    }

    /** Starts an empty curve of nPoints zeros that addX/addFx fill in order. */
    protected void initialize(String name, int nPoints) {
        this.name = name;
        this.nPoints = nPoints;
        x = new float[nPoints];
        fx = new float[nPoints];
        nextX = nextFx = 0;
    }

    protected void addX(float v) {
        x[nextX++] = v;
    }

    protected void addFx(float v) {
        fx[nextFx++] = v;
    }

    public void print() {
        System.out.println(name + ": " + nPoints + " points");
        for (int i = 0; i < nPoints; i++) {
            System.out.println("   " + x[i] + " " + fx[i]);
        }
    }
}
