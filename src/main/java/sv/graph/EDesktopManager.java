package sv.graph;

import javax.swing.DefaultDesktopManager;
import javax.swing.JInternalFrame;

/**
 * ElVis's desktop manager: tells the frame manager which frame became active and which closed,
 * so "the selected frame" follows the user.
 */
public class EDesktopManager extends DefaultDesktopManager {

	private static final long serialVersionUID = 1528894230719873506L;
	private JFrameManager frameManager;

	public void setFrameManager(JFrameManager fm) {
		frameManager = fm;
	}

	public void activateFrame(JInternalFrame f) {
		super.activateFrame(f);
		frameManager.frameActivated(f);
	}

	public void closeFrame(JInternalFrame f) {
		super.closeFrame(f);
		frameManager.frameClosed(f);
	}
}
