/*
 * Tests the shaped-run path of GTC: a blank Eq file must stop Run gtcS with a modal dialog and
 * write no gtc.input, and the three import buttons must copy their files into the current run's
 * folder, where a shaped run names them in its input and its monitor follows it to the end.
 * GtcSetup.start and stop bracket the class, and both tests share GTC's static frames, so text
 * left in a field by one test is still there for the other.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.Gui;

/** GTC G10 imports and G9 Run gtcS, against the stand-in's simulated runs. */
public class GTCShapedTest {

    @BeforeClass
    public static void start() throws Exception {
        GtcSetup.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        GtcSetup.stop();
    }

    /** G9: a blank Eq file stops the run with a dialog; nothing is submitted. */
    @Test
    public void runShapedNeedsEqFile() throws Exception {
        // A lone space must count as no file, as the asserted message shows.
        Gui.onEDT(() -> GTC.shapeDataFrame.eqTF.setText(" "));
        // the dialog is modal: click without waiting
        SwingUtilities.invokeLater(() -> GtcSetup.button(GTC.parameterFrame, "Run gtcS").doClick(0));
        // The dialog is found among the desktop pane's components, so Gui.find searches that pane
        // for it.
        JOptionPane p = Gui.waitFor(() -> (JOptionPane) Gui.find(GTC.gtc.desktopPane, c -> c instanceof JOptionPane), 10000);
        assertEquals("Eq file not specified.", p.getMessage());
        GtcSetup.click(p, "OK");
        // The run ID field names the folder the run would have used; no gtc.input there proves
        // nothing was submitted.
        String id = GTC.parameterFrame.gtcRunTF.getText();
        assertFalse(new File(GtcSetup.run(id), "gtc.input").exists());
    }

    /** G10 then G9: the three imports go to the next run's folder, where the shaped run finds them. */
    @Test
    public void importsFeedShapedRun() throws Exception {
        // The sources sit outside the run's own folder, so only the import copies can put them
        // there.
        File shared = GtcSetup.run("shared");
        shared.mkdirs();
        ShapeDataFrame s = GTC.shapeDataFrame;
        JTextField[] fields = {s.eqTF, s.profileTF, s.erTF};
        String[] names = {"eq.dat", "prof.dat", "er.dat"}, buttons = {"Import Eq", "Import Profile", "Import Er"};
        for (int i = 0; i < 3; i++) {
            File f = new File(shared, names[i]);
            JTextField t = fields[i];
            Files.writeString(f.toPath(), names[i] + " data\n");
            // f and t are fresh per pass, so each lambda captures its own file and field.
            Gui.onEDT(() -> t.setText(f.getPath()));
            GtcSetup.click(s, buttons[i]);
        }
        String id = GTC.parameterFrame.gtcRunTF.getText();
        for (String n : names)
            assertEquals(n + " data\n", Files.readString(new File(GtcSetup.run(id), n).toPath()));
        Gui.onEDT(() -> {
            GTC.parameterFrame.timeStepsSTF.setText("10");
            GTC.parameterFrame.snapshotsSTF.setText("1");
        });
        GtcSetup.click(GTC.parameterFrame, "Run gtcS");
        // An unchanged ID shows the run used the folder the imports went to.
        assertEquals(id, GTC.parameterFrame.gtcRunTF.getText());
        String input = Files.readString(new File(GtcSetup.run(id), "gtc.input").toPath());
        // The input names bare file names, not the import paths.
        assertTrue(input.startsWith("&read1\neq_data_name='eq.dat',\nirun=0,\nmstep=10,\n"));
        assertTrue(input.contains("\nprofile_data_name='prof.dat',\n") && input.contains("\nEr_data_name='er.dat',\n"));
        MonitorFrame m = GtcSetup.monitor(id);
        Gui.waitFor(() -> GtcSetup.progress(m).equals("Time step 10 of 10 - Complete"), 25000);
        // Curve points arrive after the progress text, so the step curve is awaited before all
        // three are checked.
        Gui.waitFor(() -> GtcSetup.points(m, 2) == 10, 10000);
        for (int n = 0; n < 3; n++) assertEquals(10, GtcSetup.points(m, n));
        GtcSetup.waitForSnapshot(m);
    }
}
