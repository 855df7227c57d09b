/*
 * Builds a 2x2 GraphWindow in window() and checks three things. First, its record passes through
 * GraphFrame.writeFile and GraphWindowServer.readRecord with an unchanged describe() text, which
 * is the comparison oracle for every field the reader must restore. Second, cut records and
 * streams that fail partway give an error result or an IOException. Third, a NetCDFPanel template
 * applies and saves an Fx2D presentation and step on a running ElVis.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import ucar.ma2.Array;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * What the save and load tests do not reach: a .gw record of labels, a log scale, indexed steps
 * and a table, and a 2-D plot's presentation in NetCDFPanel templates.
 */
public class GraphWindowFormatsTest {

    /** A 2x2 window: a log-y Fx with two curves, a label and a fixed x range; an Fxi of two
     * steps; a DataTable built as EMLProc builds one. */
    static GraphWindow window() {
        GraphWindow gw = new GraphWindow("run 7");
        gw.setLayout(2, 2);
        Fx fx = new Fx("profiles");
        float[] x = {1, 2, 3, 4}, y = {10, 100, 1000, 10000};
        fx.addDataset(new Data1D("density", 4, x, y));
        fx.addDataset(new Data1D("temperature", 4, x, new float[] {5, 50, 500, 5000}));
        fx.setXLabel("r/a");
        fx.setYLabel("n (m^-3)");
        fx.setTitleLabel("Profiles at t=1");
        fx.addLabel("edge", 0.6f, 0.5f, "Serif", "Italic", 0.03f, Color.blue, 0f);
        // With a fixed range set, describe prints xRange only when xRangeFlag is 1, so a range
        // lost on reading changes the text.
        fx.setXRange(0.5f, 4.5f);
        fx.setYScaleStyle(Fx.LOGARITHMIC);
        gw.addGraph(fx, 0, 0);
        Fxi fxi = new Fxi("evolution");
        for (int s = 0; s < 2; s++) {
            // Two steps: s=0 has index 0 and y {0,1,3}, and s=1 has index 0.5 and y {1,2,4}.
            fxi.addDataset(new Data1DIndex("phi", 3, new float[] {0, 1, 2}, new float[] {s, s + 1, s + 3}, s * 0.5f));
        }
        fxi.setIndexLabel("time");
        fxi.setXLabel("x");
        fxi.setYLabel("phi");
        fxi.globalMinMax();
        fxi.beautify();
        gw.addGraph(fxi, 0, 1);
        DataTable dt = new DataTable(3, 2);
        String[] v = {"case", "Q", "a", "1.5", "b", "2.5"};
        for (int i = 0; i < v.length; i++) {
            // i/2 picks the row and i%2 the column, filling the grid row by row: {case,Q},
            // {a,1.5}, {b,2.5}.
            dt.setValue(i / 2, i % 2, v[i]);
        }
        for (int c = 0; c < 2; c++) {
            // The boolean argument is true only for column 0.
            dt.setRowLabels(c, c == 0, null, null, null);
        }
        dt.headerize();
        dt.name = "summary";
        dt.setTitleLabel(dt.name);
        gw.addGraph(dt, 1, 0);
        return gw;
    }

    /** Everything the reader must give back, one graph per line. */
    static String describe(GraphWindow gw) {
        // The first line reads "run 7 2x2" for window().
        StringBuilder s = new StringBuilder(gw.name + " " + gw.getRows() + "x" + gw.getColumns());
        for (Fx g : gw.graphV) {
            s.append("\n").append(g.getClass().getSimpleName()).append(" ").append(g.name).append(" @")
                    .append(g.row).append(",").append(g.column).append(" title=").append(g.getTitle())
                    .append(" x=").append(g.getXLabel().text).append(" y=").append(g.getYLabel().text)
                    .append(" legend=").append(g.isLegend()).append(" box=").append(g.plotOriginX).append(",")
                    .append(g.plotOriginY).append(",").append(g.plotWidth).append(",").append(g.plotHeight)
                    .append(" xr=").append(g.xRangeFlag == 1 ? Arrays.toString(g.xRange) : "auto")
                    .append(" scales=").append(g.getXScaleStyle()).append("/").append(g.getYScaleStyle());
            // Each label's text, origin, height and RGB go into the text, so a label that is lost
            // or altered breaks the equality.
            for (Object l : g.glabelsV) {
                GLabel gl = (GLabel) l;
                s.append(" label[").append(gl.text).append(" ").append(gl.originX).append(",").append(gl.originY)
                        .append(" ").append(gl.height).append(" ").append(gl.color.getRGB()).append("]");
            }
            Vector<Data1D> ds = g.dataset;
            if (g instanceof Fxi) {
                s.append(" index=").append(((Fxi) g).indexLabel.text);
                // An Fxi keeps its steps as vectors in stepV, so every step's curves are gathered
                // here rather than only those in g.dataset.
                ds = new Vector<Data1D>();
                for (Object step : ((Fxi) g).stepV) {
                    ds.addAll((Vector) step);
                }
            }
            for (Data1D d : ds) {
                s.append(" {").append(d.name).append(d instanceof Data1DIndex ? "@" + ((Data1DIndex) d).index : "")
                        .append(" ").append(Arrays.toString(Arrays.copyOf(d.x, d.nPoints)))
                        .append(Arrays.toString(Arrays.copyOf(d.fx, d.nPoints))).append("}");
            }
            if (g instanceof DataTable) {
                DataTable t = (DataTable) g;
                s.append(" columns=").append(Arrays.toString(t.columnNames));
                // Table cells are appended row by row after the column names.
                for (int r = 0; r < t.tm.getRowCount(); r++) {
                    for (int c = 0; c < t.tm.getColumnCount(); c++) {
                        s.append(" ").append(t.tm.getValueAt(r, c));
                    }
                }
            }
        }
        return s.toString();
    }

    /** GraphFrame.writeFile's record, read back by GraphWindowServer's .gw reader. */
    @Test
    public void sequentialRecordReadsBackAsTheGwLoaderReadsIt() throws Exception {
        GraphWindow gw = window();
        GraphFrame frame = new GraphFrame(gw, 800, 600, null);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        frame.writeFile(new DataOutputStream(b));
        // The reader gets only the bytes writeFile produced, so any field it skips or misreads
        // shows as a difference in describe.
        GraphWindow back = GraphWindowServer.readRecord(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        assertEquals(describe(gw), describe(back));
        assertEquals(Fx.LOGARITHMIC, back.getGraph(0, 0).getYScaleStyle());
    }

    /** A profile record cut short, or a stream that fails after a profile's index, is an error. */
    @Test
    public void cutOrFailedProfileRecordsAreErrors() throws Exception {
        Data1DIndex d = new Data1DIndex("phi", 3, new float[] {0, 1, 2}, new float[] {1, 2, 3}, 0.5f);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        d.writeSequential(new DataOutputStream(b));
        // Dropping the last four bytes cuts off one int- or float-sized value at the end of the
        // profile record.
        byte[] cut = Arrays.copyOf(b.toByteArray(), b.size() - 4);
        // A cut record must give a non-null result; the test takes any non-null return as the
        // reported error.
        assertNotNull(new Data1DIndex().read(new DataInputStream(new ByteArrayInputStream(cut))));
        Data1DContour contour = new Data1DContour("c", new double[][] {{0}, {0}}, 1f);
        // This reads the same cut bytes from offset 4, past the leading four bytes, through a
        // contour's reader.
        assertNotNull(contour.read(new DataInputStream(new ByteArrayInputStream(cut, 4, cut.length - 4))));
        // Accepts four bytes and then throws on every later byte, so a write fails right after its
        // first four bytes.
        OutputStream closedAfterIndex = new OutputStream() {
            int n;

            public void write(int c) throws IOException {
                if (++n > 4) throw new IOException("closed");
            }
        };
        // A failing write must give a non-null result, just as a failing read does.
        assertNotNull(d.writeSequential(new DataOutputStream(closedAfterIndex)));
    }

    /** A graph record cut short in its header or its range block reads as an error; a failed save throws. */
    @Test
    public void cutRecordsAndFailedWritesAreErrors() throws Exception {
        Fx fx = window().getGraph(0, 0);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        fx.writeSequential(new DataOutputStream(b));
        byte[] all = b.toByteArray();
        // The record is cut at byte 60 and at four bytes short of its end. Reading starts at
        // offset 4, past the tag, so the cut at 60 hands bytes 4 to 59 to the reader.
        for (int end : new int[] {60, all.length - 4}) {      // the reader starts after the tag, as GraphWindow's does
            assertNotNull("cut at " + end, new Fx("").read(new DataInputStream(new ByteArrayInputStream(all, 4, end - 4))));
        }
        try {
            // Every byte write throws, so writeSequential must let the IOException out; a normal
            // return reaches fail.
            window().writeSequential(new DataOutputStream(new OutputStream() {
                public void write(int c) throws IOException {
                    throw new IOException("No space left on device");
                }
            }));
            fail("write error not reported");
        } catch (IOException e) {
        }
    }

    /**
     * NetCDFPanel templates keep a 2-D plot's presentation and step: openTemplate applies the
     * fx element through Fx2D.readXML, saveTemplate writes it through Fx2D.toXML.
     */
    @Test
    public void fx2dPresentationTravelsInNetCDFPanelTemplates() throws Exception {
        Gui.startElVis();
        File dir = Files.createTempDirectory("tpl").toFile(), nc = new File(dir, "p.nc");
        NetcdfFileWriteable w = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension dx = w.addDimension("x", 4), dt = w.addDimension("t", 3);
        w.addVariable("x", float.class, new Dimension[] {dx});
        w.addVariable("t", float.class, new Dimension[] {dt});
        w.addVariable("phi", float.class, new Dimension[] {dt, dx});
        w.create();
        w.write("x", Array.factory(new float[] {0, 1, 2, 3}));
        w.write("t", Array.factory(new float[] {0, 1, 2}));
        w.write("phi", Array.factory(new float[][] {{0, 1, 2, 3}, {1, 2, 3, 4}, {2, 3, 5, 8}}));
        w.close();
        File tpl = new File(dir, "mine.xml"), saved = new File(dir, "saved.xml");
        // The template asks for presentation 5 at step 1 of index t.
        Files.writeString(tpl.toPath(), "<?xml version=\"1.0\"?><ElvisGraphFrame rows=\"1\" columns=\"1\" hidepanel=\"false\">"
                + "<plot row=\"0\" column=\"0\" axis=\"x\" index=\"t\"><var2D name=\"phi\" transpose=\"false\"/>"
                + "<fx type=\"Fx2D\" presentation=\"5\" indexElement=\"1\"/></plot></ElvisGraphFrame>");
        // The chooser answer runs on a background thread, so it must be set up before the menu
        // click that opens the modal chooser.
        Gui.chooseFile(nc, "NetCDF File");
        Gui.menu("File", "Load File");
        // The test polls for up to 10 s until the selected frame has a NetCDF panel, which shows
        // the file has loaded.
        GraphFrame f = Gui.waitFor(() -> ElVis.frameManager.getSelected().netCDFPanel != null ? ElVis.frameManager.getSelected() : null, 10000);
        GraphPanel gp = f.scopePanel.getGraphPanel(0, 0);
        Gui.onEDT(() -> f.netCDFPanel.openTemplate(tpl));
        // Presentation 5 shows as a Contour.
        Gui.waitFor(() -> gp.graph2d != null && gp.graph instanceof Contour, 10000);
        assertEquals(1, gp.graph2d.indexElement);
        Gui.onEDT(() -> {
            // Type 12 is set only for the save and is replaced by 2 afterwards, so reopening the
            // saved template must bring 12 back from the file.
            gp.graph2d.setGraphType(12);
            f.netCDFPanel.saveTemplate(saved);
            gp.graph2d.setGraphType(2);
        });
        assertTrue(Files.readString(saved.toPath()).contains("<fx type=\"Fx2D\" presentation=\"12\" indexElement=\"1\"/></plot>"));
        Gui.onEDT(() -> f.netCDFPanel.openTemplate(saved));
        // Presentation 12, read back from the saved template, shows as a ColorMap.
        Gui.waitFor(() -> gp.graph instanceof ColorMap, 10000);
    }
}
