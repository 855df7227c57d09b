/*
 * Shows a user's GTC runs in a read-only table of 20 rows and four columns, and acts on the chosen
 * run through a row of buttons. Choosing a row records its run ID, which Load and Delete use after
 * checking authentication and credential through the GTC object. Update refills the table from the
 * credential servlet's run history, and submitRun writes a newly submitted run; they share the row
 * counter that marks the next table row to fill. Monitor opens a MonitorFrame on the selected
 * run's log file and starts it.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;

public class HistoryFrame extends JInternalFrame implements ActionListener, ListSelectionListener
{
  /**
   * Owning application object: it supplies the authentication checks, servlet addresses, user
   * name, desktop pane and editors handed to each MonitorFrame.
   */
  GTC gtc;

  private JTable               historyT;
  private ListSelectionModel   historySM;
  private HistoryTableModel    htm;

  /**
   * Last row set by the selection listener or by Delete. Monitor reads the run ID and status
   * straight from this row, and it starts at 0, the first row.
   */
  private  int                 selectedRow;
  /**
   * Run ID of the selected row, and empty until a row is chosen. Choosing a still-empty row sets
   * it to null, since unfilled cells hold null, and Load and Delete do nothing while it is empty
   * or null.
   */
  private  String              runID = new String("");
  public JButton               updateB;

  public String       pshrDirS;
  public String       solutionFile;

  /**
   * Index of the next table row to fill. Update resets it and counts up once per record, submitRun
   * writes there and advances it, and Delete steps it back after removing a row.
   */
  private int                  row   = 0;

/* Constructor */

  public HistoryFrame(GTC gtc)
  {
    super("Run History", false, false, false, true);
    this.gtc = gtc;

    setSize(600,300);

    /*  Create table model */

    int nColumns   = 4;
    // The rows start with null cells; Update and submitRun overwrite them in place instead of
    // adding rows.
    int nRows      = 20;

    Object[][] data =  new Object[nRows][nColumns];

    String[] columnNames = new String [nColumns];

    columnNames[0] = new String(" Run ID");
    columnNames[1] = new String("Start Time & Date");
    columnNames[2] = new String("Size");
    columnNames[3] = new String("Status");

    htm = new HistoryTableModel(data, columnNames);


    historyT = new JTable(htm);

    historyT.setPreferredScrollableViewportSize(new Dimension(500, 200));

    historyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // With auto-resize off, the preferred widths below are kept, and the scroll pane scrolls
    // sideways instead of squeezing the columns.
    historyT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    historyT.setShowGrid(true);
    historyT.setShowHorizontalLines(true);
    historyT.setShowVerticalLines(true);

    historySM = historyT.getSelectionModel();
    historySM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    historySM.addListSelectionListener(this);

 historyT.getColumnModel().getColumn(1). setPreferredWidth(150);
  historyT.getColumnModel().getColumn(2). setPreferredWidth(145);
  historyT.getColumnModel().getColumn(3). setPreferredWidth(200);

    JScrollPane historyS = new JScrollPane(historyT);

    /* Create the horizontal button panel */

    updateB           = new JButton("Update");
    updateB.setActionCommand("Update");
    updateB.addActionListener(this);

    JButton loadB     = new JButton("Load");
    loadB.setActionCommand("Load");
    loadB.addActionListener(this);

    JButton monitorB  = new JButton("Monitor");
    monitorB.setActionCommand("Monitor");
    monitorB.addActionListener(this);

    JButton deleteB  = new JButton("Delete");
    deleteB.setActionCommand("Delete");
    deleteB.addActionListener(this);

    JButton archiveB  = new JButton("Archive");
    archiveB.setActionCommand("Archive");
    archiveB.addActionListener(this);

    JButton restoreB  = new JButton("Restore");
    restoreB.setActionCommand("Restore");
    restoreB.addActionListener(this);

    archiveB.setEnabled(false);

    restoreB.setEnabled(false);

    JPanel buttonP  = new JPanel();
    buttonP.setLayout(new BoxLayout(buttonP, BoxLayout.X_AXIS));

    buttonP.add(updateB);
    buttonP.add(new JLabel("           "));
    buttonP.add(loadB);
    buttonP.add(new JLabel("    "));
    buttonP.add(monitorB);
    buttonP.add(new JLabel("    "));
    buttonP.add(deleteB);
    buttonP.add(new JLabel("    "));
    buttonP.add(archiveB);
    buttonP.add(new JLabel("    "));
    buttonP.add(restoreB);


    /* Create the history panel holding the table and buttons */

    JPanel historyP = new JPanel();
    historyP.setLayout (new BoxLayout (historyP, BoxLayout.Y_AXIS));
    historyP.add(historyS);
    historyP.add(buttonP);

    getContentPane().add(historyP);

  }  /* end constructor */

/* Table list selected event */

  public void valueChanged(ListSelectionEvent e)
  {

    // Runs on every selection change, including while a selection is still being adjusted. A
    // cleared selection gives -1 and leaves the previous runID in place.
    selectedRow = historyT.getSelectedRow();             // Get the selected row
    if(selectedRow >= 0)  runID = (String) htm.getValueAt(selectedRow, 0);
  }
 

  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("Delete"))    //  Delete a run
      {
	if (runID == null  ||  runID.equals(""))  return;   // no run to delete

	if (gtc.checkAuthentication() != true  ||
	    gtc.checkCredential() != true)          // user not authenticated
	  return;
      
	// The row is read again here, not taken from the listener, and the run ID is refreshed from it
	// before the user is asked to confirm.
	selectedRow = historyT.getSelectedRow();             // Get the selected row

	if (selectedRow < 0)  return;                        // no row is selected

	runID = (String) htm.getValueAt(selectedRow, 0);     // get the highlighted run ID

	int answer = JOptionPane.showConfirmDialog(this,
				     "Delete run: " + runID + " ?",
				     "Delete Run",
				     JOptionPane.YES_NO_OPTION);

	// No, or closing the dialog, aborts.
	if (answer != JOptionPane.YES_OPTION)   return;

	if (selectedRow >= 0  &&  runID != null)  // a run is selected
	  {      
	    /* Remove run from history */

	    CPPGRequest gtcServletRequest = new CPPGRequest(gtc.credentialServlet);

	    gtcServletRequest.deleteRun(runID, gtc.username, "gtc");

	    // The index is copied before selectedRow is reset to 0. removeRow deletes the model row
	    // itself, so the table ends up one row shorter than before.
	    int selectedRowCopy = selectedRow;
	    selectedRow = 0;

	    htm.removeRow(selectedRowCopy);   // remove row from history
	    row--;
	    repaint();
                    
	  }
      }

    /*  Load the selected run */

   else if (e.getActionCommand().equals("Load"))
   {
	if (runID == null  ||  runID.equals(""))  return;   // no run to load

	if (gtc.checkAuthentication() != true  ||
	    gtc.checkCredential() != true)          // user not authenticated
	  return;

	new GTCLoad(gtc, runID);
   }
/* Monitor history run */

   else if(e.getActionCommand().equals("Monitor"))
   { 
     // This local runID hides the field. Both the ID and status cells of the row in selectedRow
     // must be filled, so an empty row, whose cells are null, is ignored.
     String runID = (String) htm.getValueAt(selectedRow, 0);           // get the run ID
     String runStatusS = (String) htm.getValueAt(selectedRow, 3);    // run status

     if (runID == null  ||  runID.equals("")  ||  runStatusS == null)  return;    // check that a line of history is selected
     
     /* Create monitor frame for following the run */

     String filename = new String("/p/fgweb/gtc/" + gtc.credentialFrame.getPshrdir() + "/" + runID + "/" +runID + ".log");

     MonitorFrame monitorFrame = new MonitorFrame(filename, gtc.credentialServlet, gtc.gtcServlet,
						  runID, gtc.getUsername(), gtc,
                                                  gtc.graphEditor, runStatusS, gtc.frameManager);
     // Resume is set on the frame's TextMonitor, which its constructor has already built, before
     // start is called.
     monitorFrame.setResume(true);
     gtc.desktopPane.add(monitorFrame);
     monitorFrame.setLocation(500, 300);
     monitorFrame.show();

     monitorFrame.start();

   }

/* Update history table */

  else if(e.getActionCommand().equals("Update"))
    {
      if (gtc.checkAuthentication() != true  ||
	  gtc.checkCredential() != true)               // user not authenticated
	{
	  return;
	}

      CPPGRequest gtcServletRequest = new CPPGRequest(gtc.credentialServlet);

      // textV holds four strings per run, in order: a path ending in the run ID, the start time,
      // the size and the status.
      DataExchange updateInfo = gtcServletRequest.updateGTCRunHistory(gtc.username);

      // Refilling starts at the top row; rows past the last returned run keep whatever they held
      // before.
      row = 0;
      for(int i = 0; i < updateInfo.textV.size(); i++)
	{
	  String id = (String) updateInfo.textV.elementAt(i);
	  // Example: a/b/run7 becomes run7. With no slash, lastIndexOf gives -1 and the whole string
	  // is kept.
	  id = id.substring(id.lastIndexOf("/") + 1);   // remove directory prefix
	  
	  htm.setValueAt(id, row, 0);
	  i++;
	  // i now points at the time entry, so time, size and status need indices i to i+2, which
	  // means a size of at least i+3. With 8 entries, both runs pass. With 6, the second run's ID
	  // is written from index 4, then 6 < 8 returns and its other cells keep their old values.
	  if (updateInfo.textV.size() < i + 3)  return;
	  
	  // Double dashes in the time text become two spaces, so a--b shows as "a  b".
	  String time = ((String) updateInfo.textV.elementAt(i)).replaceAll("--", "  ");
	  
	  htm.setValueAt(time, row, 1);
	  i++;
	  String progress = (String) updateInfo.textV.elementAt(i);
	  
	  htm.setValueAt(progress, row, 2);
	  i++;
	  String status = (String) updateInfo.textV.elementAt(i);
	  
	  htm.setValueAt( status, row, 3);
	  
	  row++;
	}
    }
  }

 public void submitRun(String runID)
  {
    // Only the ID, time and status are written; the Size cell keeps its previous content.
    htm.setValueAt(runID, row, 0);

    Date date = new Date();

    // h is the 1 to 12 clock hour with no AM/PM marker, and single-letter fields are not
    // zero-padded, so single-digit values show as one digit.
    String dateString =
      new SimpleDateFormat("h:m:s M/d/y").format(date);

    htm.setValueAt(dateString, row, 1);
    htm.setValueAt("Submitted", row, 3);

    row++;
  }

 
class HistoryTableModel extends DefaultTableModel
{
  public HistoryTableModel(Object[][] data, Object[] columnNames)
    {
      super(data, columnNames);
    }
  /**
   * Blocks editing only in the table's user interface; setValueAt and removeRow called from this
   * frame still change the model.
   */
  public boolean isCellEditable(int row, int column)
    {
      return false;
    }
}
}
