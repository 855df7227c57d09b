/*
 * Shows an internal frame with three rows, each pairing an import button with a file-name text
 * field, stacked vertically under a titled border. Every button click goes to the object passed in
 * as obj, so obj must implement ActionListener. Otherwise the cast fails with ClassCastException
 * while the frame is being built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 *  Shape Data File Import Frame
 */
public class ShapeDataFrame extends JInternalFrame implements ActionListener
{

  Object parent;

  // Import file name fields

  JTextField profileTF = new JTextField("", 30);
  JTextField eqTF      = new JTextField("", 30);
  JTextField erTF      = new JTextField("", 30);


  public ShapeDataFrame(String title, Object obj)
  {
    // JInternalFrame flags in order: resizable, not closable, maximizable, iconifiable.
    super(title, true, false, true, true);
    parent = obj;

    setSize(500,400);

// BUTTON AND TEXTFIELDS

    JButton getProfileButton = new JButton("Import Profile");
    // All three buttons share this one listener, so the listener tells them apart by the event
    // source or the action command, which defaults to the button text.
    getProfileButton.addActionListener((ActionListener)parent);
    JPanel profilePanel = new JPanel();
    profilePanel.add(getProfileButton);
    profilePanel.add(profileTF);

    JButton getEqButton = new JButton("Import Eq");
    getEqButton.addActionListener((ActionListener)parent);
    JPanel eqPanel = new JPanel();
    eqPanel.add(getEqButton);
    eqPanel.add(eqTF);

    JButton getErButton = new JButton("Import Er");
    getErButton.addActionListener((ActionListener)parent);
    JPanel erPanel = new JPanel();
    erPanel.add(getErButton);
    erPanel.add(erTF);


    JPanel inputPanel = new JPanel();

    // BoxLayout is bound to inputPanel here and only takes effect once setLayout installs it
    // below.
    BoxLayout box = new BoxLayout(inputPanel, BoxLayout.Y_AXIS);

    inputPanel.setBorder(new TitledBorder("Import File"));

    inputPanel.setLayout(box);

    inputPanel.add(profilePanel);
    inputPanel.add(eqPanel);
    inputPanel.add(erPanel);


    getContentPane().add(inputPanel);

  }


  // Button actions are handled by the parent.

  public void actionPerformed(ActionEvent event)
  {


  }

}
