import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar for the main menu of ReadGTC.
 */
public class RMenuBar extends JMenuBar {


    //Where the GUI is created:
    public RMenuBar(GTCreader readGTC) {

        //Build the File menu
        JMenu fileMenu = new JMenu("File");

        //Build the Windows menu
        JMenu windowMenu = new JMenu("Window");

        //Build the Help menu
        JMenu helpMenu = new JMenu("Help");

        add(fileMenu);
        add(windowMenu);
        add(helpMenu);

        //Create menu items and add to menu
        JMenuItem fileExitM = new JMenuItem("Exit");
        //Add menu items
        fileMenu.add(new JMenuItem("Read"));
        fileMenu.add(fileExitM);

        //Add menu items
        helpMenu.add(new JMenuItem("About"));

    }
}
