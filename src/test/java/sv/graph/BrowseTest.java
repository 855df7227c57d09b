package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * J14 Browse URL, J15 NSTX Web Tools and J61's update check without a version page, their hosts
 * answered by the stand-in as proxy.
 */
public class BrowseTest {
    /** Dialogs shown while ElVis started. */
    static List<String> dialogs = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        StandInServer s = StandInServer.start(0, new File("stubs/data"));
        Thread t = Gui.whenDialog(d -> {
            dialogs.add(d.getTitle());
            d.dispose();
        });
        Gui.startElVis("http.proxyHost=127.0.0.1", "http.proxyPort=" + s.getPort());
        t.interrupt();                                   // a dialog of the start would have held it
    }

    /** J61: the download host has no latestversion.txt, so the start goes on and asks nothing. */
    @Test
    public void updateCheckWithoutVersionPage() {
        assertEquals(List.of(), dialogs);
    }

    /** The frame's page pane once its text holds what. */
    static JEditorPane page(Container frame, String what) throws Exception {
        JEditorPane p = (JEditorPane) Gui.find(frame, c -> c instanceof JEditorPane);
        Gui.waitFor(() -> p.getText().contains(what), 10000);
        return p;
    }

    /** Clicks the link href of the pane's page. */
    static void link(JEditorPane p, String href) throws Exception {
        URL u = new URL(p.getPage(), href);
        Gui.onEDT(() -> p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, u)));
    }

    /** J14: a typed folder URL shows its listing; its .eml link loads as a frame and closes the browser. */
    @Test
    public void browseFolderAndLoadLinkedFile() throws Exception {
        Gui.menu("File", "Browse URL");
        URLBrowser b = ElVis.urlBrowser;
        Gui.onEDT(() -> {
            b.getTF().setText("http://www.lab.example/elvis/data/");
            b.getTF().postActionEvent();
        });
        JEditorPane p = page(b, "cosine.eml");
        int frames = ElVis.desktopPane.getAllFrames().length;
        link(p, "cosine.eml");
        assertTrue(b.isClosed());
        assertEquals(frames, ElVis.desktopPane.getAllFrames().length); // one frame more, the browser gone
        assertTrue(ElVis.frameManager.getSelected().getTitle().contains("cosine"));
    }

    /** J14 (slip 9): an .html link opens in the browser instead of failing. */
    @Test
    public void htmlLinkOpensInBrowser() throws Exception {
        Gui.menu("File", "Browse URL");
        URLBrowser b = ElVis.urlBrowser;
        link(page(b, "<html"), "http://gtc.example/parameters.html");
        page(b, "Time_Steps");
        assertEquals("http://gtc.example/parameters.html", b.getURL());
        assertFalse(b.isClosed());
    }

    /** J15: the tools page shows and its links are followed inside the frame. */
    @Test
    public void nstxWebTools() throws Exception {
        Gui.menu("Desktop", "NSTX Web Tools");
        assertTrue(ElVis.NSTXframe.isShowing());
        link(page(ElVis.NSTXframe, "EzAtzPlot"), "ezatzplot_120001.txt");
        page(ElVis.NSTXframe, "Shot 120001");
    }
}
