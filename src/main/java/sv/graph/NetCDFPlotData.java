/*
 * Holds one grid cell's NetCDF plot request and moves it to and from template XML. The Element
 * constructor parses a plot element's attributes and its var1D, var2D, varND and dataset elements
 * into index-aligned vectors. toXML first refreshes the presentation fields from the graph now
 * shown in that cell, then writes the same element form back. setDataset applies stored styles by
 * dataset name. Every vector that describes one variable must gain or lose entries together,
 * because toXML reads them all at the same index.
 */
package sv.graph;

import java.awt.Color;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One NetCDF-panel plot request for one grid cell: the variables chosen (1-D, 2-D and N-D with
 * their transpose/3-D flags and slice values), the axis variables, and the presentation kept in
 * templates (label texts and sizes, legend flags, dataset styles). Null texts and zero sizes
 * mean "not set".
 */
public class NetCDFPlotData {
    public int row, column;
    public String axisScale1D, indexScale1D, yaxisScale1D;
    /**
     * selVars2D pairs with doTranspose2D by index, and selVarsND with every other ND vector by
     * index.
     */
    public Vector selVars1D = new Vector(), selVars2D = new Vector(), selVarsND = new Vector();
    public Vector doTranspose2D = new Vector(), doTransposeND = new Vector(), doPlot3DND = new Vector();
    /** Per N-D variable: int[] slice values, String[] dimension names, axis and index dimension names. */
    public Vector valDimND = new Vector(), nameDimND = new Vector(), axisVarND = new Vector(),
            indexVarND = new Vector();
    /**
     * attr leaves out only null values, so an unset label is not written, while a zero size is
     * written as "0.0" and reads back as 0.
     */
    public String titleLabelS, xLabelS, yLabelS, indexLabelS;
    public float titleLabelSize, xLabelSize, yLabelSize, indexLabelSize;
    /**
     * These true defaults hold only for the (row, column) constructor; the Element constructor
     * sets them false when the attribute is absent, because DOM getAttribute then returns "".
     */
    public boolean showLegend = true, showOutline = true, fullWidth, fillLegend;
    /** Dataset styles: {name, color "R G B", thickness, style, showLine, showMarker}. */
    private Vector<String[]> styleV = new Vector<String[]>();

    public NetCDFPlotData(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /** Reads a template's plot element, as toXML writes it. */
    public NetCDFPlotData(Element plot) {
        // A missing row or column gives "" and Integer.parseInt throws NumberFormatException.
        row = Integer.parseInt(plot.getAttribute("row"));
        column = Integer.parseInt(plot.getAttribute("column"));
        axisScale1D = text(plot, "axis");
        indexScale1D = text(plot, "index");
        yaxisScale1D = text(plot, "yaxis");
        titleLabelS = text(plot, "title");
        xLabelS = text(plot, "xLabel");
        yLabelS = text(plot, "yLabel");
        indexLabelS = text(plot, "indexLabel");
        titleLabelSize = size(plot, "titleSize");
        xLabelSize = size(plot, "xLabelSize");
        yLabelSize = size(plot, "yLabelSize");
        indexLabelSize = size(plot, "indexLabelSize");
        showLegend = plot.getAttribute("showLegend").equals("true");
        showOutline = plot.getAttribute("showOutline").equals("true");
        fullWidth = plot.getAttribute("fullWidth").equals("true");
        fillLegend = plot.getAttribute("fillLegend").equals("true");
        for (Element e : elements(plot, "var1D")) {
            selVars1D.add(e.getAttribute("name"));
        }
        for (Element e : elements(plot, "var2D")) {
            selVars2D.add(e.getAttribute("name"));
            doTranspose2D.add(Boolean.valueOf(e.getAttribute("transpose")));
        }
        for (Element e : elements(plot, "varND")) {
            selVarsND.add(e.getAttribute("name"));
            // Boolean.valueOf yields false for a missing or non-"true" attribute.
            doTransposeND.add(Boolean.valueOf(e.getAttribute("transpose")));
            doPlot3DND.add(Boolean.valueOf(e.getAttribute("plot3D")));
            // A missing axis or index is stored as "", not null, so toXML writes it back as an
            // empty attribute.
            axisVarND.add(e.getAttribute("axis"));
            indexVarND.add(e.getAttribute("index"));
            Vector<Element> dims = elements(e, "dim");
            // names[k] and val[k] come from the same dim element, taken in document order.
            int[] val = new int[dims.size()];
            String[] names = new String[dims.size()];
            for (int k = 0; k < val.length; k++) {
                names[k] = dims.get(k).getAttribute("name");
                val[k] = Integer.parseInt(dims.get(k).getAttribute("value"));
            }
            valDimND.add(val);
            nameDimND.add(names);
        }
        for (Element e : elements(plot, "dataset")) {
            styleV.add(new String[] {e.getAttribute("name"), e.getAttribute("color"), e.getAttribute("thickness"),
                    e.getAttribute("style"), e.getAttribute("showLine"), e.getAttribute("showMarker")});
        }
    }

    /**
     * The plot element for a template, after taking the presentation of the graph now shown in
     * this cell of gframe. "</plot>" comes once, at the end (the caller inserts the Fx2D's
     * element before it).
     */
    public String toXML(GraphFrame gframe) {
        // Uses the 2-D graph when the cell has one, else its 1-D graph; an empty cell leaves the
        // stored presentation as it is.
        GraphPanel gp = gframe.scopePanel.getGraphPanel(row, column);
        Fx g = gp == null ? null : gp.graph2d != null ? gp.graph2d : gp.graph;
        // A NetCDFPanel is skipped, so its cell keeps the presentation read from the template or
        // set earlier.
        if (g != null && !(g instanceof NetCDFPanel)) {
            titleLabelS = g.getTitle();
            titleLabelSize = g.getTitleSize();
            xLabelS = g.getXLabel().text;
            xLabelSize = g.getXLabel().getSize();
            yLabelS = g.getYLabel().text;
            yLabelSize = g.getYLabel().getSize();
            if (g instanceof Fxi) {
                indexLabelS = ((Fxi) g).indexLabel.text;
                indexLabelSize = ((Fxi) g).indexLabel.getSize();
            }
            showLegend = g.isLegend();
            showOutline = g.isLegendOutline();
            fillLegend = g.isLegendFill();
            fullWidth = g.isFullWidth();
            // The styles are rebuilt from the datasets shown; for a repeated name only the first
            // dataset's style is kept, e.g. two datasets named "te" store one entry.
            styleV.clear();
            Vector<String> names = new Vector<String>();
            for (Data1D d : g.dataset) {
                if (!names.contains(d.name)) {
                    names.add(d.name);
                    // setDataset splits this colour on spaces into three integers, so
                    // colorEncode's form must be "R G B".
                    styleV.add(new String[] {d.name, NetCDFProc.colorEncode(d.getColor()), "" + d.getThickness(),
                            "" + d.getStyle(), "" + d.showLine, "" + d.showMarker});
                }
            }
        }
        StringBuilder s = new StringBuilder("<plot");
        attr(s, "row", row, "column", column, "axis", axisScale1D, "index", indexScale1D, "yaxis", yaxisScale1D,
                "title", titleLabelS, "titleSize", titleLabelSize, "xLabel", xLabelS, "xLabelSize", xLabelSize,
                "yLabel", yLabelS, "yLabelSize", yLabelSize, "indexLabel", indexLabelS, "indexLabelSize",
                indexLabelSize, "showLegend", showLegend, "showOutline", showOutline, "fullWidth", fullWidth,
                "fillLegend", fillLegend);
        s.append(">\r\n");
        for (Object v : selVars1D) {
            attr(s.append("<var1D"), "name", v).append("/>\r\n");
        }
        for (int i = 0; i < selVars2D.size(); i++) {
            attr(s.append("<var2D"), "name", selVars2D.get(i), "transpose", doTranspose2D.get(i)).append("/>\r\n");
        }
        for (int i = 0; i < selVarsND.size(); i++) {
            attr(s.append("<varND"), "name", selVarsND.get(i), "transpose", doTransposeND.get(i), "plot3D",
                    doPlot3DND.get(i), "axis", axisVarND.get(i), "index", indexVarND.get(i)).append(">");
            // These casts need int[] and String[] entries, as the Element constructor adds them.
            int[] val = (int[]) valDimND.get(i);
            String[] names = (String[]) nameDimND.get(i);
            for (int k = 0; k < val.length; k++) {
                attr(s.append("<dim"), "name", names[k], "value", val[k]).append("/>");
            }
            s.append("</varND>\r\n");
        }
        for (String[] st : styleV) {
            attr(s.append("<dataset"), "name", st[0], "color", st[1], "thickness", st[2], "style", st[3],
                    "showLine", st[4], "showMarker", st[5]).append("/>\r\n");
        }
        return s.append("</plot>").toString();
    }

    /** Gives d the stored style of the dataset with its name, if there is one. */
    public void setDataset(Data1D d) {
        // The loop does not stop at a match, so when styleV holds a name twice the later entry
        // wins.
        for (String[] st : styleV) {
            if (st[0].equals(d.name)) {
                // E.g. "255 0 0" gives Color(255, 0, 0); a malformed colour or number throws
                // NumberFormatException.
                String[] c = st[1].split(" ");
                d.setColor(new Color(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2])));
                d.setThickness(Integer.parseInt(st[2]));
                d.setStyle(Integer.parseInt(st[3]));
                d.showLine = st[4].equals("true");
                d.showMarker = st[5].equals("true");
            }
        }
    }

    private static String text(Element e, String name) {
        // hasAttribute tells an absent attribute from an empty one, so only an absent one maps to
        // null, meaning not set.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static float size(Element e, String name) {
        // An absent size maps to 0, the not-set value; a non-numeric one throws
        // NumberFormatException.
        return e.hasAttribute(name) ? Float.parseFloat(e.getAttribute(name)) : 0;
    }

    private static Vector<Element> elements(Element e, String tag) {
        Vector<Element> v = new Vector<Element>();
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children.
        NodeList l = e.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) {
            v.add((Element) l.item(i));
        }
        return v;
    }

    /** Appends name="value" pairs, values XML-escaped; null values are left out. */
    private static StringBuilder attr(StringBuilder s, Object... kv) {
        // kv must alternate names and values; an odd length throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                // "&" is replaced first so the entities added after it are not escaped again, e.g.
                // a<b becomes a&lt;b.
                s.append(' ').append(kv[i]).append("=\"").append(kv[i + 1].toString().replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append('"');
            }
        }
        return s;
    }
}
