import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Every item routes to the one GTC listener, which tells items apart by their action command.
 */
public class GMenuBar extends JMenuBar {
	//  This menu bar appears on the main frame, above the desktopPane.

	public GMenuBar(GTC lgtc) {
		// Create the File, Window and Help menus
		JMenu file = new JMenu("File");
		JMenu window = new JMenu("Window");
		JMenu help = new JMenu("Help");

		add(file);
		add(window);
		add(help);

		// Exit menu item
		JMenuItem exit=new JMenuItem("Exit");
		// A JMenuItem's action command defaults to its label, so renaming a label here means
		// changing the matching string in GTC.actionPerformed.
		exit.addActionListener(lgtc);
		file.add(exit);

		// Window menu items
		JMenuItem parameters=new JMenuItem("Parameters");
		parameters.addActionListener(lgtc);
		JMenuItem shapeData=new JMenuItem("Shape Data");
		shapeData.addActionListener(lgtc);
		JMenuItem profiles=new JMenuItem("Profiles");
		profiles.addActionListener(lgtc);
		JMenuItem yourRuns=new JMenuItem("Run History");
		yourRuns.addActionListener(lgtc);
		JMenuItem proxy=new JMenuItem("Credential");
		proxy.addActionListener(lgtc);
		JMenuItem graphEditor =new JMenuItem("Graph Editor");
		graphEditor.addActionListener(lgtc);

		// Menu order comes from these add calls, not from creation order.
		window.add(parameters);
		window.add(profiles);
		window.add(shapeData);
		window.add(yourRuns);
		window.add(proxy);
		window.add(graphEditor);


		JMenuItem about=new JMenuItem("About");
		about.addActionListener(lgtc);
		help.add(about);
	}
}
