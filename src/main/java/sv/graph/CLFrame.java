/*
 * Wraps a CLPanel in a resizable, closable internal frame that runs an rplot or transp script.
 */
package sv.graph;

import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class CLFrame extends JInternalFrame
{
    private static final long serialVersionUID = -2823855104823191515L;
    public CLPanel clPanel = null;
    public CLFrame(String programName,
            String servlet, String scriptName, String date, JFrameManager frameManager)
    {
        // The four flags make the frame resizable, closable, maximizable and iconifiable; the
        // title is set once the program is known.
        super("", true, true, true, true);
        // Builds the command "program;date;script", e.g. "rplot;D;S", and passes null as the
        // GraphFrame parent; only the rplot and transp names build a panel.
        if (programName.equals("rplot")) {
            String cmd = "rplot;"+ date + ";" + scriptName;
            System.out.println(cmd);
            clPanel = new CLPanel(cmd, servlet, frameManager, null);
            setTitle(programName);
        } else if (programName.equals("transp")){
            String cmd = "transp;"+ date + ";" + scriptName;
            System.out.println(cmd);
            clPanel = new CLPanel(cmd, servlet, frameManager, null);
            setTitle(programName);
        }
        JPanel mainP = new JPanel();
        mainP.setLayout(new BoxLayout(mainP, BoxLayout.Y_AXIS));
        mainP.add(clPanel);

        this.setSize(500, 500);
        this.getContentPane().add(mainP);
    }
}
