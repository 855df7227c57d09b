package sv.graph;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.text.Document;

/**
 * Web page viewer whose navigation ElVis decides: the URL field, the Reload button and the page's
 * links all report to ElVis, which loads data files and shows other pages here with setPage.
 */
public class URLBrowser extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    /** ElVis disposes the browser once a file from it is loaded, unless this is cleared. */
    public boolean disposeAfterLoading = true;
    private JTextField urlTF = new JTextField();
    private JButton reloadB = new JButton("Reload");
    private JEditorPane pane = new JEditorPane();

    public URLBrowser(String url, ElVis elvis) {
        super("URL Browser", true, true, true, true);
        // A private command, so ElVis reaches its source test instead of matching the typed text.
        urlTF.setActionCommand("URLBrowser.go");
        reloadB.setActionCommand("URLBrowser.go");
        urlTF.addActionListener(elvis);
        reloadB.addActionListener(elvis);
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(urlTF);
        bar.add(reloadB);
        pane.setEditable(false);
        pane.addHyperlinkListener(elvis);
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        setSize(700, 500);
        setPage(url);
    }

    public JTextField getTF() {
        return urlTF;
    }

    public JButton getReloadB() {
        return reloadB;
    }

    /** The URL typed in the field. */
    public String getURL() {
        return urlTF.getText().trim();
    }

    /** Shows url in the field and its page in the pane; a page not reached shows the error. */
    public void setPage(String url) {
        urlTF.setText(url);
        try {
            // Forget the current page so the same URL is read again (Reload).
            pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
            pane.setPage(url);
        } catch (Exception e) {
            pane.setContentType("text/html");
            pane.setText("<html><body><p>Could not load " + url + "</p><p>" + e + "</p></body></html>");
        }
    }
}
