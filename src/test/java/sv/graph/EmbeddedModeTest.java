/*
 * Drives ElVis as a host program would, through invoke with a "GraphMonitor" command and an
 * "ImagePlayer" command, with StandInServer used as the HTTP proxy. For each command it checks the
 * window that loads and the main frame's title.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;

import standin.StandInServer;

/** J12 embedded mode: the calls a host program makes, invoke("GraphMonitor file") and invoke("ImagePlayer url"). */
public class EmbeddedModeTest {

    @Test
    public void graphMonitorAndImagePlayer() throws Exception {
        StandInServer s = StandInServer.start(0, new File("stubs/data"));
        Gui.tempHome();
        int port = Gui.freePort();
        // A free port is set as elvis.port so that it can later be checked that nothing listens on
        // it.
        System.setProperty("elvis.port", "" + port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.getPort());
        File cdf = File.createTempFile("embedded", ".cdf");
        LoadFileTest.window("embedded", 2).writeNetCDF(cdf.getPath());

        new ElVis().invoke("GraphMonitor " + cdf);
        Gui.waitFor(() -> ElVis.frameManager.getFrames().lastElement().graphWindow.name.equals("embedded"), 10000);
        assertEquals("GraphMonitor " + cdf, ElVis.Elvis.mainFrame.getTitle());
        // Binding throws if a server holds the port, so a successful bind and close proves no
        // GraphWindowServer was started.
        new ServerSocket(port).close();                  // no GraphWindowServer took the port

        String list = "http://127.0.0.1:" + s.getPort() + "/www.lab.example/elvis/data/movie.lst";
        new ElVis().invoke("ImagePlayer " + list);
        Fxm m = (Fxm) Gui.waitFor(() -> ElVis.frameManager.getFrames().lastElement().graphWindow.getGraph(0, 0), 10000);
        // The movie list served by StandInServer gives two image URLs.
        assertEquals(2, m.URLV.size());
        assertEquals("ImagePlayer " + list, ElVis.Elvis.mainFrame.getTitle());
    }
}
