import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.Gui;

/** GTC G8 Run circular and G15 Quit, against the stand-in's simulated runs. */
public class GTCSubmitTest {

    @BeforeClass
    public static void start() throws Exception {
        GtcSetup.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        GtcSetup.stop();
    }

    /** Clicks Run on the Circular tab with these Time Steps and Snapshots; returns the run ID. */
    static String run(String steps, String snaps) throws Exception {
        Gui.onEDT(() -> {
            GTC.parameterFrame.timeStepsTF.setText(steps);
            GTC.parameterFrame.snapshotsTF.setText(snaps);
        });
        GtcSetup.click(GTC.parameterFrame, "Run circular");
        return GTC.parameterFrame.gtcRunTF.getText();
    }

    /** The text field after this label in its row. */
    static JTextField field(Container c, String label) {
        Component l = Gui.find(c, x -> x instanceof JLabel && label.equals(((JLabel) x).getText()));
        return (JTextField) l.getParent().getComponent(Arrays.asList(l.getParent().getComponents()).indexOf(l) + 1);
    }

    /** G8: the run gets the form's input; its monitor follows the log to the end, curves and images included. */
    @Test
    public void runCircularIsMonitored() throws Exception {
        Container circular = (Container) ((JTabbedPane) Gui.find(GTC.parameterFrame, c -> c instanceof JTabbedPane))
                .getComponentAt(1);
        Gui.onEDT(() -> {
            field(circular, "    a-electron").setText("0.0005");
            field(circular, "    Ti/Te").setText("2.0");
        });
        String id = run("20", "2");
        MonitorFrame m = GtcSetup.monitor(id);
        String input = Files.readString(new File(GtcSetup.run(id), "gtc.input").toPath());
        assertTrue(input.startsWith("&input_parameters\nirun=0,\nmstep=20,\nmsnap=2,\nndiag=2,\n"));
        // the Circular tab's a-electron and Ti/Te
        assertTrue(input.contains("\naelectron=0.0005,\n") && input.contains("\ntite=2.0,\n"));
        assertTrue(input.endsWith(",\nmmode=7,10,13,15,18,21,25,28\n/"));
        Gui.waitFor(() -> GtcSetup.progress(m).equals("Time step 20 of 20 - Complete"), 25000);
        Gui.waitFor(() -> GtcSetup.points(m, 2) == 20, 10000);
        String log = ((JTextArea) Gui.find(m, c -> c instanceof JTextArea)).getText();
        assertTrue(log.startsWith("&INPUT_PARAMETERS IRUN=0,MSTEP=20,MSNAP=2,"));
        assertTrue(log.contains("\nSTEP 20 "));
        for (int n = 0; n < 3; n++) assertEquals(20, GtcSetup.points(m, n));
        // both snapshots listed, the newest shown
        Gui.waitFor(() -> GtcSetup.panel(m, 3).getMaxIndex() == 1, 5000);
        GtcSetup.waitForSnapshot(m);
        Gui.waitFor(() -> "Done".equals(GtcSetup.status(id)), 10000);
    }

    /** G15: Quit ends the run on the server (status Cancelled, end line written) and closes the monitor. */
    @Test
    public void quitCancelsTheRun() throws Exception {
        String id = run("2000", "1");
        MonitorFrame m = GtcSetup.monitor(id);
        GtcSetup.click(m, "Quit");
        assertFalse(m.isDisplayable());
        File dir = GtcSetup.run(id);
        assertEquals(List.of("Cancelled"), Files.readAllLines(new File(dir, id + ".log.run").toPath()));
        List<String> log = Files.readAllLines(new File(dir, id + ".log").toPath());
        assertTrue(log.get(log.size() - 1).startsWith("TOTAL WALL CLOCK TIME"));
        assertTrue(log.size() < 100);
    }
}
