package sv.graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import sv.service.BalloonFrame;

/** J52: Desktop > balloon... runs the balloon service; its result opens as a NetCDF plot. */
public class BalloonTest {

    /**
     * A run opens its result and names the run in the status line; a run the server refuses (an
     * unknown shot) shows the failure there and opens nothing.
     */
    @Test
    public void runLoadsTheResultOrShowsTheFailure() throws Exception {
        ConsoleTest.start();
        Gui.menu("Desktop", "balloon...");
        BalloonFrame b = (BalloonFrame) Gui.waitFor(() -> Arrays.stream(ElVis.desktopPane.getAllFrames())
                .filter(x -> x instanceof BalloonFrame).findFirst().orElse(null), 5000);
        List<JTextField> tf = new ArrayList<>();
        Gui.find(b, c -> c instanceof JTextField && !tf.add((JTextField) c));
        JLabel status = (JLabel) Gui.find(b, c -> c instanceof JLabel && " ".equals(((JLabel) c).getText()));
        Gui.onEDT(() -> {
            tf.get(0).setText("120001");
            tf.get(1).setText("0.5");
        });
        ConsoleTest.click(b, "Run");
        GraphFrame f = Gui.waitFor(() -> ElVis.frameManager.getFrames().stream()
                .filter(x -> x.graphWindow.name.equals("balloon 120001 t=0.5")).findFirst().orElse(null), 10000);
        assertTrue(status.getText(), status.getText().matches("Done: \\w+"));
        assertEquals(3, f.graphWindow.getGraph(0, 0).dataset.size());

        int frames = ElVis.frameManager.getFrames().size();
        Gui.onEDT(() -> tf.get(0).setText("999999"));
        ConsoleTest.click(b, "Run");
        Gui.waitFor(() -> status.getText().endsWith(" failed."), 10000);
        Gui.sync();
        assertEquals(frames, ElVis.frameManager.getFrames().size());
    }
}
