package sv.graph;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import org.w3c.dom.Element;

import ucar.nc2.NetcdfFileWriteable;

/**
 * A 2-D data set, profiles f(x) at index values (an Fxi), shown in one of several presentations
 * (graph type codes): 2 animated (this graph itself), 1 f(x,i) (every profile overlaid), 4
 * surface, 5 contour, 12 colour map. GraphPanel displays getPresentationGraph() and keeps this
 * graph as its graph2d.
 */
public class Fx2D extends Fxi {
    private static final long serialVersionUID = 6182944301518315302L;
    private int graphType = 2;
    private transient Fx presentation;

    public Fx2D(String name) {
        super(name);
    }

    /** Wraps source: its layout, labels, index label and profiles; the last chosen presentation. */
    public Fx2D(Fxi source) {
        super(source.name);
        copy(source, this);
        graphType = type(GWPopupMenu.globalpres);
    }

    /**
     * Gives t the layout, axes, title, labels, index label and whiteboard of s (shared, as
     * Fxi.definitionFxi shares them), then s's profiles and index position.
     */
    static void copy(Fxi s, Fxi t) {
        t.row = s.row;
        t.column = s.column;
        t.setPlotOrigin(s.plotOriginX, s.plotOriginY);
        t.setPlotSize(s.plotWidth, s.plotHeight);
        t.xAxis = s.xAxis;
        t.yAxis = s.yAxis;
        t.titleLabel = s.titleLabel;
        t.showLegendB = s.showLegendB;
        t.glabelsV = s.glabelsV;
        t.indexLabel = s.indexLabel;
        t.whiteboard = s.whiteboard;
        s.definitionDatasets(t);
        t.indexElement = s.indexElement;
        t.currentIndex = s.currentIndex;
    }

    /** Known presentation codes are kept, anything else is animated (2). */
    private static int type(int t) {
        return t == 1 || t == 4 || t == 5 || t == 12 ? t : 2;
    }

    public void addDataset(Data1DIndex d) {
        super.addDataset(d);
        presentation = null;
    }

    public void setGraphType(int type) {
        setGraphType(type, true);
    }

    /** Chooses the presentation (rebuild drops the one built before), then the panel shows it. */
    public void setGraphType(int type, boolean rebuild) {
        if (rebuild || type(type) != graphType) {
            presentation = null;
        }
        graphType = type(type);
        if (graphPanel != null) {
            graphPanel.setGraph(this);
            graphPanel.repaint();
        }
    }

    public int getGraphType() {
        return graphType;
    }

    /** The graph shown for the current type, built on first use. A contour or colour map needs
     * profiles of one length; without them the presentation falls back to animated. */
    public Fx getPresentationGraph() {
        if (presentation == null) {
            presentation = graphType == 2 || stepV.size() == 0 ? null : build();
            if (presentation == null) {
                graphType = 2;
                presentation = this;
            }
            presentation.setLocation(row, column);
        }
        return presentation;
    }

    private Fx build() {
        if (graphType == 4) {
            return new Surface(name, this, true);
        }
        if (graphType == 1) {
            Fx f = definition();
            for (Object step : stepV) {
                for (Object o : (Vector) step) {
                    Data1DIndex d = (Data1DIndex) o;
                    f.addDataset(new Data1D(d.name + " " + d.index, d.nPoints, d.x, d.fx));
                }
            }
            f.setGradientColor(Color.blue, Color.red);
            f.showLegend(false);
            return f;
        }
        // Contour and colour map: the first profile of each step is one row of the grid.
        Data1DIndex first = (Data1DIndex) ((Vector) stepV.firstElement()).firstElement();
        int n = first.nPoints;
        float[][] z = new float[stepV.size()][];
        float[] index = new float[z.length];
        for (int s = 0; s < z.length; s++) {
            Data1DIndex d = (Data1DIndex) ((Vector) stepV.get(s)).firstElement();
            if (d.nPoints != n) {
                return null;
            }
            z[s] = Arrays.copyOf(d.fx, n);
            index[s] = d.index;
        }
        float[] x = Arrays.copyOf(first.x, n);
        Fx f;
        if (graphType == 5) {
            f = new Contour(name, z, x, index);
            f.setLegendTitle(getYLabel().text);
        } else {
            ColorMap m = new ColorMap(name, z, x, index);
            m.setZLabel(getYLabel().text);
            f = m;
        }
        f.setTitleLabel(getTitle());
        f.setXLabel(getXLabel().text);
        f.setYLabel(indexLabel.text);
        return f;
    }

    public void setLocation(int row, int column) {
        super.setLocation(row, column);
        if (presentation != null && presentation != this) {
            presentation.setLocation(row, column);
        }
    }

    /** Kept in NetCDFPanel templates inside the cell's plot element. */
    protected String toXML() {
        return "<fx type=\"Fx2D\" presentation=\"" + graphType + "\" indexElement=\"" + indexElement + "\"/>";
    }

    protected void readXML(Element fx) {
        if (fx.hasAttribute("indexElement")) {
            int k = Integer.parseInt(fx.getAttribute("indexElement"));
            if (k < stepV.size()) {
                setIndex(k);
            }
        }
        setGraphType(Integer.parseInt(fx.getAttribute("presentation")));
    }

    /** Graph type "fx2d" with its presentation and index label ("Z Label"), as NetCDFProc reads. */
    protected void writeNetCDFValues(NetcdfFileWriteable ncf, int graphNumber, int nameNumber,
            boolean data, String type, int length) {
        super.writeNetCDFValues(ncf, graphNumber, nameNumber, data, "fx2d", length);
        if (!data) {
            ncf.addVariableAttribute("graph" + graphNumber, "presentation", graphType);
            ncf.addVariableAttribute("graph" + graphNumber, "Z Label", NetCDFProc.ASCIIEncode(indexLabel.text));
        }
    }
}
