package sv.graph;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeListener;

/**
 * Animation controls of a frame's menu bar: seven buttons whose action commands the frame handles
 * (startB, playBackB, stepBackB, stopB, stepForwardB, playForwardB, endB) and the index slider.
 */
public class VCRPanel extends JPanel {

	private static final long serialVersionUID = 6083195027410568341L;
	/** Index slider; the frame sets its range and maps value/maximum to the graphs. */
	public JSlider slider = new JSlider(0, 100, 100);
	private JToggleButton playBackB, playForwardB;

	public VCRPanel(ActionListener al, ChangeListener cl, KeyListener kl) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		String[][] buttons = {{"|<", "startB", "Go to start"}, {"<", "playBackB", "Play backward"},
				{"<|", "stepBackB", "Step backward"}, {"[]", "stopB", "Stop"}, {"|>", "stepForwardB", "Step forward"},
				{">", "playForwardB", "Play forward"}, {">|", "endB", "Go to end"}};
		for (String[] b : buttons) {
			AbstractButton button = b[1].startsWith("play") ? new JToggleButton(b[0]) : new JButton(b[0]);
			button.setActionCommand(b[1]);
			button.setToolTipText(b[2]);
			button.setMargin(new Insets(1, 4, 1, 4));
			button.addActionListener(al);
			button.addKeyListener(kl);
			add(button);
			if (b[1].equals("playBackB")) playBackB = (JToggleButton) button;
			if (b[1].equals("playForwardB")) playForwardB = (JToggleButton) button;
		}
		slider.addChangeListener(cl);
		add(slider);
	}

	/** Shows the playing direction as a pressed play button; stop, start and end release both. */
	public void vcrButtonAction(ActionEvent e) {
		String c = e.getActionCommand();
		if (c.equals("playBackB") || c.equals("playForwardB")) {
			playBackB.setSelected(c.equals("playBackB"));
			playForwardB.setSelected(c.equals("playForwardB"));
		}
		else if (c.equals("stopB") || c.equals("startB") || c.equals("endB")) {
			playBackB.setSelected(false);
			playForwardB.setSelected(false);
		}
	}
}
