package sv.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * The "<----|---->" bar button: a click left of its centre shrinks the selected frame's graphs,
 * right of it enlarges them, more strongly the further out.
 */
public class NButton extends JButton {

	private static final long serialVersionUID = -1427553906360917437L;
	private JFrameManager frameManager;
	private int pressX;

	public NButton(String text) {
		super(text);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressX = e.getX();
			}
		});
		addActionListener(e -> resize());
	}

	public void setFrameManager(JFrameManager fm) {
		frameManager = fm;
	}

	private void resize() {
		GraphFrame f = frameManager.getSelected();
		if (f == null || f.scopePanel == null) return;
		double half = getWidth() / 2.0;
		f.scopePanel.sizeGraphs((pressX - half) / half);
		f.scopePanel.revalidate();
		f.repaint();
	}
}
