import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sv.cppgservlet.CPPGRequest;
import sv.graph.Fxi;
import sv.graph.Gui;

/** GTC Run History: G5+G11 Update, G12 Load, G13 Monitor, G16 VCR bar, G14 Delete, on two finished runs. */
public class GTCHistoryTest {

    @BeforeClass
    public static void start() throws Exception {
        GtcSetup.start();
        // Two finished runs, submitted with the circular forms' input as Run sends it.
        ParameterFrame f = GTC.parameterFrame;
        for (String id : new String[] {"gtc0001", "gtc0002"}) {
            Gui.onEDT(() -> {
                f.timeStepsTF.setText("30");
                f.snapshotsTF.setText("3");
                f.q2TF.setText("1.5");
                f.subcycleTF.setText("2");
                f.nmodeTF.setText("");
            });
            new CPPGRequest(GTC.gtcServlet).runGTC(GtcSetup.user, id, new GTCDriver(GTC.gtc).d, "");
        }
        for (String id : new String[] {"gtc0001", "gtc0002"})
            Gui.waitFor(() -> GtcSetup.read(new File(GtcSetup.run(id), "GTCreader.txt")).contains("Done monitoring"),
                    30000);
        Gui.onEDT(() -> {
            f.timeStepsTF.setText("100");
            f.q2TF.setText("2.184");
            f.subcycleTF.setText("0");
            f.nmodeTF.setText("5,7,9,11,13,15,18,20");
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        GtcSetup.stop();
    }

    /** G5 then G11: Sign On fills Run History from the server. */
    @Test
    public void signOnFillsHistory() throws Exception {
        GtcSetup.signOn();
        assertEquals("gtc0001", GtcSetup.table().getValueAt(0, 0));
        assertTrue(((String) GtcSetup.table().getValueAt(0, 1)).matches("\\d\\d:\\d\\d:\\d\\d  \\d\\d/\\d\\d/\\d{4}"));
        assertEquals("90x640x32", GtcSetup.table().getValueAt(0, 2));
        assertEquals("Done", GtcSetup.table().getValueAt(0, 3));
    }

    /** G12: Load puts the run's input back in the forms, Substeps and an empty n mode included. */
    @Test
    public void loadRestoresInput() throws Exception {
        GtcSetup.signOn();
        GtcSetup.history("gtc0001", "Load");
        ParameterFrame f = GTC.parameterFrame;
        assertEquals(List.of("30", "3", "1.5", "2", ""), List.of(f.timeStepsTF.getText(), f.snapshotsTF.getText(),
                f.q2TF.getText(), f.subcycleTF.getText(), f.nmodeTF.getText()));
    }

    /** G13: Monitor replays a finished run: whole log, curves and the last snapshot. */
    @Test
    public void monitorReplaysRun() throws Exception {
        MonitorFrame m = open("gtc0001");
        for (int n = 0; n < 3; n++) assertEquals(30, GtcSetup.points(m, n));
        assertEquals(2, GtcSetup.panel(m, 3).getMaxIndex());
        GtcSetup.waitForSnapshot(m);
        GtcSetup.click(m, "Quit");
    }

    /** G16: the VCR buttons step through the three snapshot images, wrapping at the end. */
    @Test
    public void vcrStepsThroughSnapshots() throws Exception {
        MonitorFrame m = open("gtc0001");
        Fxi fxm = (Fxi) GtcSetup.panel(m, 3).graph;
        GtcSetup.click(m.getJMenuBar(), "startB");
        assertEquals(0, fxm.indexElement);
        List<Integer> seen = new ArrayList<>(), images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GtcSetup.click(m.getJMenuBar(), "stepForwardB");
            seen.add(fxm.indexElement);
            BufferedImage b = GtcSetup.snapshot(m);
            images.add(Arrays.hashCode(b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth())));
        }
        assertEquals(List.of(1, 2, 0), seen);
        assertEquals(3, new HashSet<>(images).size());
        GtcSetup.click(m, "Quit");
    }

    /** G14: Delete asks first; No keeps the run, Yes removes its row and its folders. */
    @Test
    public void deleteAsksThenRemovesRun() throws Exception {
        GtcSetup.signOn();
        Gui.clickInDialog("No");
        GtcSetup.history("gtc0002", "Delete");
        assertEquals("Done", GtcSetup.status("gtc0002"));
        Gui.clickInDialog("Yes");
        GtcSetup.history("gtc0002", "Delete");
        assertNull(GtcSetup.status("gtc0002"));
        assertTrue(!GtcSetup.run("gtc0002").exists() && !GtcSetup.web("gtc0002").exists());
        GtcSetup.click(GTC.historyFrame, "Update");
        assertNull(GtcSetup.status("gtc0002"));
    }

    /** Signs on, selects the run and clicks Monitor; returns the monitor once it has replayed the log. */
    static MonitorFrame open(String id) throws Exception {
        GtcSetup.signOn();
        GtcSetup.history(id, "Monitor");
        MonitorFrame m = GtcSetup.monitor(id);
        Gui.waitFor(() -> GtcSetup.progress(m).equals("Time step 30 of 30 - Complete"), 10000);
        // the step's points follow its progress text
        Gui.waitFor(() -> GtcSetup.points(m, 2) == 30, 10000);
        return m;
    }
}
