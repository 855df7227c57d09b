package sv.graph;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * "Working..." box shown over a GraphFrame while its NetCDF panel reads and plots. It may be
 * shown, hidden and given text from any thread.
 */
public class ProgressFrame extends JInternalFrame {

	private static final long serialVersionUID = -2917360085722431964L;
	private GraphFrame gframe;
	private JProgressBar bar = new JProgressBar();

	public ProgressFrame(GraphFrame gframe) {
		super("Working...");
		this.gframe = gframe;
		bar.setIndeterminate(true);
		bar.setStringPainted(true);
		bar.setString("");
		getContentPane().add(bar);
		setSize(300, 70);
	}

	/** Shown centred over the frame, on its desktop; nothing when the frame has no desktop. */
	public void setVisible(final boolean b) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setVisible(b));
			return;
		}
		JDesktopPane d = gframe == null ? null : gframe.getDesktopPane();
		if (b && d == null) return;
		if (b) {
			if (getParent() != d) d.add(this, JLayeredPane.POPUP_LAYER);
			setLocation(gframe.getX() + (gframe.getWidth() - getWidth()) / 2, gframe.getY() + (gframe.getHeight() - getHeight()) / 2);
		}
		super.setVisible(b);
		if (b) moveToFront();
	}

	public void setText(final String s) {
		if (SwingUtilities.isEventDispatchThread()) bar.setString(s);
		else SwingUtilities.invokeLater(() -> bar.setString(s));
	}
}
