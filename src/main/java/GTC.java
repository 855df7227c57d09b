import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import sv.cppgservlet.CPPGRequest;
import sv.cppgservlet.CredentialEvent;
import sv.cppgservlet.CredentialEventListener;
import sv.cppgservlet.CredentialFrame;
import sv.graph.JFrameManager;

/**
	GTC Portal.
*/

public class GTC extends JApplet
	implements ActionListener,CredentialEventListener {

	public static JFrame mainFrame;

	public JDesktopPane desktopPane;

	/**
	 * Shared instance: init() puts the desktop pane on this object, so internal frames always live
	 * on gtc.desktopPane even when init runs on another instance.
	 */
	public static GTC gtc = new GTC();
	public static boolean application = false;
	public static boolean credential = false;
	public static boolean authenticated = false;

	public static String username = null;
	public static String passphrase = null;

	public static ParameterFrame parameterFrame = null;
	public static ShapeDataFrame shapeDataFrame = null;
	public static sv.graph.GraphEditor graphEditor;
	public static HistoryFrame historyFrame = null;
	public static ProfileFrame profileFrame = null;
	public static CredentialFrame credentialFrame =null;
	/**
	 * Instance fields, unlike gtcServlet, which is static and can be overridden by a system
	 * property.
	 */
	public  String credentialServlet =
			"http://portal.example:8084/elvis/servlets/servlet/FwrUtil";
	public  String credentialServer = "cert.grid.example";

	public static String gtcServlet =
			"http://portal.example:8084/elvis/servlets/servlet/GTCUtil";


	public static JFrameManager frameManager;


	private File loadDirectory = null;

	//  Initialize GTC organized as the desktop pane of the shared gtc
	//  instance, holding the portal's JInternalFrames.

	public void init() {

		Container contentPane=getContentPane();
		gtc.desktopPane = new JDesktopPane();
		gtc.desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		contentPane.add(gtc.desktopPane);

		setJMenuBar(new GMenuBar(this));

		// Needs the desktop pane, so it must follow its creation.
		frameManager = new JFrameManager(gtc.desktopPane);


		//  Here is the JInternalFrame that is the shaped grid
		//  graphical editor.
		graphEditor = new sv.graph.GraphEditor();
		gtc.desktopPane.add(graphEditor);
		// Shown before iconifying; if iconifying fails, the error is logged and startup continues
		// with the editor open.
		graphEditor.show();
		try {
			graphEditor.setIcon(true);
		} catch (Exception ex) {
		       	System.err.println("\nCan't iconify Graph Editor.");
			System.err.println(ex);
		}

		//  Show button tooltips instantly
		ToolTipManager.sharedInstance().setInitialDelay(0);
		// 1000000 ms is about 16.7 minutes, so tooltips stay up while the pointer rests.
		ToolTipManager.sharedInstance().setDismissDelay(1000000);

		//  The set of text fields shown here can be invoked from internal menu
		//  or from Main menu.
		parameterFrame = new ParameterFrame("Parameters", this);
		gtc.desktopPane.add(parameterFrame);
		parameterFrame.show();
		parameterFrame.setLocation(0,0);

		// Properties are read only in application mode, because main sets the flag before calling
		// init. "username" is checked second, so it overrides "user.name".
		if(application) {
			if(System.getProperty("user.name")!=null) {
			    username = System.getProperty("user.name");
			    System.out.println("user.name = "+username);
		        }
			if(System.getProperty("username")!=null){
			    username = System.getProperty("username");
				System.out.println("username for credentialFrame = "+username);
			}
			if(System.getProperty("gtcServlet")!=null){
			    gtcServlet = System.getProperty("gtcServlet");
			    System.out.println("gtcServlet = "+gtcServlet);
			}
		}
		// Built after username is resolved so it receives that default; in applet mode username is
		// still null here.
		credentialFrame = new CredentialFrame
				( "Credential / Proxy", credentialServlet,
					credentialServer, username, this );
		credentialFrame.addCredentialEventListener(this);
		gtc.desktopPane.add(credentialFrame);
		credentialFrame.show();
		credentialFrame.setLocation(500,420);

		historyFrame = new HistoryFrame( gtc );
		gtc.desktopPane.add(historyFrame);
		historyFrame.show();
		historyFrame.setLocation(500,0);

		profileFrame = new ProfileFrame( gtc );
		// Only the ProfileFrame's gf is placed on the desktop, not the ProfileFrame itself.
		sv.graph.GraphFrame gf = profileFrame.gf;
		gtc.desktopPane.add(gf);
		gf.show();
		gf.setLocation(0,740);

		// The parameter frame is created before the profile frame, so the link can only be set
		// now.
		parameterFrame.setProfileFrame(profileFrame);

		shapeDataFrame = new ShapeDataFrame("Shape Data", this);
		gtc.desktopPane.add(shapeDataFrame);
		shapeDataFrame.show();
		shapeDataFrame.setLocation(500,30);



	}

	public static void main(String[] arg) {
		// Must be set before init so the property overrides are applied.
		application = true;
		mainFrame = new JFrame("GTC");
		gtc.init();
		mainFrame.getContentPane().add("Center", gtc);
		//Size the application window to about 90% of available screen size.
		Dimension dim = gtc.getToolkit().getScreenSize();
		// Example: a 1920x1080 screen gives h=972 and w=min(1600,1728)=1600.
		int h=(int)(0.9*dim.height);
		int w=(int)(Math.min(1600,0.9*dim.width));
		String ws = System.getProperty ("width");
		if (ws != null) {
		    // An explicit width bypasses the 1600 cap; a non-integer value throws
		    // NumberFormatException and aborts startup.
		    w = (new Integer(ws)).intValue();
		}
		mainFrame.setSize(w,h);

		//  Allow user to set location of the main application window.
		String locXs = System.getProperty("locationX");
		int locX=0;
		if (locXs != null) {
		    locX = (new Integer(locXs)).intValue();
		}
		String locYs = System.getProperty("locationY");
		int locY=0;
		if (locYs != null) {
		    locY = (new Integer(locYs)).intValue();
		}
		mainFrame.setLocation(new Point(locX, locY));

		mainFrame.setVisible(true);
		//  Here the window listener and shutdown exit System call.
		//  When running as an applet, there is no shutdown action.
		mainFrame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Window close exits with status 0, while the Exit menu uses status 1.
					System.exit(0);
				}
			}
		);
		mainFrame.setVisible(true);

		//  set the number of milliseconds for URL connection timeout
		System.setProperty("sun.net.client.defaultConnectTimeout", "15000");
	}

	public void credentialEventOccurred( CredentialEvent evt ) {
		System.out.println( "credentialEventOccurred !!" );
		System.out.println( "  "+evt.getValid() );

		//  trigger automatic update of Run History pane
		if(evt.getValid()){
			// Only a valid credential refreshes the history, by clicking its update button
			// programmatically.
			historyFrame.updateB.doClick();
		}

	}

	public void actionPerformed(ActionEvent e){
		String action=e.getActionCommand();
		//  Main menu items
		if(action.equals("Exit")){
			//  Cannot exit the whole application if using as an applet
			if (application) System.exit(1); }
		else if(action.equals("About")){
			JOptionPane.showMessageDialog(desktopPane,
				"GTC Portal\n"+
				"Developed at the Example Research Laboratory\n"+
					"    2/27/08\n"+
				"Contact:  Jordan Sample\n    jsample@mail.example"
			);
		}
		else if(action.equals("Parameters")){
			// Each Window item restores the frame from an icon, raises it, moves it to a fixed
			// spot and selects it. Any exception silently skips the remaining steps.
			try { parameterFrame.setIcon(false);
				parameterFrame.toFront();   //  bring to location
				parameterFrame.setLocation(0,0);
				parameterFrame.setSelected(true);
			} catch(Exception ex) {}
		}
		else if(action.equals("Profiles")){
			try { profileFrame.gf.setIcon(false);
				profileFrame.gf.toFront();   //  bring to location
				profileFrame.gf.setLocation(100,0);
				profileFrame.gf.setSelected(true);
			} catch(Exception ex) {}
		}
		else if(action.equals("Shape Data")){
			try { shapeDataFrame.setIcon(false);
				shapeDataFrame.toFront();   //  bring to location
				shapeDataFrame.setLocation(500,30);
				shapeDataFrame.setSelected(true);
			} catch(Exception ex) {}
		}
		else if(action.equals("Run History")){
			try { historyFrame.setIcon(false);
				historyFrame.toFront();   //  bring to location
				historyFrame.setLocation(500,0);
				historyFrame.setSelected(true);
			} catch(Exception ex) {}
		}
		else if(action.equals("Credential")){
			try { credentialFrame.setIcon(false);
				credentialFrame.toFront();   //  bring to location
				credentialFrame.setLocation(100,0);
				credentialFrame.setSelected(true);
			} catch(Exception ex) {}
		}
		else if(action.equals("Graph Editor")){
			try { graphEditor.setIcon(false);
				graphEditor.toFront();   //  bring to location
				graphEditor.setLocation(100,400);
				graphEditor.setSelected(true);
			} catch(Exception ex) {}
		}
		//  Menu items in submenus
		else if(action.equals("Run circular")||(action.equals("Run gtcS"))){
			if(!checkUsername()) return;

			//  Get job number and display it in parameter frame
			String user = getUsername();
			// A run ID is fetched and shown even if the driver then reports failure below.
			String jobNum = new CPPGRequest(credentialServlet).getNextRunID(user, "gtc");
			// Set the run number in the parameter pane
			parameterFrame.gtcRunTF.setText(jobNum);
			GTCDriver d = null;
			System.out.println("Run:  "+action);
			String runType = new String("");
			//  Create set of input data
			if(action.equals("Run circular")) {
				d = new GTCDriver(this);
			}
			if(action.equals("Run gtcS")) {
				d = new GTCDriverShaped(this);
				runType = new String("S");
			}
			// Status 0 means no input was built, so nothing is sent.
			if(d.status==0) return;

			//  Send the input data to the servlet to start the run
			String f = (String)(new CPPGRequest(gtcServlet).runGTC(
				username,parameterFrame.gtcRunTF.getText(), d.d, runType).textV.
				elementAt(0));
			System.out.println("  monitor file "+f);

			//  Modify the monitor filename and pass param to MonitorFrame
			//		run.txt becomes run.log
			String f1 = f.substring(0,f.length()-3);
			System.out.println("     monitor file "+f1);
			String f2 = f1.concat("log");
			System.out.println("        monitor file "+f2);

			//  Start another JInternalFrame that monitors the run
			MonitorFrame mf = new MonitorFrame(f2,
				gtc.credentialServlet, gtcServlet, jobNum,
				getUsername(), this, graphEditor, "Submitted", frameManager);
			gtc.desktopPane.add(mf);
			mf.setLocation(500, 300);
			mf.show();
			// The monitor starts only after it is added to the desktop and shown.
			mf.start();

			historyFrame.submitRun(parameterFrame.gtcRunTF.getText());
		}


		// Each import gets a fresh run ID and copies the named file into that run.
		if(action.equals("Import Profile")) {
			if(!checkUsername()) return;
	    	//  Get job number and display it in parameter frame
	    	String user = getUsername();
	    	String jobNum = new CPPGRequest(credentialServlet).getNextRunID(user, "gtc");
	    	// Set the run number in the parameter pane
	    	parameterFrame.gtcRunTF.setText(jobNum);
	    	new CPPGRequest(gtcServlet).copyFile(
				shapeDataFrame.profileTF.getText(),jobNum,getUsername());
			return;
	    	}
	    	if(action.equals("Import Eq")) {
			if(!checkUsername()) return;
	    	//  Get job number and display it in parameter frame
	    	String user = getUsername();
	    	String jobNum = new CPPGRequest(credentialServlet).getNextRunID(user, "gtc");
	    	// Set the run number in the parameter pane
	    	parameterFrame.gtcRunTF.setText(jobNum);
	    	new CPPGRequest(gtcServlet).copyFile(
				shapeDataFrame.eqTF.getText(),jobNum,getUsername());
	    	return;
	    	}

		if(action.equals("Import Er")) {
			if(!checkUsername()) return;
	    	//  Get job number and display it in parameter frame
	    	String user = getUsername();
	    	String jobNum = new CPPGRequest(credentialServlet).getNextRunID(user, "gtc");
	    	// Set the run number in the parameter pane
	    	parameterFrame.gtcRunTF.setText(jobNum);
	    	new CPPGRequest(gtcServlet).copyFile(
				shapeDataFrame.erTF.getText(),jobNum,getUsername());
	    	return;
	    }





	}

	//  Let the user pick a file; returns its canonical path, or null.
	private String loadFile(){
		JFileChooser chooser=new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		//  Start in the last used directory, else the working directory
		try {
			File f;
			if (loadDirectory!=null) f=loadDirectory;
			else f = new File(System.getProperty("user.dir"));
			chooser.setCurrentDirectory(f);
		} catch (Exception ex) { System.out.println(ex); }
		int returnVal = chooser.showOpenDialog(this);
    		String fileName=null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			chooser.getFileFilter();
       			File file = chooser.getSelectedFile();
			try {
	 			fileName=file.getCanonicalPath();
       			} catch (Exception ex) { System.err.println(ex); }
    		}
    		// Remembered even when the dialog is cancelled, so the next chooser opens there.
    		loadDirectory=chooser.getCurrentDirectory();
		return fileName;
	}

    //#################################
    //#  proxy stuff
    //#################################

    public boolean checkCredential() {
        // Username is read before the passphrase; each getter also refreshes the matching static
        // field.
        credential = credentialFrame.credentialPanel.getCredential(getUsername(),
			getPassphrase());

        return credential;
    }

    public boolean checkAuthentication() {
        authenticated = credentialFrame.credentialPanel.checkAuthentication
			(credentialServlet, gtc.desktopPane);
        return authenticated;
    }

    public String getPassphrase() {
        passphrase = credentialFrame.credentialPanel.getPassphrase();
        return passphrase;
    }

    //  If can't get username, call this to pop up credential frame.
    public boolean checkUsername() {
	boolean returnBoolean = false;
	
	// A result of 1 means the user confirmed; then update the values.
	if ( credentialFrame.credentialPanel.checkUsername(credentialFrame) == 1 ) { 
		username = getUsername();
	    	passphrase = getPassphrase();
		returnBoolean = true;
	}		
	return returnBoolean;
    }

    public String getUsername() {
        username = credentialFrame.credentialPanel.getUsername();
        return username;
    }


}
