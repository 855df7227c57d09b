package sv.graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

import sv.service.BalloonFrame;

/** J52: Desktop > balloon... runs the balloon service; its result opens as a NetCDF plot. */
public class BalloonTest {

    @Test
    public void runLoadsTheResult() throws Exception {
        ConsoleTest.start();
        Gui.menu("Desktop", "balloon...");
        BalloonFrame b = (BalloonFrame) Gui.waitFor(() -> Arrays.stream(ElVis.desktopPane.getAllFrames())
                .filter(x -> x instanceof BalloonFrame).findFirst().orElse(null), 5000);
        List<JTextField> tf = new ArrayList<>();
        Gui.find(b, c -> c instanceof JTextField && !tf.add((JTextField) c));
        Gui.onEDT(() -> {
            tf.get(0).setText("120001");
            tf.get(1).setText("0.5");
        });
        ConsoleTest.click(b, "Run");
        GraphFrame f = Gui.waitFor(() -> ElVis.frameManager.getFrames().stream()
                .filter(x -> x.graphWindow.name.equals("balloon 120001 t=0.5")).findFirst().orElse(null), 10000);
        Data1D q = f.graphWindow.getGraph(0, 0).dataset.get(0);
        assertEquals(21, q.nPoints);
        assertEquals(3.75f, q.fx[20], 1e-5f);         // efit01 q95 at 0.5 s
        assertEquals(0.88f, f.graphWindow.getGraph(0, 0).dataset.get(2).fx[20], 1e-5f);
    }
}
