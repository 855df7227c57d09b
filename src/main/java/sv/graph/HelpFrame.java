/*
 * Shows a bundled help page in a resizable, closable internal frame; the page loads at
 * construction, an activated link reloads the same pane, and a failed load leaves an error message
 * in the pane instead.
 */
package sv.graph;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/** Shows the help page shipped with ElVis (resource sv/graph/help.html); links open in place. */
public class HelpFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    private JEditorPane pane = new JEditorPane();

    public HelpFrame() {
        super("ElVis Help", true, true, true, true);
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            // Only ACTIVATED (clicked) links navigate; hover enter/exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) load(e.getURL());
        });
        getContentPane().add(new JScrollPane(pane));
        setSize(600, 500);
        // A missing resource yields a null URL, which setPage rejects, so the error text appears.
        load(HelpFrame.class.getResource("help.html"));
    }

    private void load(java.net.URL url) {
        try {
            pane.setPage(url);
        } catch (Exception e) {
            pane.setText("Help page not available: " + e);
        }
    }
}
