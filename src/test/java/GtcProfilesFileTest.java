import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.GraphPanel;
import sv.graph.GraphWindow;
import sv.graph.GraphWindowServer;
import sv.graph.Gui;
import sv.graph.NetCDFProc;

/** GTC's Profiles popup: Print (G18) and Save (G19). */
public class GtcProfilesFileTest {
    static File dir;

    @BeforeClass
    public static void startGTC() throws Exception {
        GtcSetup.startGTC(new File("stubs/data"), null);
        dir = Files.createTempDirectory("prof").toFile();
    }

    static GraphPanel profile() {
        return GTC.profileFrame.gf.scopePanel.getGraphPanel(0, 0);
    }

    /** G18: popup Print on a selected profile graph writes it as PostScript and as PDF. */
    @Test
    public void printProfile() throws Exception {
        Gui.popup(profile(), "Select All");
        for (String name : new String[] {"prof.ps", "prof.pdf"}) {
            Gui.chooseFile(new File(dir, name), null);
            try {
                Gui.popup(profile(), "Print");
            } catch (InvocationTargetException e) {
                // GTC keeps no preferences folder: remembering the print folder fails after printing
            }
            String base = name.replace(".", "_0_0.");            // a 2x1 grid prints each selected graph
            byte[] head = Files.readAllBytes(new File(dir, base).toPath());
            assertTrue(base, new String(head, 0, 4).matches("%!PS|%PDF"));
        }
    }

    /** G19: popup Save writes the .gw record and its .cdf copy, both readable by ElVis's loaders. */
    @Test
    public void saveProfiles() throws Exception {
        File gw = new File(dir, "prof.gw");
        Gui.chooseFile(gw, null);
        Gui.popup(profile(), "Save");
        try (DataInputStream in = new DataInputStream(new FileInputStream(gw))) {
            GraphWindow w = GraphWindowServer.readRecord(in);
            assertEquals(2, w.graphV.size());
        }
        GraphWindow w = new NetCDFProc(gw + ".cdf").getGraphWindowVector().get(0);
        assertEquals(GTC.profileFrame.gf.graphWindow.getGraph(1, 0).dataset.get(0).nPoints, w.getGraph(1, 0).dataset.get(0).nPoints);
    }
}
