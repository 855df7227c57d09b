package sv.whiteboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Vector;

import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.Fxi;
import sv.graph.NetCDFProc;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Annotations drawn over one graph, kept in data coordinates: polylines (Data1D items with
 * colour, thickness, style and arrow) and highlights of point ranges of an Fxi's profiles.
 */
public class WhiteBoard implements Serializable {
    private static final long serialVersionUID = 4460862325087713270L;
    /** The drawn items and, parallel to them, whether each is selected. */
    public Vector<Data1D> itemV = new Vector<Data1D>();
    private Vector<Boolean> selectedV = new Vector<Boolean>();
    /** Highlights: profile position in the current step, first/last point, style, colour. */
    public Vector<Integer> highlightIndex = new Vector<Integer>();
    public Vector<Integer> highlightStart = new Vector<Integer>();
    public Vector<Integer> highlightEnd = new Vector<Integer>();
    public Vector<Integer> highlightStyle = new Vector<Integer>();
    public Vector<Integer> highlightThickness = new Vector<Integer>();
    public Vector<Color> highlightColor = new Vector<Color>();

    public WhiteBoard() {
    }

    /** Adds an unselected item; null (an item that could not be read) is ignored. */
    public void addDataset(Data1D item) {
        if (item == null) {
            return;
        }
        item.minMax();
        itemV.add(item);
        selectedV.add(Boolean.FALSE);
    }

    public void addHighlight(int index, int start, int end, int style, Color c, int thickness) {
        highlightIndex.add(index);
        highlightStart.add(start);
        highlightEnd.add(end);
        highlightStyle.add(style);
        highlightColor.add(c);
        highlightThickness.add(thickness);
    }

    public int size() {
        return itemV.size();
    }

    /** Selects the items that have a point or a segment inside the data rectangle; the others are unselected. */
    public void select(Rectangle2D dataRect) {
        for (int i = 0; i < itemV.size(); i++) {
            Data1D d = itemV.get(i);
            boolean hit = false;
            for (int j = 0; j < d.nPoints && !hit; j++) {
                hit = dataRect.contains(d.x[j], d.fx[j])
                        || j > 0 && dataRect.intersectsLine(d.x[j - 1], d.fx[j - 1], d.x[j], d.fx[j]);
            }
            selectedV.set(i, hit);
        }
    }

    public void setSelectAll(boolean b) {
        for (int i = 0; i < selectedV.size(); i++) {
            selectedV.set(i, b);
        }
    }

    public void updateSelectedColor(Color c) {
        for (Data1D d : selected()) {
            d.setColor(c);
        }
    }

    public void updateSelectedThickness(int t) {
        for (Data1D d : selected()) {
            d.setThickness(t);
        }
    }

    public void updateSelectedStyle(int s) {
        for (Data1D d : selected()) {
            d.setStyle(s);
        }
    }

    public void updateSelectedArrow(int a) {
        for (Data1D d : selected()) {
            d.setArrow(a);
        }
    }

    /** Removes the selected items. */
    public void delete() {
        for (int i = itemV.size() - 1; i >= 0; i--) {
            if (selectedV.get(i)) {
                itemV.remove(i);
                selectedV.remove(i);
            }
        }
    }

    private Vector<Data1D> selected() {
        Vector<Data1D> v = new Vector<Data1D>();
        for (int i = 0; i < itemV.size(); i++) {
            if (selectedV.get(i)) {
                v.add(itemV.get(i));
            }
        }
        return v;
    }

    /**
     * Draws the items. The caller (Fx.drawWhiteBoard) has clipped, moved the origin to the centre
     * of the plot area, panned, zoomed and flipped y, so data maps as Data1D draws it. Arrow
     * heads: 1 at the end, 2 at the start, 3 both. Selected items get square handles at their ends.
     */
    public void draw(Graphics2D g, Dimension size, Rectangle2D.Float plotArea, float xMin, float xMax,
            float yMin, float yMax) {
        double unit = 1 / Math.abs(g.getTransform().getScaleX());
        for (int i = 0; i < itemV.size(); i++) {
            Data1D d = itemV.get(i);
            if (d.nPoints == 0) {
                continue;
            }
            d.draw(g, plotArea, xMin, xMax, yMin, yMax, Fx.LINEAR, Fx.LINEAR);
            g.setColor(d.getColor() == null ? Color.black : d.getColor());
            int n = d.nPoints - 1;
            if (n > 0 && (d.getArrow() == 1 || d.getArrow() == 3)) {
                arrow(g, map(d, n - 1, plotArea, xMin, xMax, yMin, yMax),
                        map(d, n, plotArea, xMin, xMax, yMin, yMax), unit);
            }
            if (n > 0 && (d.getArrow() == 2 || d.getArrow() == 3)) {
                arrow(g, map(d, 1, plotArea, xMin, xMax, yMin, yMax),
                        map(d, 0, plotArea, xMin, xMax, yMin, yMax), unit);
            }
            if (selectedV.get(i)) {
                for (int j : new int[] {0, n}) {
                    double[] p = map(d, j, plotArea, xMin, xMax, yMin, yMax);
                    g.draw(new Rectangle2D.Double(p[0] - 3 * unit, p[1] - 3 * unit, 6 * unit, 6 * unit));
                }
            }
        }
    }

    /**
     * Draws the highlights over the current step of fxi. Fxi.drawPlot calls this once per dataset
     * of the step, so it only draws. Highlights whose profile is not in the step are skipped.
     */
    public void drawIndexedHighlight(Graphics2D g, Dimension size, Rectangle2D.Float plotArea, float xMin,
            float xMax, float yMin, float yMax, Fxi fxi) {
        double unit = 1 / Math.abs(g.getTransform().getScaleX());
        Stroke old = g.getStroke();
        for (int k = 0; k < highlightIndex.size(); k++) {
            Data1D d;
            try {
                d = fxi.getDatasetByIndex(highlightIndex.get(k));
            } catch (Exception e) {
                continue;
            }
            int first = Math.max(0, highlightStart.get(k));
            int last = Math.min(d.nPoints - 1, highlightEnd.get(k));
            if (first >= last) {
                continue;
            }
            Path2D.Double path = new Path2D.Double();
            for (int j = first; j <= last; j++) {
                double[] p = map(d, j, plotArea, xMin, xMax, yMin, yMax);
                if (j == first) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            float w = (float) (Math.max(1, highlightThickness.get(k)) * unit);
            g.setStroke(highlightStyle.get(k) == 0 ? new BasicStroke(w)
                    : new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                    new float[] {(float) (6 * unit), (float) (4 * unit)}, 0));
            g.setColor(highlightColor.get(k));
            g.draw(path);
        }
        g.setStroke(old);
    }

    /** Point j of d in the centred, flipped drawing space Fx sets up (see Data1DContour.draw). */
    private static double[] map(Data1D d, int j, Rectangle2D.Float area, float xMin, float xMax,
            float yMin, float yMax) {
        return new double[] {area.width * (d.x[j] - xMin) / (xMax - xMin) - area.width / 2.0,
                area.height * (d.fx[j] - yMin) / (yMax - yMin) - area.height / 2.0};
    }

    private static void arrow(Graphics2D g, double[] from, double[] to, double unit) {
        double a = Math.atan2(to[1] - from[1], to[0] - from[0]);
        double len = 10 * unit;
        for (double s : new double[] {-0.4, 0.4}) {
            g.draw(new Line2D.Double(to[0], to[1], to[0] - len * Math.cos(a + s),
                    to[1] - len * Math.sin(a + s)));
        }
    }

    /**
     * Defines (data false) or writes (data true) one variable per item, whiteboard<graph>_<i>,
     * DOUBLE [2][n] (row 0 x, row 1 fx), and one per highlight, highlight<graph>_<k>, INT [1],
     * with the attributes NetCDFProc reads. dim is the file's shared dimension of length 2.
     * Items without points are left out (NetCDF rejects empty dimensions).
     */
    public void writeNetCDF(NetcdfFileWriteable nc, boolean data, ucar.nc2.Dimension dim, int graph) {
        try {
            for (int i = 0; i < itemV.size(); i++) {
                Data1D d = itemV.get(i);
                String v = "whiteboard" + graph + "_" + i;
                if (d.nPoints == 0) {
                    continue;
                }
                if (data) {
                    double[][] a = new double[2][d.nPoints];
                    for (int j = 0; j < d.nPoints; j++) {
                        a[0][j] = d.x[j];
                        a[1][j] = d.fx[j];
                    }
                    nc.write(v, Array.factory(a));
                    continue;
                }
                nc.addVariable(v, DataType.DOUBLE,
                        new ucar.nc2.Dimension[] {dim, nc.addDimension(v + "_n", d.nPoints)});
                nc.addVariableAttribute(v, "category", "whiteboard");
                nc.addVariableAttribute(v, "name", d.name);
                nc.addVariableAttribute(v, "color",
                        NetCDFProc.colorEncode(d.getColor() == null ? Color.black : d.getColor()));
                nc.addVariableAttribute(v, "thickness", d.getThickness());
                nc.addVariableAttribute(v, "style", d.getStyle());
                nc.addVariableAttribute(v, "arrow", d.getArrow());
                nc.addVariableAttribute(v, "highlightStart", d.highlightStart);
                nc.addVariableAttribute(v, "highlightEnd", d.highlightEnd);
                nc.addVariableAttribute(v, "transWidth", d.transWidth);
                nc.addVariableAttribute(v, "transHeight", d.transHeight);
            }
            for (int k = 0; k < highlightIndex.size(); k++) {
                String v = "highlight" + graph + "_" + k;
                if (data) {
                    nc.write(v, Array.factory(new int[] {highlightIndex.get(k)}));
                    continue;
                }
                nc.addVariable(v, DataType.INT, new ucar.nc2.Dimension[] {nc.addDimension(v + "_n", 1)});
                nc.addVariableAttribute(v, "category", "highlightIndex");
                nc.addVariableAttribute(v, "highlightIndex", highlightIndex.get(k));
                nc.addVariableAttribute(v, "highlightFirst", highlightStart.get(k));
                nc.addVariableAttribute(v, "highlightLast", highlightEnd.get(k));
                nc.addVariableAttribute(v, "highlightStyle", highlightStyle.get(k));
                nc.addVariableAttribute(v, "highlightThickness", highlightThickness.get(k));
                nc.addVariableAttribute(v, "highlightColor", NetCDFProc.colorEncode(highlightColor.get(k)));
            }
        } catch (Exception e) {
            System.out.println("WhiteBoard::writeNetCDF - " + e);
        }
    }
}
