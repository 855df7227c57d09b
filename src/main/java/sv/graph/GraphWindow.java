/*
 * Holds one window's grid of graphs with its metadata and converts it between four forms: a tagged
 * binary stream (writeSequential and read), Java serialization (where tables travel as their
 * binary records), a NetCDF file and an EML XML document. Graphs are found by their own row and
 * column fields, and addGraph replaces whatever sits in a cell, so the readers and pasting go
 * through it. The same object doubles as a collaboration message whose Interaction says what to
 * replay. writeNetCDF runs a define pass and then a data pass over one list, so both passes number
 * variables alike.
 */
package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sv.whiteboard.WhiteBoard;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Model of one window: a rows x columns grid of graphs (each graph knows its row and column)
 * plus the collaboration metadata. Also the message object of collaboration interactions
 * (isInteraction true, interaction.type says what to replay). Type: 1 Fx, 2 indexed, 7 table,
 * 8 movie.
 */
public class GraphWindow implements Serializable {
    private static final long serialVersionUID = -2409218370655925612L;
    /** The ElVis NetCDF and EML convention string. */
    static final String CONVENTIONS = "w3.pppl.gov/elvis/format";
    /**
     * Window name; writeSequential writes name.length() and then writeBytes, which writes one byte
     * per char, so the count and the byte run always agree.
     */
    public String name;
    /**
     * Graphs in insertion order; a graph's cell comes from its own row/column fields, not from its
     * position here.
     */
    public Vector<Fx> graphV = new Vector<Fx>();
    public int currentFrame;
    public String host, application, user, id;
    public boolean collector;
    public String originalClient;
    /**
     * True marks this object as a collaboration message rather than a window to show.
     */
    public boolean isInteraction;
    public Interaction interaction = new Interaction();
    public WhiteBoard whiteboard;
    /**
     * Defaults of 1: a single-cell window of plain Fx graphs until setLayout, setType or read
     * changes them.
     */
    private int type = 1, rows = 1, columns = 1;

    /** A collaborator's action: type (see GraphFrame.processInteraction), cell, pan/zoom, autoscale. */
    public static class Interaction implements Serializable {
        private static final long serialVersionUID = 2913447011232451786L;
        public int type, row, column;
        /**
         * Pan as fractions of the plot size; {0,0} means no pan, and zoom {1,1} means no zoom, so
         * a message with only a pan keeps these zoom defaults.
         */
        public double[] translate = new double[2];
        public double[] zoom = {1, 1};
        public boolean autoScaleX, autoScaleY;

        public void setType(int type) {
            this.type = type;
        }
    }

    public GraphWindow(String name) {
        this.name = name;
    }

    /** Puts g at (row, column), replacing a graph already there. */
    public void addGraph(Fx g, int row, int column) {
        // The location is set before the lookup, so if g is already in graphV the scan can find g
        // itself and nothing is added; re-adding a graph only moves it.
        g.setLocation(row, column);
        Fx old = getGraph(row, column);
        if (old != null && old != g) {
            // Replacement keeps the old graph's position in graphV, so graph order does not
            // change.
            graphV.set(graphV.indexOf(old), g);
        } else if (old == null) {
            graphV.add(g);
        }
    }

    public Fx getGraph(int row, int column) {
        // Linear scan that returns the first graph at the cell; a later graph with the same row
        // and column is never returned.
        for (Fx g : graphV) {
            if (g.row == row && g.column == column) {
                return g;
            }
        }
        return null;
    }

    public void setLayout(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Prints the window and its graphs. */
    public void dump() {
        // One line for the window, then one per graph with its class, cell and dataset count.
        System.out.println("GraphWindow " + name + " type " + type + " " + rows + "x" + columns);
        for (Fx g : graphV) {
            System.out.println("  " + g.getClass().getName() + " " + g.name + " (" + g.row + ","
                    + g.column + ") datasets " + datasetCount(g));
        }
    }

    /** Builds the traces of surfaces built lazily; a surface without memory is reported. */
    public void surfaceCheck() {
        for (Fx g : graphV) {
            // buildTraces returning false is only reported; the surface stays in graphV.
            if (g instanceof Surface && !((Surface) g).buildTraces()) {
                System.out.println("Surface " + g.name + ": not enough memory, shown as profiles");
            }
        }
    }

    private static int datasetCount(Fx g) {
        // Fxi graphs report totalDatasets across all their steps, other graphs the size of their
        // dataset vector.
        return g instanceof Fxi ? ((Fxi) g).totalDatasets : g.dataset.size();
    }

    /**
     * Writes int name length, name bytes, int type, rows, columns, int graph count, then each
     * graph's own writeSequential (which starts with its tag: 1 Fx, 2 Fxi, 7 DataTable). The
     * NetCDF panel is left out. A log axis is carried in the stream's number-style field (4),
     * which is what Fx.readGraphRange turns back into a log scale.
     */
    public void writeSequential(DataOutputStream out) throws IOException {
        try {
            // NetCDF panels are filtered out first, so the count written below equals the number
            // of graphs that follow.
            Vector<Fx> gs = new Vector<Fx>();
            for (Fx g : graphV) {
                if (!(g instanceof NetCDFPanel)) {
                    gs.add(g);
                }
            }
            out.writeInt(name.length());
            out.writeBytes(name);
            out.writeInt(type);
            out.writeInt(rows);
            out.writeInt(columns);
            out.writeInt(gs.size());
            for (Fx g : gs) {
                // Number styles are saved, then set to LOGARITHMIC for log axes, and the finally
                // block restores them even if the write fails, so the shown graph keeps its own
                // styles.
                int xs = g.xNumberStyle, ys = g.yNumberStyle;
                if (g.getXScaleStyle() == Fx.LOGARITHMIC) {
                    g.xNumberStyle = Fx.LOGARITHMIC;
                }
                if (g.getYScaleStyle() == Fx.LOGARITHMIC) {
                    g.yNumberStyle = Fx.LOGARITHMIC;
                }
                try {
                    g.writeSequential(out);
                } finally {
                    g.xNumberStyle = xs;
                    g.yNumberStyle = ys;
                }
            }
        } catch (IOException e) {
            // The error is printed and then rethrown, so the caller still sees it.
            System.out.println("Could not write GraphWindow to stream.  " + e);
            throw e;
        }
    }

    /**
     * Reads what writeSequential wrote into this window: the header, then per graph its tag
     * (1 Fx, 2 Fxi, 7 DataTable) and that graph's read. Returns the first error, else null.
     */
    public Exception read(DataInputStream in) {
        try {
            // The array is sized from the stream; a negative length throws, and the catch below
            // returns that exception.
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            // Decoded with the platform default charset.
            name = new String(b);
            type = in.readInt();
            rows = in.readInt();
            columns = in.readInt();
            // Graphs are added to the existing graphV; if one fails midway, graphs read before it
            // stay added.
            for (int n = in.readInt(); n > 0; n--) {
                readGraph(in);
            }
        } catch (Exception e) {
            return e;
        }
        return null;
    }

    /** Reads one tagged graph and adds it; a table's title is its name (as EMLProc sets it). */
    private void readGraph(DataInputStream in) throws Exception {
        int tag = in.readInt();
        // Tag 1 gives Fx, 2 Fxi, 7 DataTable; any other tag ends the read with an IOException.
        Fx g = tag == 1 ? new Fx("") : tag == 2 ? new Fxi("") : tag == 7 ? new DataTable("") : null;
        if (g == null) {
            throw new IOException("GraphWindow::read - unknown graph tag " + tag);
        }
        // Graph reads return their error instead of throwing, so it is rethrown here to stop the
        // loop and reach read's catch.
        Exception e = g.read(in);
        if (e != null) {
            throw e;
        }
        if (g instanceof DataTable) {
            g.setTitleLabel(g.name);
        }
        // Each graph lands in the cell stored in its own record, replacing any graph already
        // there.
        addGraph(g, g.row, g.column);
    }

    /** DataTables hold Swing components: they travel as their sequential records instead. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // graphV is swapped for a list without tables during the default write, and the finally
        // block puts the full list back even if writing fails.
        Vector<Fx> all = graphV;
        Vector<byte[]> tables = new Vector<byte[]>();
        graphV = new Vector<Fx>();
        for (Fx g : all) {
            if (g instanceof DataTable) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                g.writeSequential(new DataOutputStream(b));
                tables.add(b.toByteArray());
            } else {
                graphV.add(g);
            }
        }
        try {
            out.defaultWriteObject();
            // The table records follow the default fields; readObject reads them back in the same
            // order.
            out.writeObject(tables);
        } finally {
            graphV = all;
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Each table record starts with its own tag, so readGraph handles it like a stream graph;
        // a bad record is printed and skipped and the others are still added.
        for (Object b : (Vector) in.readObject()) {
            try {
                readGraph(new DataInputStream(new ByteArrayInputStream((byte[]) b)));
            } catch (Exception e) {
                System.out.println("GraphWindow: table not read.  " + e);
            }
        }
    }

    /**
     * Writes the ElVis NetCDF convention NetCDFProc.elvisFile reads: global "conventions", the
     * "graphWindow" variable first, then each graph with data (its labels, datasets, whiteboard
     * and graph variable, written by the graph classes). Define pass, create, then data pass with
     * the same numbering.
     */
    public void writeNetCDF(String fileName) {
        try {
            NetcdfFileWriteable ncf = NetcdfFileWriteable.createNew(fileName, false);
            ncf.addGlobalAttribute("conventions", CONVENTIONS);
            // One shared dimension of length 2, used by the graphWindow variable and passed to
            // every graph's writer.
            Dimension dim = ncf.addDimension("xy", 2);
            Vector<Fx> gs = new Vector<Fx>();
            // Starts true for window type 2 and turns true if any written graph is an Fxi; for
            // example, a type 1 window with one Fxi cell is marked "fxi".
            boolean indexed = type == 2;
            for (Fx g : graphV) {
                // Graphs without datasets are left out, so the index i given to each writer counts
                // written graphs only.
                if (datasetCount(g) > 0 && !(g instanceof NetCDFPanel)) {
                    gs.add(g);
                    indexed |= g instanceof Fxi;
                }
            }
            ncf.addVariable("graphWindow", int.class, new Dimension[] {dim});
            ncf.addVariableAttribute("graphWindow", "category", "graphWindow");
            ncf.addVariableAttribute("graphWindow", "name", name);
            ncf.addVariableAttribute("graphWindow", "rows", rows);
            ncf.addVariableAttribute("graphWindow", "columns", columns);
            ncf.addVariableAttribute("graphWindow", "graphType", indexed ? "fxi" : "fx");
            // The first pass (data false) defines variables, then create() ends definition and the
            // second pass writes values; n restarts at 0 each pass and sums each graph's return,
            // so if graph 0 returns 3, graph 1 starts at 3 in both passes.
            for (boolean data : new boolean[] {false, true}) {
                if (data) {
                    ncf.create();
                }
                int n = 0;
                for (int i = 0; i < gs.size(); i++) {
                    n += gs.get(i).writeNetCDF(ncf, i, n, data, dim);
                }
            }
            ncf.close();
        } catch (Exception e) {
            // Errors are only printed; the method returns normally either way.
            System.out.println("Could not write NetCDF file " + fileName + ".  " + e);
        }
    }

    /**
     * Writes the window as EML, the graphs as the frame's panels show them (a Fx2D
     * with its presentation). Returns false on any error.
     */
    public boolean writeEML(String fileName, GraphFrame frame) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("math:ElVisML");
            doc.appendChild(root);
            root.setAttribute("xmlns:math", "http://www.lab.example/elvis/eml");
            root.setAttribute("conventions", CONVENTIONS);
            root.setAttribute("version", "1");
            // Rows and columns come from the frame rather than this window's fields; host,
            // application, user or id that are null become no attribute.
            Element w = add(root, "GraphWindow", "name", name, "rows", frame.nRows, "columns",
                    frame.nColumns, "type", type, "host", host, "application", application,
                    "user", user, "id", id);
            // The frame's panels are walked instead of graphVall, so the file matches what is
            // shown; for a Fx2D, the Fx2D itself is written and its presentation goes in as an
            // attribute.
            for (Object o : frame.graphPanelV) {
                GraphPanel gp = (GraphPanel) o;
                Fx g = gp.graph2d != null ? gp.graph2d : gp.graph;
                // Tables are written whether or not they have datasets; other graphs need at least
                // one.
                if (g instanceof DataTable) {
                    writeEML(w, (DataTable) g, gp.row, gp.column);
                } else if (g != null && !(g instanceof NetCDFPanel) && datasetCount(g) > 0) {
                    writeEML(w, g, gp.row, gp.column);
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
            return true;
        } catch (Exception e) {
            System.out.println("Could not write EML file " + fileName + ".  " + e);
            return false;
        }
    }

    private static void writeEML(Element w, Fx g, int row, int column) {
        // The first matching test picks the name, so the order of these checks decides the name of
        // a graph that passes several.
        String gt = g instanceof Fx2D ? "fx2d" : g instanceof Surface ? "surface"
                : g instanceof ColorMap ? "colormap" : g instanceof Contour ? "contour"
                : g instanceof Fxi ? "fxi" : "fx";
        // The z label comes from the colour map's z label, the Fx2D index label or the first
        // legend title of a contour; other graphs get no zLabel attribute.
        String z = g instanceof ColorMap ? ((ColorMap) g).getZLabel().text
                : g instanceof Fx2D ? ((Fx2D) g).indexLabel.text
                : g instanceof Contour ? (String) g.getLegendTitle().get(0) : null;
        Element e = add(w, "Graph", "graphType", gt, "name", g.name, "title", g.getTitle(),
                "row", row, "column", column, "xLabel", g.getXLabel().text, "yLabel", g.getYLabel().text,
                "zLabel", z, "plotOriginX", g.plotOriginX, "plotOriginY", g.plotOriginY,
                "plotWidth", g.plotWidth, "plotHeight", g.plotHeight, "showLegend", g.isLegend(),
                "showLegendOutline", g.isLegendOutline(), "legendOriginX", g.legend.originX,
                "legendOriginY", g.legend.originY, "xRangeFlag", g.xRangeFlag, "xRangeMin", g.xRange[0],
                "xRangeMax", g.xRange[1], "yRangeFlag", g.yRangeFlag, "yRangeMin", g.yRange[0],
                "yRangeMax", g.yRange[1], "xScale", g.getXScaleStyle(), "yScale", g.getYScaleStyle(),
                "presentation", g instanceof Fx2D ? ((Fx2D) g).getGraphType() : null);
        // Free labels are written with index false; an Fxi then adds its index label with index
        // true.
        for (Object l : g.glabelsV) {
            label(e, (GLabel) l, false);
        }
        if (g instanceof Fxi) {
            label(e, ((Fxi) g).indexLabel, true);
            // Each step is a vector of Data1DIndex, written with its index and index2.
            for (Object step : ((Fxi) g).stepV) {
                for (Object d : (Vector) step) {
                    Data1DIndex di = (Data1DIndex) d;
                    dataset(e, "Dataset", di, "1DIndex", "index", di.index, "index2", di.index2);
                }
            }
        } else {
            for (Data1D d : g.dataset) {
                if (d instanceof Data1DContour) {
                    dataset(e, "Dataset", d, "1DContour", "elevation", ((Data1DContour) d).elevation);
                } else {
                    dataset(e, "Dataset", d, "1D");
                }
            }
        }
        WhiteBoard wb = g.whiteboard;
        // Whiteboard items pass a null datasetType, so that attribute is omitted.
        for (Data1D d : wb.itemV) {
            dataset(e, "WhiteBoardItem", d, null, "arrow", d.getArrow(), "highlightStart",
                    d.highlightStart, "highlightEnd", d.highlightEnd, "transWidth", d.transWidth,
                    "transHeight", d.transHeight);
        }
        // The highlight lists are parallel, and entry k of each describes one highlight.
        for (int k = 0; k < wb.highlightIndex.size(); k++) {
            add(e, "Highlight", "highlightIndex", wb.highlightIndex.get(k), "highlightFirst",
                    wb.highlightStart.get(k), "highlightLast", wb.highlightEnd.get(k), "highlightStyle",
                    wb.highlightStyle.get(k), "highlightColor", color(wb.highlightColor.get(k)),
                    "highlightThickness", wb.highlightThickness.get(k));
        }
        if (g instanceof ColorMap) {
            // Each colour point pairs the point and colour at the same array index.
            float[] p = ((ColorMap) g).getPointArray();
            java.awt.Color[] c = ((ColorMap) g).getColorArray();
            for (int i = 0; i < p.length; i++) {
                add(e, "ColorPoint", "point", p[i], "color", color(c[i]));
            }
        }
    }

    /** The DataTable element of the DataTable class comment, items as Item children. */
    private static void writeEML(Element w, DataTable t, int row, int column) {
        // xLocation takes the column and yLocation the row.
        Element e = add(w, "DataTable", "title", t.name, "index", 0, "xLocation", column, "yLocation", row);
        for (int k = 0; t.topText != null && k < t.topText.size(); k++) {
            add(e, "TopString", "value", t.topText.get(k).getText(), "index", k, "alignment", "center", "width", 0);
        }
        for (int i = 0; t.hasRowLabels != null && i < t.nColumns; i++) {
            add(e, "RowLabel", "index", i, "label", t.getRowLabel(i));
            if (t.rowColors[i] != null) {
                add(e, "RowColor", "index", i, "color", t.getRowColor(i));
            }
            if (t.fontColors[i] != null) {
                add(e, "FontColor", "index", i, "color", t.getFontColorRGB(i));
            }
        }
        for (int k = 0; t.bottomText != null && k < t.bottomText.size(); k++) {
            add(e, "BottomString", "value", t.bottomText.get(k).getText(), "index", k, "alignment", "center", "width", 0);
        }
        // Column names are joined with commas and null names become empty, e.g. {"a", null, "c"}
        // gives "a,,c".
        StringBuilder cols = new StringBuilder();
        for (int c = 0; c < t.columnNames.length; c++) {
            cols.append(c > 0 ? "," : "").append(t.columnNames[c] == null ? "" : t.columnNames[c]);
        }
        Element tab = add(e, "Table", "nRows", t.tableData.length, "nColumns", t.columnNames.length,
                "columns", cols);
        // Items are written row by row, and a null cell becomes an empty value.
        for (Object[] r : t.tableData) {
            for (Object v : r) {
                add(tab, "Item", "value", v == null ? "" : v);
            }
        }
    }

    private static void label(Element e, GLabel l, boolean index) {
        // Every label attribute is written unless null; a null colour leaves out the color
        // attribute.
        add(e, "Label", "text", l.text, "x", l.originX, "y", l.originY, "font", l.fontFamily,
                "style", l.fontStyle, "height", l.height, "color", color(l.color),
                "rotation", l.rotation, "index", index);
    }

    /** A Dataset or WhiteBoardItem element: name, type, style attributes, then X and Y values. */
    private static void dataset(Element e, String tag, Data1D d, String datasetType, Object... more) {
        Element de = add(e, tag, "name", d.name, "datasetType", datasetType, "color", color(d.getColor()),
                "thickness", d.getThickness(), "style", d.getStyle(), "showLine", d.showLine,
                "showMarker", d.showMarker);
        // Caller-specific attributes follow the common ones and obey the same null rule.
        attrs(de, more);
        StringBuilder x = new StringBuilder(), y = new StringBuilder();
        // Only the first nPoints values are written, space separated; x holds the abscissas and fx
        // the ordinates.
        for (int j = 0; j < d.nPoints; j++) {
            x.append(j > 0 ? " " : "").append(d.x[j]);
            y.append(j > 0 ? " " : "").append(d.fx[j]);
        }
        add(de, "X").setTextContent(x.toString());
        add(de, "Y").setTextContent(y.toString());
    }

    private static String color(java.awt.Color c) {
        // A null colour gives null, which add and attrs turn into an omitted attribute.
        return c == null ? null : NetCDFProc.colorEncode(c);
    }

    /** Appends element math:tag with the given attribute name/value pairs (null values left out). */
    private static Element add(Element parent, String tag, Object... kv) {
        // Every element gets the "math:" prefix, the same one given to the root element.
        Element e = parent.getOwnerDocument().createElement("math:" + tag);
        parent.appendChild(e);
        attrs(e, kv);
        return e;
    }

    private static void attrs(Element e, Object... kv) {
        // Arguments are read as name/value pairs, e.g. ("a", 1, "b", null) sets only a="1"; an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                e.setAttribute((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
    }
}
