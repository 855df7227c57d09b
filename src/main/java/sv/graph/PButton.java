package sv.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * The "QuickLook" bar button: while it is held down, the selected graph of the selected frame is
 * shown over the whole desktop. The static helpers also serve the middle button in a GraphPanel.
 */
public class PButton extends JButton {

	private static final long serialVersionUID = 3309521874164527762L;
	private JFrameManager frameManager;
	private static JInternalFrame look;
	private static GraphPanel source;

	public PButton(String text) {
		super(text);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				GraphFrame f = frameManager.getSelected();
				if (f != null && f.scopePanel != null) startQuickLook(f.scopePanel.getFirstSelected(), frameManager.getDesktop());
			}

			public void mouseReleased(MouseEvent e) {
				endQuickLook();
			}
		});
	}

	public void setFrameManager(JFrameManager fm) {
		frameManager = fm;
	}

	/** Shows src's graph in a desktop-sized frame until endQuickLook. */
	public static void startQuickLook(GraphPanel src, JDesktopPane desktop) {
		if (look != null || src == null || src.graph == null || desktop == null || src.isNetCDF || src.graph instanceof DataTable) return;
		source = src;
		GraphPanel p = new GraphPanel(desktop.getWidth(), desktop.getHeight());
		p.graph = src.graph;
		src.graph.setGraphPanel(p);
		look = new JInternalFrame(src.graph.getTitle());
		look.getContentPane().add(p);
		look.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
		desktop.add(look, JLayeredPane.POPUP_LAYER);
		look.setVisible(true);
	}

	/** Closes the quick look and gives the graph back to its own panel. */
	public static void endQuickLook() {
		if (look == null) return;
		look.dispose();
		source.graph.setGraphPanel(source);
		source.repaint();
		look = null;
		source = null;
	}
}
