package sv.graph;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ucar.ma2.Array;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;

/**
 * J05: a plain NetCDF file opens with its NetCDFPanel and plots the variables picked there;
 * J45a hide/show, J45b templates saved, opened and deleted from the panel, J45c the file monitor
 * replots a growing file until it is marked finished, and its rate spinner.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetCDFPanelTest {
    static File nc;
    static GraphFrame f;
    static NetCDFPanel p;

    /** x(n), y(n) = x^2, time(time, unlimited) and T(time, n) = time + x, with :running = "true". */
    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
        nc = new File(Files.createTempDirectory("ncp").toFile(), "run.nc");
        NetcdfFileWriteable w = NetcdfFileWriteable.createNew(nc.getPath(), false);
        Dimension n = w.addDimension("n", 5), time = w.addUnlimitedDimension("time");
        w.addVariable("x", float.class, new Dimension[] {n});
        w.addVariableAttribute("x", "long_name", "radius");
        w.addVariable("y", float.class, new Dimension[] {n});
        w.addVariable("time", float.class, new Dimension[] {time});
        w.addVariable("T", float.class, new Dimension[] {time, n});
        w.addGlobalAttribute("running", "true");
        w.create();
        w.write("x", Array.factory(new float[] {0, 1, 2, 3, 4}));
        w.write("y", Array.factory(new float[] {0, 1, 4, 9, 16}));
        w.close();
        for (int t = 0; t < 3; t++) addStep(t, null);
        Gui.chooseFile(nc, "NetCDF File");
        Gui.menu("File", "Load File");
        f = Gui.waitFor(() -> ElVis.frameManager.getSelected().netCDFPanel != null ? ElVis.frameManager.getSelected() : null, 10000);
        p = f.netCDFPanel;
    }

    /** Appends record t of time and T; running, when given, replaces the global attribute. */
    static void addStep(int t, String running) throws Exception {
        NetcdfFileWriteable w = NetcdfFileWriteable.openExisting(nc.getPath(), false);
        w.write("time", new int[] {t}, Array.factory(new float[] {t}));
        w.write("T", new int[] {t, 0}, Array.factory(new float[][] {{t, t + 1, t + 2, t + 3, t + 4}}));
        if (running != null) {
            w.setRedefineMode(true);
            w.addGlobalAttribute("running", running);
            w.setRedefineMode(false);
        }
        w.close();
    }

    static AbstractButton button(String text) {
        return (AbstractButton) Gui.find(p.mainPanel, c -> c instanceof AbstractButton && ((AbstractButton) c).getText().trim().startsWith(text));
    }

    /** Selects the variable's toggle (its label starts with text) and plots into cell (0,0). */
    static GraphPanel plot(String text) throws Exception {
        GraphPanel gp = f.scopePanel.getGraphPanel(0, 0);
        Object before = gp.graph;
        Gui.onEDT(() -> {
            button(text).doClick(0);
            button("Plot").doClick(0);
        });
        Gui.waitFor(() -> gp.graph != before && gp.graph != null, 10000);
        return gp;
    }

    /** J05: the panel lists the variables; a 1-D one plots against x, the 2-D one steps over time. */
    @Test
    public void a_plotVariables() throws Exception {
        assertNotNull(button("radius  [5]"));
        Fx fx = plot("y").graph;
        assertEquals(16f, fx.dataset.get(0).fx[4], 0f);
        assertTrue(fx.getXLabel().text.startsWith("radius"));
        GraphPanel gp = plot("T");
        assertTrue(gp.graph2d instanceof Fx2D);
        assertEquals(2, ((Fxi) gp.graph).maxIndexElement);
    }

    /** J45a: Hide folds the panel away; Window > Show NetCDF Panel brings it back. */
    @Test
    public void b_hideAndShow() throws Exception {
        javax.swing.JSplitPane split = (javax.swing.JSplitPane) Gui.find(f.getContentPane(), c -> c instanceof javax.swing.JSplitPane);
        Gui.onEDT(() -> button("Hide").doClick(0));
        assertTrue(split.getDividerLocation() < 10);
        Gui.menu("Window", "Show NetCDF Panel");
        assertTrue(split.getDividerLocation() >= 420);
    }

    /** J45b: Save writes ~/Elvis/<name>.xml (its title in UTF-8), picking it replots its cell, Delete removes it. */
    @Test
    public void c_templates() throws Exception {
        GraphPanel yp = plot("y");
        Gui.onEDT(() -> yp.graph.setTitleLabel("y (\u00b0C)"));
        JComboBox<?> cb = (JComboBox<?>) Gui.find(p.mainPanel, c -> c instanceof JComboBox && ((JComboBox<?>) c).isEditable());
        File tpl = new File(System.getProperty("user.home"), "Elvis/mine.xml");
        Gui.onEDT(() -> {
            cb.setSelectedItem("mine");
            button("Save").doClick(0);
        });
        assertTrue(Files.readString(tpl.toPath()).contains("<ElvisGraphFrame rows=\"1\" columns=\"1\""));
        assertTrue(Files.readString(tpl.toPath()).contains(" title=\"y (\u00b0C)\""));
        Gui.clickInDialog("Yes");
        Gui.onEDT(() -> button("Clear All").doClick(0));
        GraphPanel gp = f.scopePanel.getGraphPanel(0, 0);
        Gui.onEDT(() -> { cb.setSelectedItem(null); cb.setSelectedItem("mine"); });
        Gui.waitFor(() -> gp.graph != null && gp.graph.dataset.size() == 1, 10000);
        Gui.onEDT(() -> button("Delete").doClick(0));
        assertFalse(tpl.exists());
        assertEquals(-1, cb.getSelectedIndex());
    }

    /** Open handles in this JVM of the test file, or of a copy it replaced (" (deleted)"). */
    static long handles() throws Exception {
        String path = nc.toPath().toRealPath().toString();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(path);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    /**
     * J45c: the monitor (rate 1 s) replots T when a record is added and stops when running is
     * "false", on the event thread, keeping one handle of the file, which still plots.
     */
    @Test
    public void d_monitorGrowingFile() throws Exception {
        GraphPanel gp = plot("T");
        JSpinner rate = (JSpinner) Gui.find(p.mainPanel, c -> c instanceof JSpinner && ((JSpinner) c).getValue() instanceof java.util.Date);
        boolean[] offEdt = {false};
        Gui.find(p.mainPanel, c -> c instanceof JButton && ((JButton) c).getActionCommand().endsWith(" Monitor"))
                .addPropertyChangeListener("text", e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread());
        Gui.onEDT(() -> {
            if (button("Stop") != null) button("Stop").doClick(0);      // started by the file's running flag
            rate.setValue(new java.util.Date(1000 - new java.util.GregorianCalendar().getTimeZone().getRawOffset()));
            button("Start").doClick(0);
        });
        addStep(3, null);
        Gui.waitFor(() -> ((Fxi) gp.graph).maxIndexElement == 3, 10000);
        addStep(4, "false");
        Gui.waitFor(() -> button("Start") != null, 10000);
        Gui.sync();                                                     // the stop's tick ends
        assertFalse(offEdt[0]);
        assertEquals(1, handles());
        assertEquals(16f, plot("y").graph.dataset.get(0).fx[4], 0f);
    }

    /** The rate spinner counts from 00:00 in a zone east of UTC too: one step up from 10 s is 11 s. */
    @Test
    public void e_rateInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        NetcdfFile file = NetcdfFile.open(nc.getPath());
        File tpl = new File(nc.getParentFile(), "rate.xml");
        try {
            Gui.onEDT(() -> {
                NetCDFPanel q = new NetCDFPanel(f, file);
                JSpinner rate = (JSpinner) Gui.find(q.mainPanel, c -> c instanceof JSpinner && ((JSpinner) c).getValue() instanceof java.util.Date);
                rate.setValue(rate.getNextValue());
                q.saveTemplate(tpl);
            });
            assertTrue(Files.readString(tpl.toPath()).contains("<FileMonitor rate=\"11\" />"));
        } finally {
            TimeZone.setDefault(zone);
            file.close();
        }
    }
}
