package sv.graph;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/** A plain HTML viewer of the NSTX Web Tools page that follows the page's links itself. */
public class NSTXFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    private JEditorPane pane = new JEditorPane();

    /** Shows itself; ElVis only sizes, adds and raises it. */
    public NSTXFrame(URL page, String title, boolean resizable, boolean closable,
                     boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) load(e.getURL());
        });
        getContentPane().add(new JScrollPane(pane));
        load(page);
        setVisible(true);
    }

    private void load(URL url) {
        try {
            pane.setPage(url);
        } catch (Exception e) {
            pane.setContentType("text/html");
            pane.setText("<html><body><p>Could not load " + url + "</p><p>" + e + "</p></body></html>");
        }
    }
}
