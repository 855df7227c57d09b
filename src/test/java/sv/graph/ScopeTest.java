package sv.graph;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JInternalFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** J14: .scope links in the URL browser. */
public class ScopeTest {

    @BeforeClass
    public static void start() throws Exception {
        ConsoleTest.start();
        StandInServer.registerWeb("scope.test/", (req, out) -> out.writeBytes("Scope.title: bad\n"
                + "Scope.global_1_1.experiment: nstx\nScope.global_1_1.shot: 120001\nScope.plot_1_1.y: \\bogus\n"));
    }

    /** Opens File > Browse URL and goes to url through its field and Reload; returns the browser. */
    static URLBrowser browse(String url) throws Exception {
        Gui.menu("File", "Browse URL");
        URLBrowser b = (URLBrowser) Gui.waitFor(() -> Arrays.stream(ElVis.desktopPane.getAllFrames())
                .filter(x -> x instanceof URLBrowser && x.isVisible()).findFirst().orElse(null), 5000);
        Gui.onEDT(() -> {
            b.getTF().setText(url);
            b.getReloadB().doClick(0);
        });
        return b;
    }

    static GraphFrame frame(String name) throws Exception {
        return Gui.waitFor(() -> ElVis.frameManager.getFrames().stream()
                .filter(x -> name.equals(x.graphWindow.name)).findFirst().orElse(null), 10000);
    }

    /** A .scope link opens a scope window whose graphs hold the signals the MDS call returned. */
    @Test
    public void scopeLink() throws Exception {
        browse(ConsoleTest.web + "www.lab.example/elvis/scope/nstx_120001.scope");
        GraphFrame f = frame("NSTX shot 120001");
        Data1D ip = f.graphWindow.getGraph(0, 0).dataset.get(0), ne = f.graphWindow.getGraph(1, 0).dataset.get(0);
        assertEquals(21, ip.nPoints);
        assertEquals(0.5f, ip.x[10], 0f);
        assertEquals(0.9f, ip.fx[10], 0f);
        assertEquals(3.5f, ne.fx[10], 0f);
    }

    /** A panel whose signal the MDS server lacks stays empty with the error in its title. */
    @Test
    public void missingSignal() throws Exception {
        browse(ConsoleTest.web + "scope.test/bad.scope");
        Fx g = frame("bad").graphWindow.getGraph(0, 0);
        assertTrue(g.dataset.isEmpty());
        assertEquals("\\bogus: no signal \\bogus in nstx shot 120001", g.titleLabel.text);
    }

    /** The Scope... command shows the scope editor on the desktop, also after it was closed. */
    @Test
    public void scopeCommand() throws Exception {
        for (int i = 0; i < 2; i++) {
            Gui.onEDT(() -> ElVis.Elvis.actionPerformed(new ActionEvent(ElVis.Elvis, 0, "Scope...")));
            JInternalFrame s = Gui.waitFor(() -> Arrays.stream(ElVis.desktopPane.getAllFrames())
                    .filter(x -> x instanceof ScopeEditor && x.isShowing()).findFirst().orElse(null), 5000);
            Gui.onEDT(s::doDefaultCloseAction);
        }
    }
}
