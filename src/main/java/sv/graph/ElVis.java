/*
 * ElVis runs either as an applet or, through main, as a desktop application that shows every
 * internal frame in one shared JDesktopPane. main sets the application flag, reads the preferences
 * file and the look and feel, calls init, sizes the window and starts a GraphWindowServer on a TCP
 * port. init reads endpoints from system properties or applet parameters, then builds the frame
 * manager, the credential, collaborator, whiteboard and editor frames, and loads any startup
 * content. actionPerformed handles menu commands, and the loaders turn files and URLs into
 * GraphWindow objects. Each loader passes these to frameManager and to the collaborator frame, and
 * setupFrame then wires up the newly selected GraphFrame.
 */
package sv.graph;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import sv.cppgservlet.CredentialEvent;
import sv.cppgservlet.CredentialEventListener;
import sv.cppgservlet.CredentialFrame;
import sv.service.BalloonFrame;
import sv.service.GlobalStatusPanel;
import sv.whiteboard.WhiteBoardFrame;

/**
 * The menu bar is built with this object as its action listener. init registers the instance for
 * credential events, and startBalloon registers it for NetCDF events, so pending remote services
 * and balloon results both come back through the callbacks near the end of the class.
 */
public class ElVis extends JApplet implements ActionListener, 
                                              HyperlinkListener, 
                                              CredentialEventListener,
                                              NetCDFEventListener {

   private static final long serialVersionUID = 4148879789680313897L;
   /**
    * Base port for the GraphWindowServer that main opens; the elvis.port system property replaces
    * it, for example -Delvis.port=9000 gives port 9000.
    */
   private static final int DEFAULT_PORT = 7654;
   public static int myServerPort;
   /**
    * Static so that main and the static loadEML can reach it; init creates it, and every internal
    * frame in the program is added to it.
    */
   public static JDesktopPane desktopPane;
   public  java.util.Vector clients;
   /**
    * Holds the result of the most recent checkAuthentication call against elVisServlet, made by
    * the remote-service menu commands; a false result stops that command before it asks for any
    * credential.
    */
   public boolean authenticated = false;
   /**
    * Set to true only by main, before the instance is built. It decides whether init reads system
    * properties or applet parameters, whether Preferences are written, and whether Exit ends the
    * JVM.
    */
   static boolean application = false;
   static int width, height;
   /**
    * trial, choice and count together drive the Look and Feel dialog. The first use (count true)
    * preselects the first installed look and feel; once trial is 0, later uses preselect the saved
    * choice. When preferences load, main sets trial to 0 and count to false.
    */
   public static int trial = 1;
   public static String choice;
   public static boolean count = true;
   /**
    * Identity string of the form user@host:port. It is stamped as originalClient on every loaded
    * GraphWindow and handed to the frame manager and server. Applets use port 0; the application
    * uses its server port once that is bound, for example user@host:7654.
    */
   static String myName;
   static JFrameManager frameManager;
   static String proxyName;
   /**
    * Static handle to the instance that main creates, so static code can reach the running ElVis
    * object.
    */
   static ElVis Elvis = null;
   public static CollaboratorFrame collaboratorFrame = null;
   JFrame mainFrame;
   /**
    * The endpoint defaults below apply in application mode unless a system property of the same
    * name is set. In applet mode mdsServlet and mdsServer are taken straight from getParameter,
    * which returns null for an absent parameter.
    */
   String mdsServlet = "http://mds.lab.example:8080/elvis/servlet/MdsToElVis"; 
   String mdsServer = "mds-data.lab.example:8501";
   private static String collaborationServlet = 
        "http://services.lab.example:8084/elvis/servlets/servlet/Collaboration";
   private String credentialServlet = 
        "http://services.lab.example:8084/elvis/servlets/servlet/FwrUtil";
   private String elVisServlet = 
        "http://services.lab.example:8084/elvis/servlets/servlet/ElVisUtil";
    private String pythonServlet = 
        "http://services.lab.example:8086/elvis/servlets/servlet/ElVisPy";
   private String credentialServer = "credentials.lab.example";
   /**
    * Becomes true after a successful checkCredential, a valid credential event or the Get
    * Credential login. The Scope editor and the remote services run only while it is true;
    * otherwise they ask for a credential first.
    */
   private boolean credential = false;
   /**
    * Set only by invoke before it calls main. It selects a fixed 800 by 800 window, content chosen
    * from argv, no exit on window close and no GraphWindowServer.
    */
   private static boolean kepler = false;
   public static String hostName;
   public static URLBrowser urlBrowser;
   private GraphEditor graphEditor;
   private ScopeEditor scopeEditor;
   private URLBrowser webTools; 
   private static LoginDialog loginDialog;
   private static WhiteBoardFrame whiteboardFrame;
   /**
    * Per-instance start folder for the Load File chooser, recorded after each successful load; it
    * takes precedence over last_dir.
    */
   private java.io.File loadDirectory = null;
   public static java.io.File saveDirectory = null;
   public static java.io.File printDirectory = null;
   /**
    * Either the monitoring server that init builds for dataMonitorID, or the socket server that
    * main opens; in application mode main assigns the socket server afterwards, replacing the
    * monitor reference.
    */
   private static GraphWindowServer graphWindowServer = null;
   private HelpFrame helpFrame  = new HelpFrame();
   /**
    * Pending-service flags: a remote-service command sets one when no credential exists yet, and
    * credentialEventOccurred starts that service and clears the flag once a valid credential
    * arrives.
    */
   private boolean runRplot     = false;
   private boolean runTransp    = false;
   private boolean runNumpy     = false;
   private boolean runBalloon   = false;
   private boolean runCstate    = false;
   /**
    * Service label passed to the GraphFrame built by startRplot; the rplot and cstate commands
    * both go through startRplot and differ only in this value.
    */
   private String serviceNameS;
   private static String gnuFilename = null;
   private static CredentialFrame credentialFrame = null;
   private static String userName = null;
   private static String passphrase = null;
   private static String emlToLoad = null;
   
   private static EMenuBar menuBar;
   
   //The default directory to browse
   public static String browse_here = "http://www.lab.example/elvis/data";
   public int browse_data;
   
   //The last directory loaded from
   public static String last_dir = null;
   public static String last_ext=".xml";
   public static String publicprintDirectory = "";
   /**
    * Remote-service frames that the start methods create. main hands the same list object to the
    * shutdown hook, so frames added later are visible to it; the start methods also scan it to
    * stop running processes when a new frame fails.
    */
   private static ArrayList<GraphFrame> cLFrame =new ArrayList<GraphFrame>();
   
   
   //last save location
   public static String lastSave = null;
   
   public static int storeFrame;
   public static NSTXFrame NSTXframe;
   public static GlobalStatusPanel sp;
   /**
    * Text shown at the end of the About dialog.
    */
   public static String version = "VERSION: 12.08.2008.end";

   /**
    * Builds the whole desktop. frameManager must exist before the editors and the collaborator
    * frame, which take it as an argument, and the status panel, credential frame and editors must
    * exist before startup content loads. main calls this directly in application mode, while a
    * browser calls it for the applet.
    */
   public void init() {
      // In application mode a failed Preferences.willRun check ends the JVM before any window is
      // created.
      if(application && !Preferences.willRun()){
          System.exit(-1);
      }
      Container contentPane = getContentPane();
      // On Mac OS the Metal look and feel with its default theme is forced; if that fails, only a
      // message is printed and the platform default stays.
      if(System.getProperty("os.name").toString().indexOf("Mac")!=-1){
          try {
              MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());  // Elvis Classic
              UIManager.setLookAndFeel(new MetalLookAndFeel());
              
          } catch(Exception e) {
              System.out.println("Could not set ElVis look and feel");
          }
      }
      desktopPane = new JDesktopPane();
      contentPane.add(desktopPane);
      // The desktop manager and the JFrameManager refer to each other, so the manager gets the
      // frame manager only after both exist.
      EDesktopManager manager = new EDesktopManager();
      desktopPane.setDesktopManager(manager);
      frameManager = new JFrameManager(desktopPane);
      // An applet uses its current size as the frame manager's minimum size; the application is
      // sized later by main.
      if (!application) {
         Dimension size = getSize();
         frameManager.setMinimumSize(size);
      }
      manager.setFrameManager(frameManager);
      menuBar = new EMenuBar(this);
      this.setJMenuBar(menuBar);
      String serviceName = null;
      String monitorPath = null;
      String movieList = null;
      String netCDFfile = null;
      
      
      if (application) {
         // With no stored load folder the user's home directory is used, so the first Load File
         // has a real starting point.
         if(last_dir == null || last_dir==""){
             last_dir = System.getProperty("user.home");
         }
         proxyName = System.getProperty("collaborationServer");
         serviceName = System.getProperty("dataMonitorID");
         monitorPath = System.getProperty("dataMonitorPath");
         if (System.getProperty("mdsServlet") != null)
            mdsServlet = System.getProperty("mdsServlet");
         if (System.getProperty("mdsServer") != null)
            mdsServer = System.getProperty("mdsServer");
         if (System.getProperty("credentialServlet") != null)
            credentialServlet = System.getProperty("credentialServlet");
         if (System.getProperty("elVisServlet") != null)
            elVisServlet = System.getProperty("elVisServlet");
         if (System.getProperty("pythonServlet") != null)
            pythonServlet = System.getProperty("pythonServlet");
         if (System.getProperty("credentialServer") != null)
            credentialServer = System.getProperty("credentialServer");
         if (System.getProperty("collaborationServlet") != null)
            collaborationServlet = System.getProperty("collaborationServlet");
         if (System.getProperty("gnuPlotFile") != null)
            gnuFilename = System.getProperty("gnuPlotFile");
         if (System.getProperty("movieList") != null)
            movieList = System.getProperty("movieList");
         if (System.getProperty("netCDFMonitor") != null)
            netCDFfile = System.getProperty("netCDFMonitor");
         if (System.getProperty("emlToLoad") != null)
            emlToLoad = System.getProperty("emlToLoad");
         // hostName is the numeric local address from getHostAddress; if the lookup throws,
         // hostName keeps its previous value, which is null on a first start.
         userName = System.getProperty("user.name");
         try {
            hostName = InetAddress.getLocalHost().getHostAddress(); 
         } catch (Exception e) {
            System.out.println("Could Not Get hostname");
         }
      } else {
         proxyName    = getParameter("collaborationServer");
         serviceName  = getParameter("dataMonitorID");
         movieList = getParameter("movieList");
         monitorPath  = getParameter("dataMonitorPath");
         mdsServlet   = getParameter("mdsServlet");
         mdsServer    = getParameter("mdsServer");
         netCDFfile   = getParameter("netCDFMonitor");
         emlToLoad    = getParameter("emlToLoad");
         // In applet mode hostName is the fixed word "applet"; the applet is resized to its parent
         // container.
         hostName     = new String("applet");
         resize(getParent().getSize());
         
      }
      
      try{
          
            // The status panel starts iconified and runs on its own thread; in application mode a
            // failure to build it is reported in a dialog with a stack trace.
            sp = new GlobalStatusPanel(application,true);
            desktopPane.add(sp);
            sp.setSize(400, 200);
            sp.show(true);
            sp.setVisible(true);
            sp.moveToFront();
            sp.setIcon(true);
            
      }catch(Exception ex){
          if(application){
              JOptionPane.showMessageDialog(null, "unable to create system logger");
              ex.printStackTrace();
          }
      }
      new Thread(sp).start();
      
      // One LoginDialog serves both the Get Credential command and the collaborator frame, which
      // receives it in its constructor.
      loginDialog = new LoginDialog("Get Credential", "Username:", 
                                    "Passphrase:", this,
                                    credentialServer, credentialServlet);
      
      collaboratorFrame = new CollaboratorFrame(collaborationServlet, 
                                                userName, hostName, 
                                                frameManager, loginDialog);
      credentialFrame = new CredentialFrame("FusionGrid Credential / Proxy", 
                                        credentialServlet, credentialServer,
                                        userName, this);
      
      // Registering here is what lets a valid credential from the credential frame start a pending
      // remote service through credentialEventOccurred.
      credentialFrame.addCredentialEventListener(this);
      desktopPane.add(credentialFrame);
      credentialFrame.show();
      // No socket server is opened in init, so an applet advertises port 0 both to the
      // collaborator frame and in myName.
      if (!application) {
         collaboratorFrame.setPort(0);
         myName = new String(userName + "@" + hostName + ":" + 0);
      }
      if (collaborationServlet != null) {
         desktopPane.add(collaboratorFrame);
         collaboratorFrame.show();
         try {
            collaboratorFrame.setIcon(true);
         } catch (Exception e) {
            System.err.println("\nCan't iconify collaborator frame.");
            System.err.println(e);
         }
      }
      whiteboardFrame = new WhiteBoardFrame(frameManager);
      desktopPane.add(whiteboardFrame);
      whiteboardFrame.show();
      graphEditor = new GraphEditor();
      desktopPane.add(graphEditor);
      graphEditor.show();
      frameManager.setGraphEditor(graphEditor);
      frameManager.setWhiteBoardFrame(whiteboardFrame);
      graphEditor.setFrameManager(frameManager);
      scopeEditor = new ScopeEditor(frameManager, mdsServlet, mdsServer);
      if (serviceName != null) {
         try {
            URL url = new URL("http://" + monitorPath + serviceName);
            graphWindowServer = new GraphWindowServer(url, frameManager, !application, this);
            graphWindowServer.setWhiteBoardFrame(whiteboardFrame);
            graphWindowServer.start();
         } catch (Exception e) {
            JOptionPane.showMessageDialog(desktopPane, e, "dataMonitorID exception", JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
         }
      }
      // loadEML returns the number of windows it added. The loop tries name.1, name.2 and so on
      // while the previous load added at least one window and the next URL answers HTTP 200; for
      // x.eml it tries x.eml.1, then x.eml.2. Any other response code or an exception ends the
      // chain.
      if (emlToLoad != null) {
         int i, j;
         j = loadEML(emlToLoad);
         i = 0;
         // keep loading numbered follow-up files (name.1, name.2, ...) while they exist
         while (j > 0) {
            i++;
            String istr = new String(emlToLoad + "." + (new Integer(i)).toString());
            try {
               HttpURLConnection urlc = (HttpURLConnection) (new URL(istr).openConnection());
               // setFollowRedirects is a static switch, so it also affects every HttpURLConnection
               // created later in the JVM, not only this loop.
               HttpURLConnection.setFollowRedirects(false);
               System.out.println(urlc);
               int responseCode = urlc.getResponseCode();
               System.out.println("code = " + responseCode);
               System.out.println("  " + urlc.getResponseMessage());
               if (responseCode == HttpURLConnection.HTTP_OK) {
                  j = loadEML(istr);
               } else
                  break;
           } catch (Exception e) {
              System.out.println(e);
              break;
           }
        }
     }
      if (netCDFfile != null) {
         loadNetCDF(netCDFfile);
      }
      
      // The utility frames are iconified only after the startup content has loaded, leaving the
      // loaded graph frames in view.
      try {
         credentialFrame.setIcon(true);
         graphEditor.setIcon(true);
         whiteboardFrame.setIcon(true);
      } catch (Exception e) {
         System.err.println("\nCan't iconify frame.");
         System.err.println(e);
      }
      
      frameManager.setName(myName);
      desktopPane.add(helpFrame);
      // credential stays false after startup, so the first command that needs a credential asks
      // for one.
      if (credentialServer != null) {
         credential = false;
      }
      
      
      
      // A movie list opens a URL browser that stays open after loading (disposeAfterLoading false)
      // and takes focus; browse() checks that flag before disposing it.
      if (movieList != null) {
         urlBrowser = new URLBrowser(movieList, this);
         urlBrowser.disposeAfterLoading = false;
         desktopPane.add(urlBrowser);
         urlBrowser.show();
         try
         {
            urlBrowser.setSelected(true);
         } catch (Exception e) { System.err.println("Can't select urlbrowser " + e); }
         
      }
      
   }

   /**
    * Called when the applet stops; it ends the monitoring thread of graphWindowServer if one
    * exists.
    */
   public void stop() {
      if (application) {
         System.out.println("Stopping applet");
      } else showStatus("Stopping ElVis applet");
      if (graphWindowServer != null) graphWindowServer.stopMonitoring();
   }

   
   /**
    * Application entry point. The order matters: application must be true before init runs,
    * preferences and the look and feel must be set before any Swing frame exists, and the server
    * port is known only after init. myName is therefore rebuilt at the end and pushed to the frame
    * manager and the collaborator frame.
    */
   public static void main(String[] argv) {
       if(!Preferences.willRun()){
          System.exit(-1);
      }
      try{
          // Offers to download a newer release; a Yes answer calls Preferences.newVersion, and
          // exceptions from the version check are ignored so that startup continues.
          if(!Preferences.isLatest()){
              int option=JOptionPane.showConfirmDialog(null,
                      "There is a new release of elvis availible!\n"+
                      "Would you like to download it now?",
                      "",JOptionPane.YES_NO_OPTION);
              if(option==JOptionPane.OK_OPTION){
                  try{
                      Preferences.newVersion();
                  }catch(Exception e){
                  }
              }else if(option==JOptionPane.CANCEL_OPTION){
                  System.exit(0);
              }
          }
      }catch(Exception e){
      
      }
      application = true;
   
      ElVis vis = new ElVis();
      Elvis = vis;
      
      vis.mainFrame = new JFrame("ElVis");
      // The shutdown hook is registered before init fills sp and before any remote-service frame
      // exists; it receives the shared cLFrame list itself.
      Runtime.getRuntime().addShutdownHook(new ShutdownThread(cLFrame,sp));
      if (application){
          //the getSystemProperties() fails when run as an Applet - no security permission
          try{
                // Preferences live in an Elvis folder under the user's home directory.
                Preferences.directory=new File(System.getProperty("user.home"),"Elvis");
                Preferences.load(null);
          }
          catch(Exception e){
                System.out.println("unable to get system properties, probably running as an Applett");
            }
      }
      if(Preferences.loaded){
          ElVis.last_ext = "";
          for(int m = 0; m < Preferences.loaded_file.length;m++){
              // null entries are replaced in place by the string "null", so the contains calls in
              // the later loops over the same array cannot throw.
              if(Preferences.loaded_file[m] == null){
                  Preferences.loaded_file[m] = "null";
              }
              try{
                if(Preferences.loaded_file[m].contains("last_ext" )){
                    ElVis.last_ext = (Preferences.loaded_file[m].split("=")[Preferences.loaded_file[m].split("=").length - 1]) + "";
                }
              }catch(Exception e){
                  e.printStackTrace();
              }
            
          }
          ElVis.printDirectory = new File("");
          for (int m = 0 ; m < Preferences.loaded_file.length; m++){
              try{
                  // substring(11) removes the 10-character key "last_print" plus one separator
                  // character.
                  if(Preferences.loaded_file[m].contains("last_print")){
                    ElVis.printDirectory = new java.io.File(Preferences.loaded_file[m].substring(11)+"");
                  }
              }
              catch(Exception e){
                   
              }
          }
          
          ElVis.browse_here = "";
          for (int m = 0; m < Preferences.loaded_file.length; m++){
              
              try{
                  if(Preferences.loaded_file[m].contains("last_url")){
                    ElVis.browse_here = Preferences.loaded_file[m].substring(9)+"";
                  }
              }catch(Exception e){
              
              }
          }
          if(!browse_here.contains("http")){
              browse_here = "http://www.lab.example/elvis/data";
          }
          
          String filePref = "";
          for(int m = 0; m < Preferences.loaded_file.length; m++){
              try{
                  // substring(10) removes "last_file" plus its separator. A slash is then appended
                  // to the result, so when no last_file line exists last_dir becomes "/".
                  if(Preferences.loaded_file[m].contains("last_file")){
                    filePref = Preferences.loaded_file[m].substring(10)+"";
                    System.out.println(filePref);
                  }
              }catch(Exception e){
                  
              }
          }
          ElVis.last_dir = filePref+"/";
          
          String saveLoc = "";
          
          for(int m = 0; m<Preferences.loaded_file.length; m++){
              try{
                  // Same 10-character cut as last_file; when no last_save line exists,
                  // saveDirectory becomes new File(""), which is not null and so is used as the
                  // Save start folder.
                  if(Preferences.loaded_file[m].contains("last_save")){
                      saveLoc = Preferences.loaded_file[m].substring(10)+"";
                  }
              }catch(Exception ex){
                  
              }
          }
          
          lastSave = saveLoc + "";
          saveDirectory = new File(lastSave);
          
      }
      
      
      if(printDirectory != null){
          publicprintDirectory = printDirectory.toString();
      }else{
          printDirectory = null;
      }
      if(printDirectory != null){
          publicprintDirectory = printDirectory.toString();
      }
      
      publicprintDirectory = null;
      
      
      
      // The saved theme name is looked up among the installed looks and feels by display name. A
      // name that is not installed, including "ElVis Classic", falls back to Metal with its
      // default theme. trial 0 and count false make the menu dialog preselect this choice later.
      if(Preferences.loaded){
        String prefered_theme="";
        for(int m = 0; m<Preferences.loaded_file.length;m++){
            try{
                if(Preferences.loaded_file[m].contains("last_theme")){
                    prefered_theme = Preferences.loaded_file[m].substring(11)+"";
                }
            }
            catch(Exception ex){
                
            }
        }
        choice = prefered_theme+"";
        count=false;
      
        trial=0;
        UIManager.LookAndFeelInfo[] looks =
        UIManager.getInstalledLookAndFeels();
        HashMap lafMap = new HashMap();
        String[] lafArray = new String[looks.length + 1];
        for (int i = 0; i < looks.length; i++) {
            lafArray[i] = looks[i].getName();
            lafMap.put(looks[i].getName(), looks[i].getClassName());
        }
        lafArray[looks.length] = "ElVis Classic";
        String className = (String) lafMap.get(choice);
        try {
            if (className != null) {
                UIManager.setLookAndFeel(className);
            } else {
                MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());  // Elvis Classic
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            }
        } catch (ClassNotFoundException e) { e.printStackTrace();
        } catch (InstantiationException e) { e.printStackTrace();
        } catch (IllegalAccessException e) { e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) { e.printStackTrace(); }
        
      }else if(application){
          // With no preferences file loaded, the application writes a fresh one.
          Preferences.save(null,true);
      }
      vis.init();
      vis.mainFrame.getContentPane().add("Center", vis);
      Dimension ss = vis.getToolkit().getScreenSize();
      // The window defaults to three quarters of the screen; a 1920 by 1080 screen gives 1440 by
      // 810. The width and height properties override this, and a value that is not a number makes
      // new Integer throw NumberFormatException.
      width = (int)(.75f * ss.width);
      height = (int)(.75f * ss.height);
      String wstr = System.getProperty("width");
      if (wstr != null) width = new Integer(wstr).intValue();
      String hstr = System.getProperty("height");
      if (hstr != null) height = new Integer(hstr).intValue();
      // Embedded mode uses argv[0] to adjust the menus and hides the credential and collaborator
      // frames; later steps also read argv[1], so at least two arguments are needed.
      if (kepler) {
         width = 800; 
         height = 800;
         menuBar.adjust(argv[0]);
         credentialFrame.setVisible(false);
         collaboratorFrame.setVisible(false);
      }
      vis.mainFrame.setSize(width, height);
      int xloc = 0;
      int yloc = 0;
      String xstr = System.getProperty("locationX");
      if (xstr != null) xloc = new Integer(xstr).intValue();
      String ystr = System.getProperty("locationY");
      if (ystr != null) yloc = new Integer(ystr).intValue();
      vis.mainFrame.setLocation(new Point(xloc, yloc));
      vis.mainFrame.setVisible(true);
      // Only a normal application exits the JVM when its window closes; an embedded window just
      // closes and leaves the host process running.
      if (!kepler) {
         vis.mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {System.exit(0);} });
      }
      vis.mainFrame.setVisible(true);
      
      
      
      userName = null;
      if (userName == null) {
         userName = System.getProperty("user.name");
      }
      int myBasePort = DEFAULT_PORT;
      String portStr = System.getProperty("elvis.port");
      if (portStr != null) myBasePort = new Integer(portStr).intValue();
      if (!kepler) {
         // The server tries to bind near myBasePort. A null serverSocket means binding failed, and
         // the application exits with status 1. Otherwise the title shows the port and host name,
         // and myName, the collaborator port and the frame manager are all updated before the
         // server thread starts.
         graphWindowServer = new GraphWindowServer(myBasePort, frameManager);
         graphWindowServer.setCollaboratorFrame(collaboratorFrame);
         graphWindowServer.setWhiteBoardFrame(whiteboardFrame);
         if (graphWindowServer.serverSocket == null) {
            System.out.println("Could not get GraphWindow Server port");
            System.exit(1);
         } else {
            String hostS = null;
            try {
               hostS = InetAddress.getLocalHost().getHostName();
               vis.mainFrame.setTitle("ElVis - " + graphWindowServer.getPort() + " " + hostS);
            } catch (Exception e) {
               System.out.println("Could Not Get hostname");
            }
            myName = new String(userName + "@" + hostS + ":" + graphWindowServer.getPort());
            if (collaborationServlet != null && collaboratorFrame != null) {
               collaboratorFrame.setPort(graphWindowServer.getPort());
            }
            frameManager.setName(myName);
            graphWindowServer.setClientName(myName);
            graphWindowServer.start();
         }
      }
      // A gnuplot file named by the gnuPlotFile property loads after the server is running, so its
      // window goes out under the final myName.
      if (gnuFilename != null) {
         vis.loadGnuplotFile(gnuFilename);
      }
      
      // argv[0] picks the content type: GraphMonitor loads argv[1] as NetCDF, and ImagePlayer
      // loads it as an image list; the window title then shows both arguments.
      if (kepler) {
         if (argv[0].equals("GraphMonitor")) {
            vis.loadNetCDF(argv[1]);
         } else if (argv[0].equals("ImagePlayer")) {
            vis.loadImageList(argv[1]);
         }
         vis.mainFrame.setTitle(argv[0] + " " + argv[1]);
      }
      
   }

   /**
    * Embedded entry point: the string is split on spaces, so "GraphMonitor run.nc" becomes argv
    * {"GraphMonitor", "run.nc"}. Because main builds a fresh ElVis, the instance this is called on
    * is not the one that ends up displayed.
    */
   public void invoke(String s) {
      kepler = true;
      System.out.println("ElVis::invoke with " + s);
      main(s.split(" "));
   }

   public boolean hasCredential() {
      return credential;
   }

   /**
    * Commands are matched by exact action-command string in one chain, where the first matching
    * branch wins. A command matching no name reaches the final branch, which compares the event
    * source with the URL browser's text field and reload button.
    */
   public void actionPerformed(ActionEvent e) {

      String actionCommand = e.getActionCommand();

      // Exit always stops the status panel. The application then disposes only its window in
      // embedded mode, or ends the JVM with status 1 otherwise; an applet stays loaded.
      if (actionCommand.equals("Exit")) {
           sp.stop();
           if(application){
            System.runFinalization();
            if (kepler)
               mainFrame.dispose();
            else  System.exit(1);
         }
      }  else if (actionCommand.equals("Load File")) {   
         JFileChooser chooser = new JFileChooser();
         chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         chooser.setDialogTitle("Load File");
         
         
         GFileFilter gFilter = new GFileFilter();
         chooser.addChoosableFileFilter(gFilter);
         GnuFileFilter gnuFilter = new GnuFileFilter();
         chooser.addChoosableFileFilter(gnuFilter);
         JPGFileFilter jpgFilter = new JPGFileFilter();
         chooser.addChoosableFileFilter(jpgFilter);
         XYFileFilter xyFilter = new XYFileFilter();
         chooser.addChoosableFileFilter(xyFilter);
         EMLFileFilter emlFilter = new EMLFileFilter();
         chooser.addChoosableFileFilter(emlFilter);
         NCFileFilter ncFilter = new NCFileFilter();
         chooser.addChoosableFileFilter(ncFilter);
         GLSTFileFilter glstFilter=new GLSTFileFilter();
         chooser.addChoosableFileFilter(glstFilter);
         
         final FileFilter[] myfilter = new FileFilter[1]; 
         
         //Preselect the filter matching the last loaded extension
         if(ElVis.last_ext.length()>0){
             // Preselection follows the ending of last_ext; for example "/run.cdf" selects the
             // NetCDF filter, and any ending not listed selects the gnuplot filter.
             if(last_ext.endsWith(".gw")){
                 myfilter[0]=gFilter;
             }else if(last_ext.endsWith(".eml")||last_ext.endsWith(".xml")){
                 myfilter[0]=emlFilter;
             }else if(last_ext.endsWith(".jpg")||last_ext.endsWith(".jpeg")){
                 myfilter[0]=jpgFilter;
             }else if(last_ext.endsWith(".dat")||last_ext.endsWith(".xy")){
                 myfilter[0]=xyFilter;
             }else if(last_ext.endsWith(".nc")||last_ext.endsWith(".cdf")){
                 myfilter[0]=ncFilter;
             }else if(last_ext.endsWith(".glst")){
                 myfilter[0]=glstFilter;
             }else{
                 myfilter[0]=gnuFilter;
             }
            chooser.setFileFilter(myfilter[0]);
         }else{
             System.out.println("No loaded preference: "+last_ext);
         }
         System.out.println(chooser.getFileFilter());
         try {
            java.io.File inputDirectory;
            // The start folder is loadDirectory, else user.dir when last_dir is empty or null,
            // else last_dir. The chooser itself is pointed at last_dir, which is first set to that
            // folder when it is empty; any exception here only leaves the chooser at its default
            // folder.
            if (loadDirectory != null) {
               System.out.println(loadDirectory);
               inputDirectory = loadDirectory;
            }
            else if(last_dir=="" || last_dir==null){
                inputDirectory = new java.io.File(System.getProperty("user.dir"));
            }
            else inputDirectory = new java.io.File(last_dir);
            if(last_dir==""){
                last_dir=inputDirectory+"";
            }
            chooser.setCurrentDirectory(new java.io.File(last_dir));
            System.out.println("inputDirectory is " + inputDirectory);
         } catch (Exception ex) {
             System.err.println("Error: " + ex);
         }
         int result = chooser.showOpenDialog(this);
         if (result == JFileChooser.APPROVE_OPTION) {
            // The file type is decided mostly by the filter active when the user confirmed, not by
            // the file name. Only .gw, .txt and .glst are recognised by name. A NetCDF file picked
            // under the accept-all filter therefore ends in the "not Loaded" dialog.
            FileFilter thisfilter = chooser.getFileFilter();
            File selectedFile = chooser.getSelectedFile();
            String fileName = null;
            if(lastSave != null && lastSave !="" ){
                fileName = lastSave;
            }
            try{
            fileName = selectedFile.getCanonicalPath();
            }
            catch(Exception ex){
                System.err.println(ex);
            }
            if (selectedFile.exists() && fileName.endsWith(".gw")) {
                    // A .gw file is opened by constructing a GraphWindowServer from it; the early
                    // return skips recording the folder and extension and skips setupFrame.
                    new GraphWindowServer(fileName, frameManager, 
                       collaboratorFrame, whiteboardFrame, myName);
                    return;
            } else if(selectedFile.exists() && thisfilter.getDescription().equals(ncFilter.getDescription())) {
                  loadNetCDF(fileName);
            } else if(selectedFile.exists() && thisfilter.getDescription().equals(gnuFilter.getDescription())) {
                  loadGnuplotFile(fileName);
            } else if(selectedFile.exists() && thisfilter.getDescription().equals(jpgFilter.getDescription())) {
                  System.out.println("jpg file");
                  // An image becomes a single Fxm graph in a window of type 8, the same window
                  // type loadImageList uses for image lists.
                  Fxm f = new Fxm(fileName, this);
                  GraphWindow w = new GraphWindow(fileName);
                  w.setType(8);
                  w.addGraph(f, 0, 0);
                  frameManager.addGraphWindow(w);
            } else if(selectedFile.exists() && thisfilter.getDescription().equals(xyFilter.getDescription())) {
                  // The XY file monitor is started only after its window is registered with the
                  // frame manager.
                  FxiMonitor fi = new FxiMonitor(fileName);
                  GraphWindow w = new GraphWindow(fileName);
                  w.setType(2);
                  w.addGraph(fi, 0, 0);
                  frameManager.addGraphWindow(w);
                  fi.startMonitor();
            } else if(selectedFile.exists() && thisfilter.getDescription().equals(emlFilter.getDescription())) {
                  // Each EML window is stamped with the local client name and forwarded to
                  // collaborators. For EML not written by ElVis, the last cell of the first row in
                  // the selected frame, assumed to be the new one, is set blank.
                  EMLProc emlp = new EMLProc(fileName);
                  java.util.Vector wV = emlp.getGraphWindowVector();
                  for (int w = 0; w < wV.size(); w++) {
                     GraphWindow gw = (GraphWindow)wV.elementAt(w);
                     gw.originalClient = frameManager.getName();
                     frameManager.addGraphWindow(gw);
                     if (collaborationServlet != null && collaboratorFrame != null) {
                       collaboratorFrame.sendGraphWindow(gw);
                     }
                  }
                  if(!emlp.isElVis()){
                    GraphFrame selected = frameManager.getSelected();
                    selected.scopePanel.getGraphPanel(0, (selected.nColumns-1)).setBlankGraph();
                  }
            }else if(selectedFile.exists() && fileName.endsWith(".txt")) {
                  
                  WebToolsProc proc = new WebToolsProc(fileName);
                  java.util.Vector wV = proc.getGWVector(); 
                  for (int w = 0; w < wV.size(); w++) {
                     GraphWindow gw = (GraphWindow)wV.elementAt(w);
                     gw.originalClient = frameManager.getName();
                     frameManager.addGraphWindow(gw);
                     if (collaborationServlet != null && collaboratorFrame != null) {
                       collaboratorFrame.sendGraphWindow(gw);
                     }
                  }
            }else if(selectedFile.exists() && fileName.endsWith(".glst")){
                  loadGLST(fileName);
            }else {
                  JOptionPane.showMessageDialog(desktopPane, fileName + " not Loaded", "File Not Loaded",
                       JOptionPane.ERROR_MESSAGE);
               return;
            }
            // After a successful load the folder is remembered. last_ext becomes the path with the
            // folder text removed, for example "/d/data/run.nc" minus "/d/data" gives "/run.nc",
            // whose ending later picks the filter.
            loadDirectory = chooser.getCurrentDirectory();
            
            System.out.println(loadDirectory+" is the load directory");
            System.out.println(fileName+" is the file name");
            System.out.println(chooser.getChoosableFileFilters());
            System.out.println(chooser.getFileFilter());
            
            last_dir = loadDirectory.toString();
            if (application)Preferences.saveDIR(last_dir);
            Preferences.saveEXT(fileName.replace(last_dir,""));
            ElVis.last_ext = fileName.replace(last_dir,"");
            if (selectedFile.exists()) setupFrame();

         }
       } else if (actionCommand.equals("Browse URL")) {
           // The browser always opens at browse_here, whatever loadURLPath holds.
           String loadURL = null;
           if (application) {
               loadURL = System.getProperty("loadURLPath");
            } else {
               loadURL = getParameter("loadURLPath");
            }
            loadURL = new String(browse_here);
         urlBrowser = new URLBrowser(loadURL, this);
         desktopPane.add(urlBrowser);
         urlBrowser.show();
      } else if (actionCommand.equals("NSTX Web Tools")) {
          try {
                 // A failure to open the web tools page returns before any frame is sized or
                 // added.
                 NSTXframe = new NSTXFrame ( new URL ( "http://webtools.lab.example/nstx/Software/WebTools/ezatzplot.html" ), "NSTX Web Tools", true, true, true, true );
                  
          }
          catch ( Exception my5 ) {
              System.err.println(my5);
              return;
          }
          NSTXframe.setSize(800, 450);
          desktopPane.add ( NSTXframe );
          NSTXframe.moveToFront();
      } else if (actionCommand.equals("Get Credential")) {
         // The login dialog's result directly replaces the credential flag.
         credential = loginDialog.getLogin();
      } else if (actionCommand.equals("To Movie")) {
          System.out.println(System.getProperty("os.name").toString());
      }  else if (actionCommand.equals("Save All")) {
          // Save All writes every frame as NetCDF: the first to name.cdf, the others to
          // name_1.cdf, name_2.cdf and so on, then lists them one per line, with no final newline,
          // in name.glst. For "/d/run.glst" this gives /d/run.cdf, /d/run_1.cdf and /d/run.glst.
          // With no frames, get(-1) throws and the "not saved" dialog appears.
          GraphFrame selected1 = frameManager.getSelected();
          if (selected1 != null) {    
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Save GraphWindow File");
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            EMLFileFilter zfilter1 = new EMLFileFilter();
            chooser.addChoosableFileFilter(zfilter1);
            GFileFilter  zfilter0 = new GFileFilter();
            chooser.setFileFilter(zfilter0);
            NCFileFilter zfilter  = new NCFileFilter();
            chooser.addChoosableFileFilter(zfilter);
            GLSTFileFilter zfilter2 = new GLSTFileFilter();
            chooser.addChoosableFileFilter(zfilter2);
            
            try {
            java.io.File inputDirectory;
            if (saveDirectory != null) {
               inputDirectory = saveDirectory;
            }
            else inputDirectory = new java.io.File(System.getProperty("user.dir"));
            chooser.setCurrentDirectory(inputDirectory);
         } catch (Exception ez) {
             System.err.println("Error: " + ez);
         }
         int result = chooser.showSaveDialog(this);
         if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            String filename = null;
            java.util.Vector filenames = new java.util.Vector();
            try{
            filename = selectedFile.getCanonicalPath();
            }
            catch(Exception ez){
                System.err.println(ez);
            }
            try {
                   java.util.Vector selected = new java.util.Vector();
                   java.util.Vector frames = frameManager.getFrames();
                   if(filename.endsWith(".glst")){
                     filename = filename.replaceAll(".glst", "");
                   }
                   // one NetCDF file per frame, listed in a .glst file
                   int counter = 0;
                   for(int k = 0; k < frames.size(); k++){
                        GraphFrame selected2 = (GraphFrame)frames.get(k);
                        if(counter>=1){
                            selected2.writeNetCDF(filename+"_"+counter+".cdf");
                            filenames.add(filename+"_"+counter+".cdf");
                        }else{
                            selected2.writeNetCDF(filename+".cdf");
                            filenames.add(filename+".cdf");
                        }
                        counter++;
                        saveDirectory = chooser.getCurrentDirectory();
                   }
                   String myfilenameS = filename;
                 if (!myfilenameS.endsWith(".glst")){
                     myfilenameS=filename + ".glst";
                 }
               BufferedWriter bw = new BufferedWriter(new FileWriter(myfilenameS));
               for(int n = 0; n < filenames.size()-1; n++){
                   String s = (String)filenames.get(n);
                   bw.write(s);
                   bw.newLine();
               }
               String all = (String)filenames.get(filenames.size()-1);
               bw.write(all);
               bw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(desktopPane, filename + " not saved;  " + ex,
                      "File Not Saved", JOptionPane.ERROR_MESSAGE);
                }
           }
         }
      }  else if (actionCommand.equals("Save") || actionCommand.equals("Save All")) {
          // DataSource.write runs on the selected window before the chooser opens, even if the
          // user then cancels.
          GraphFrame selected = frameManager.getSelected();
          java.io.File inputDirectory;
          System.out.println("ElVis.java:  writing test netcdf");
          DataSource ds = new DataSource();
          if (selected != null) ds.write(selected.graphWindow);
          if (selected != null) {    
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Save GraphWindow File");
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            EMLFileFilter filter1 = new EMLFileFilter();
            chooser.addChoosableFileFilter(filter1);
            GFileFilter  filter0 = new GFileFilter();
            chooser.setFileFilter(filter0);
            NCFileFilter filter = new NCFileFilter();
            chooser.addChoosableFileFilter(filter);
            
            try {
            
            if (saveDirectory != null) {
               inputDirectory = saveDirectory;
            }
            else inputDirectory = new java.io.File(System.getProperty("user.dir"));
            chooser.setCurrentDirectory(inputDirectory);
         } catch (Exception ez) {
             System.err.println("Error: " + ez);
         }
         int result = chooser.showSaveDialog(this);
         if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            String filename = null;
            try{
            filename = selectedFile.getCanonicalPath();
            }
            catch(Exception ez){
                System.err.println(ez);
            }
            try {
               // The chosen file is always opened and closed first, receiving the native format
               // only for Save. Then .eml and .xml names are written as EML, .cdf names as NetCDF,
               // and any other name also gets NetCDF at name.cdf; for example plot.gw yields
               // plot.gw and plot.gw.cdf.
               FileOutputStream file = new FileOutputStream(filename);
               DataOutputStream data = new DataOutputStream(file);
               if (actionCommand.equals("Save")) {
                   selected.writeFile(data);
               }
               data.close();
                   if(filename.endsWith(".eml") || filename.endsWith(".xml")){
                      boolean suc =selected.writeEML(filename, selected);
                      if(suc){
                          JOptionPane.showMessageDialog(desktopPane, "Save successful!");
                      }else{
                          JOptionPane.showMessageDialog(desktopPane, "Error: File could not be saved!");
                      }
               
                   } else if (filename.endsWith(".cdf")) {
                       JOptionPane.showMessageDialog(desktopPane, "before saving");
                       selected.writeNetCDF(filename);
               
                   } else {
                        selected.writeNetCDF(filename+".cdf");
                    }
                saveDirectory = chooser.getCurrentDirectory();
            
         } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(desktopPane, filename + " not saved;  " + ex,
              "File Not Saved", JOptionPane.ERROR_MESSAGE);
         }
         }
      }
      } else if (actionCommand.equals("Print")) {
         System.out.println("Print "+printDirectory);
         System.out.println("Alex is right");
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            // The print dialog may offer a bar graph only when a selected panel in the frame holds
            // a DataTable. The returned folder is stored in Preferences in application mode and in
            // the printDirectory system property.
            boolean allowBarGraph = false;
            Vector graphPanelV = null;
            for (int index = 0; index < selected.graphPanelV.size(); index++) {
               GraphPanel graphPanel = (GraphPanel)selected.graphPanelV.get(index);
               if (graphPanel.getBorderSelected() && graphPanel.graph instanceof DataTable) {
                  allowBarGraph = true;
               }
            }
            printDirectory = selected.printDialog(printDirectory, allowBarGraph);
            System.out.println("Print to "+printDirectory);
            if(application) Preferences.savePRINT(printDirectory.toString());
            publicprintDirectory = printDirectory.toString();
            try{
                System.setProperty("printDirectory",printDirectory.getCanonicalPath());
            }catch(Exception ecx){
                System.err.println(ecx);
            }
         }
       } else if (actionCommand.equals("Fit Scope Panel")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            Dimension size = selected.getContentPane().getSize();
            selected.scopePanel.sizeToFit(size);
            selected.repaint();
         }
       } else if (actionCommand.equals("Reset Scope Panel")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            selected.scopePanel.resetCellSize();
            selected.repaint();
         }
       } else if (actionCommand.equals("Bigger Labels")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            // 1.25 and 0.8 are reciprocals (1.25 × 0.8 = 1), so Bigger Labels followed by Smaller
            // Labels returns the labels to their previous scale.
            selected.scopePanel.scaleLabels(1.25f);
            selected.repaint();
         }
       } else if (actionCommand.equals("Smaller Labels")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            selected.scopePanel.scaleLabels(0.8f);
            selected.repaint();
         }
       } else if (actionCommand.equals("Reset Label Height")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            selected.scopePanel.resetLabelHeight();
            selected.repaint();
         }
       } else if (actionCommand.equals("New GraphFrame")) {
          // The window is registered before its blank graph is added, so the frame manager builds
          // the frame first.
          GraphWindow gw = new GraphWindow("New");
          frameManager.addGraphWindow(gw);
          gw.addGraph(new Fx("_blank"), 0, 0);
       } else if (actionCommand.equals("Maximize & Fill")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.setSize(desktopPane.getSize());
            selected.setLocation(0, 0);
            selected.fillGraphs();
            selected.repaint();
            // A window with only the selected frame's name and interaction type 11 is broadcast,
            // so collaborators apply the same action to the frame of that name.
            GraphWindow gw = new GraphWindow(selected.graphWindow.name);
            gw.isInteraction = true;
            gw.interaction.setType(11);
            collaboratorFrame.sendGraphWindow(gw);
         }
       } else if (actionCommand.equals("Fit Graph")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
             selected.fitGraphs();
             selected.repaint();
         }
       } else if (actionCommand.equals("Fill Graphs")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
             selected.fillGraphs();
             selected.repaint();
          }
       } else if (actionCommand.equals("Add Row")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            selected.addRow();
            selected.revalidate();
            selected.repaint();
         }
       } else if (actionCommand.equals("Add Column")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.addColumn();
            selected.revalidate();
            selected.repaint();
          }
       } else if (actionCommand.equals("Start Collecting")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            frameManager.setCollector(selected);
          }
       } else if (actionCommand.equals("Stop Collecting")) {
          frameManager.stopCollector(frameManager.getSelected());
       } else if (actionCommand.equals("Duplicate")) {
          frameManager.duplicate();
       }else if (actionCommand.equals("Clear Row")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            // In JOptionPane, YES_OPTION and OK_OPTION are both 0, so comparing the Yes/No answer
            // with OK_OPTION performs the action only when Yes is chosen.
            int result = JOptionPane.OK_OPTION;
            result = JOptionPane.showInternalConfirmDialog(selected, 
              "Are you sure you want to clear the selected row?", "Clear Selected Row?",
              JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.OK_OPTION) selected.clearRow();
          }
       } else if (actionCommand.equals("Clear Column")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            int result = JOptionPane.OK_OPTION;
            result = JOptionPane.showInternalConfirmDialog(selected, 
              "Are you sure you want to clear the selected column?", "Clear Selected Column?",
              JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.OK_OPTION) selected.clearColumn();
          }
       } else if (actionCommand.equals("Clear Cell")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            int result = JOptionPane.OK_OPTION;
            result = JOptionPane.showInternalConfirmDialog(selected, 
              "Are you sure you want to clear the selected graph?", "Clear Selected Graph?",
              JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.OK_OPTION) selected.clearSingle();
          }
       } else if (actionCommand.equals("Clear All")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            int result = JOptionPane.OK_OPTION;
            result = JOptionPane.showInternalConfirmDialog(selected, 
              "Are you sure you want to clear all the graphs?", "Clear All?",
              JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.OK_OPTION) selected.clearAll();
          }
       } else if (actionCommand.equals("Delete Row")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            int result = JOptionPane.OK_OPTION;
            result = JOptionPane.showInternalConfirmDialog(selected, 
              "Are you sure you want to delete the selected row?", "Delete Row?",
              JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.OK_OPTION) selected.deleteRow();
          }
       } else if (actionCommand.equals("Delete Column")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            int result = JOptionPane.OK_OPTION;
            result = JOptionPane.showInternalConfirmDialog(selected, 
              "Are you sure you want to delete the selected column?", "Delete Column?",
              JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.OK_OPTION) selected.deleteColumn();
          }
       } else if (actionCommand.equals("Show NetCDF Panel")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) selected.showNetCDFPanel();
       } else if (actionCommand.equals("Fx -> Fxi")) {
         frameManager.fxToFxi();
       } else if (actionCommand.equals("Tile")) {
          frameManager.tile();
          // Tile, Hide and Show each broadcast an interaction window named "tile", with types -1,
          // -2 and -3 respectively, so collaborators repeat the desktop action.
          GraphWindow gw = new GraphWindow("tile");
          gw.isInteraction = true;
          gw.interaction.setType(-1);
          collaboratorFrame.sendGraphWindow(gw);
       } else if (actionCommand.equals("Hide")) {
          frameManager.iconify(true);
          GraphWindow gw = new GraphWindow("tile");
          gw.isInteraction = true;
          gw.interaction.setType(-2);
          collaboratorFrame.sendGraphWindow(gw);
       } else if (actionCommand.equals("Show")) {
          frameManager.iconify(false);
          GraphWindow gw = new GraphWindow("tile");
          gw.isInteraction = true;
          gw.interaction.setType(-3);
          collaboratorFrame.sendGraphWindow(gw);
       } else if (actionCommand.equals("Close All")) {
          // Close All removes every frame, sets the NetCDFPanel global flag and empties the graph
          // editor.
          frameManager.killAllFrames(false);
          NetCDFPanel.globalInd=true;
          graphEditor.clearAll();
       } else if (actionCommand.equals("Scope...")) {
          try {
                // The scope editor opens only with a credential. It is added to the desktop on
                // first use, when it has no parent yet, and afterwards only shown and
                // de-iconified.
                if(!credential) checkCredential();
                if(credential){
                    if (scopeEditor.getParent() == null) desktopPane.add(scopeEditor);
                    scopeEditor.show();
                    scopeEditor.setIcon(false);
                    scopeEditor.moveToFront();
                }
          } catch (Exception scope_iconized) {
            System.err.println("\nCan't deiconify Scope Editor.");
            System.err.println(scope_iconized);
         }
       } else if (actionCommand.equals("rplot...")) {
            // The remote-service commands share one pattern: authenticate against elVisServlet,
            // then start at once if a credential exists. Otherwise they set a pending flag and
            // call checkCredential, and a later valid credential event starts the service. The
            // cstate command reuses startRplot and differs only in serviceNameS.
            this.authenticated = credentialFrame.credentialPanel.checkAuthentication(this.elVisServlet, desktopPane);
            if (this.authenticated) {
                    this.serviceNameS = new String("rplot");
                if (credential) startRplot();
               else {
                  runRplot = true;
                  // pre-authentication occurs a-priori to execution.
                  this.checkCredential();
               }
            }
        } else if (actionCommand.equals("cstate...")) {
            this.authenticated = credentialFrame.credentialPanel.checkAuthentication(this.elVisServlet, desktopPane);
            if (this.authenticated) {
                    this.serviceNameS = new String("cstate");
                if (credential) startRplot();
               else {
                  runCstate = true;
                  // pre-authentication occurs a-priori to execution.
                  this.checkCredential();
               }
            }
        }

        else if (actionCommand.equals("transp...")) {
            this.authenticated = credentialFrame.credentialPanel.checkAuthentication(this.elVisServlet, desktopPane);
            if (this.authenticated) {
                    this.serviceNameS = new String("transp");
                if (credential) startTransp();
               else {
                  runTransp = true;
                  // pre-authentication occurs a-priori to execution.
                  this.checkCredential();
               }
            }
        }

         else if (actionCommand.equals("NumPy/Sage...")) { 
            this.authenticated = credentialFrame.credentialPanel.checkAuthentication(this.elVisServlet, desktopPane);
            if (this.authenticated) {
                    this.serviceNameS = new String("numpy");
                if (credential) startNumPy();
               else {
                  runNumpy = true;
                  // pre-authentication occurs a-priori to execution.
                  this.checkCredential(); 
               }
            }
        }

         else if (actionCommand.equals("balloon...")) {
            // Balloon uses the same gate but sets no serviceNameS, because startBalloon builds its
            // own frame.
            this.authenticated = credentialFrame.credentialPanel.checkAuthentication(elVisServlet, desktopPane);
            if (this.authenticated) {
                   System.out.println("balloon: " + credential);
                   if (credential) startBalloon();
               else {
                  runBalloon = true;
                  // pre-authentication occurs a-priori to execution.
                  this.checkCredential();
               }
            }
       } else if (actionCommand.equals("Whiteboard...")) {
             try {
             whiteboardFrame.show();
             whiteboardFrame.setIcon(false);
             whiteboardFrame.moveToFront();
          } catch (Exception white_iconized) {
            System.err.println("\nCan't deiconify whiteboardFrame.");
            System.err.println(white_iconized);
         }
       } else if (actionCommand.equals("Credential...")) {
          try {
             credentialFrame.show();
             credentialFrame.setIcon(false);
             credentialFrame.moveToFront();
          } catch (Exception cred_iconized) {
            System.err.println("\nCan't deiconify credentialFrame.");
            System.err.println(cred_iconized);
         }
       } else if (actionCommand.equals("Select All")) {
            // All selections in every frame are cleared first, then every cell of the selected
            // frame and the graph editor are selected.
            frameManager.unselectAll();
            GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.scopePanel.selectAll();
            graphEditor.selectAll();
          }
       } else if (actionCommand.equals("Unselect All")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.scopePanel.unselectAll();
            graphEditor.clearAll();
          }
       } else if (actionCommand.equals("Autoscale X")) {
         GraphFrame selected = frameManager.getSelected();
         if (selected != null) {
            selected.scopePanel.autoscale(true, false);
          }
       } else if (actionCommand.equals("Autoscale Y")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.scopePanel.autoscale(false, true);
          }
       } else if (actionCommand.equals("Autoscale X-Y")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.scopePanel.autoscale(true, true);
          }
       } else if (actionCommand.equals("Apply Scale All")) {
          GraphFrame selected = frameManager.getSelected();
          if (selected != null) {
            selected.scopePanel.applyScaleAll();
          }
       } else if (actionCommand.equals("Legend On/Off")) {
            GraphFrame selected = frameManager.getSelected();
            if (selected != null) {
               selected.scopePanel.legendToggle();
            }
      } else if (actionCommand.equals("Clear")) {
            GraphFrame selected = frameManager.getSelected();
            if (selected != null) {
                  int result = JOptionPane.OK_OPTION;
                  result = JOptionPane.showInternalConfirmDialog(selected, 
                  "Are you sure you want to clear the selected graph?", "Clear Selected Graph?",
                   JOptionPane.YES_NO_OPTION);
                  if (result == JOptionPane.OK_OPTION) NetCDFPanel.clearSingle(selected);
               }
       } else if (actionCommand.equals("Editor...")) {
            try {
               graphEditor.setIcon(false);
               graphEditor.moveToFront();
            } catch (Exception graph_ed_iconized) {
               System.err.println("\nCan't deiconify Graph Editor.");
               System.err.println(graph_ed_iconized);
            }
       } else if (actionCommand.equals("Content")) {
          // A closed help frame cannot be shown again, so a new one is built and added; an
          // iconified one is restored instead.
          if (helpFrame.isClosed()) {
             helpFrame = new HelpFrame();
             desktopPane.add(helpFrame);
          } else {
              if (helpFrame.isIcon()) {
                   try {
                    helpFrame.setIcon(false);
                 } catch (Exception h_iconized) {
                   System.err.println("\nCan't deiconify Help.");
                   System.err.println(h_iconized);
                 }
              }
          }
          helpFrame.show();
          helpFrame.moveToFront();
       } else if (actionCommand.equals("About")) {
          JOptionPane about = 
          new JOptionPane("ElVis - Scientific Visualization Software\nDeveloped at the Example Research Laboratory\n12/8/08 - for Java 1.5 or 1.6\nContact:  Alex Example\nsupport@lab.example\n"+version);
          JOptionPane.showMessageDialog(desktopPane, about.getMessage());
       } else  if (actionCommand.equals("Look and Feel")) {
                // The dialog lists installed looks and feels by display name plus "ElVis Classic".
                // A cancelled dialog leaves choice null and changes nothing. A display name that
                // is not installed makes className null, and the catch then reports the failure.
                UIManager.LookAndFeelInfo[] looks = 
                UIManager.getInstalledLookAndFeels();
                HashMap lafMap = new HashMap();
                String[] lafArray = new String[looks.length + 1];
                for (int i = 0; i < looks.length; i++) {
                    System.out.println(looks[i].getClassName());
                    lafArray[i] = looks[i].getName();
                    lafMap.put(looks[i].getName(), looks[i].getClassName());
                }
                lafArray[looks.length] = "ElVis Classic";
                if(trial==0) {
                    choice = 
                    (String) JOptionPane.showInputDialog(this,
                       "Look and Feel",
                       "Set ElVis Look and Feel",
                       JOptionPane.PLAIN_MESSAGE, null, 
                       lafArray, 
                       ElVis.choice);
                       if(application) Preferences.saveTheme(choice,false);
                   }
                if(count){
                    choice = 
                    (String) JOptionPane.showInputDialog(this,
                       "Look and Feel",
                       "Set ElVis Look and Feel",
                       JOptionPane.PLAIN_MESSAGE, null,
                       lafArray, 
                       lafArray[0]);
                     trial=0;
                     if(application) Preferences.saveTheme(choice,false);
                     count=false;
                   }
                if (choice != null) {
                      String className="ElVis Classic";
                      if(!choice.equals(className)) {
                       className = (String) lafMap.get(choice);
                      }
                    try {
                        if(className.equals("ElVis Classic")) {
                            MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());  // Elvis Classic
                            UIManager.setLookAndFeel(new MetalLookAndFeel());
                        } else  {
                              if(choice.equals("Metal")) {
                                  // The first three characters of java.version pick the Metal
                                  // theme; "1.6.0_45" gives "1.6", so OceanTheme is loaded by
                                  // reflection. Any other prefix keeps the current Metal theme.
                                  String jvm_version_string=System.getProperty("java.version").substring(0,3);
                                  if(jvm_version_string.equals("1.5") || jvm_version_string.equals("1.6") ) {
                                      // Use reflection and try/catch to avoid compile and run-time problems.
                                      MetalLookAndFeel.setCurrentTheme((MetalTheme)Class.forName ("javax.swing.plaf.metal.OceanTheme").getConstructor(null).newInstance (null));
                                  }
                              }
                              UIManager.setLookAndFeel(className);
                        }

                        // Already-built components keep their old look until the tree is updated
                        // from this applet.
                        SwingUtilities.updateComponentTreeUI(this);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Failed to load look and feel");
                    }
                }

        } else if (actionCommand.equals("<----|---->") ||
                    actionCommand.equals("QuickLook")) {
        } else if (e.getSource() == urlBrowser.getTF() ||
                    e.getSource() == urlBrowser.getReloadB()) {
                // Pressing Enter in the browser's address field or its reload button loads the
                // current URL through browse.
                browse(urlBrowser.getURL());
         }
   
        
        
        
  }

   /**
    * A valid credential sets the flag and starts at most one pending service, checked in the order
    * rplot/cstate, transp, numpy, balloon, and clears the flags it served. An invalid event
    * changes nothing.
    */
   public void credentialEventOccurred(CredentialEvent evt) {
      System.out.println("credentialEventOccurred !!");
      System.out.println("  " + evt.getValid());
      if (evt.getValid()) {
         credential = true;
         if (runRplot || runCstate) {
            startRplot();
            runRplot = false;
            runCstate = false;
         } else if (runTransp) {
            startTransp();
            runTransp = false;
         } else if (runNumpy) {
            startNumPy();
            runNumpy = false;
         } else if (runBalloon) {
            startBalloon();
            runBalloon = false;
         }
      }
   }

   /**
    * Balloon frames report finished NetCDF results here; a null URL is ignored.
    */
   public void netCDFEventOccurred(NetCDFEvent evt) {
      System.out.println("NetCDFEventOccurred !!");
      System.out.println("  " + evt.getURL());
      String urlStr = evt.getURL();
      if (urlStr != null) {
         loadNetCDF(urlStr);
      }
   }

   /**
    * Creates a remote-service GraphFrame for serviceNameS with the user name and folder from the
    * credential frame, records it in cLFrame and hands it to the frame manager. If anything
    * throws, every running transp frame gets a Python exit line, and every running rplot frame
    * gets its "*A!" text.
    */
   private void startRplot() {
      String nameS,
             pshrS;
         try {
            nameS = credentialFrame.credentialPanel.getUsername();
            System.out.println("nameS: " + nameS);
            pshrS = credentialFrame.getPshrdir();
            System.out.println("pshrS: " + pshrS);
            GraphFrame cL = new GraphFrame(
                  serviceNameS,
                  elVisServlet, hostName, nameS,
                  pshrS, frameManager);
            cLFrame.add(cL);
            cL.setWhiteBoardFrame(whiteboardFrame);
            frameManager.receivedDataSet(cL);
            // supply focus to input field 
            cL.clPanel.input.requestFocusInWindow();
         } catch (Exception ex) {
               for(int j=0;j<cLFrame.size();j++){
                    //Kill the transp python process
                   if(cLFrame.get(j).prog.equals("transp") && 
                           cLFrame.get(j).programRunning){
                        cLFrame.get(j)
                                .transpPanel.clpanel.
                                enterText("import sys; sys.exit()",false);
                   }
                   //Send interupt command to rplot so that in can
                   //be started and terminated again
                   else if(cLFrame.get(j).prog.equals("rplot") && 
                           cLFrame.get(j).programRunning){
                        cLFrame.get(j)
                                .clPanel.
                                enterText("*A!",false);
                   }
               }
         } 
   } 

   /**
    * Same as startRplot but with the service fixed to "transp" and no whiteboard attached to the
    * new frame.
    */
   private void startTransp() {
      String nameS,
             pshrS;
         try {
            nameS = credentialFrame.credentialPanel.getUsername();
            System.out.println("nameS: " + nameS);
            pshrS = credentialFrame.getPshrdir();
            System.out.println("pshrS: " + pshrS);
            GraphFrame cL = new GraphFrame(
                  "transp",
                  elVisServlet,
                  hostName, nameS,
                  pshrS, frameManager);
            cLFrame.add(cL);
            frameManager.receivedDataSet(cL);
            // supply focus to input field 
            cL.clPanel.input.requestFocusInWindow();
         } catch (Exception ex) {
               for(int j=0;j<cLFrame.size();j++){
                    //Kill the transp python process
                   if(cLFrame.get(j).prog.equals("transp") && 
                           cLFrame.get(j).programRunning){
                        cLFrame.get(j)
                                .transpPanel.clpanel.
                                enterText("import sys; sys.exit()",false);
                   }
                   //Send interupt command to rplot so that in can
                   //be started and terminated again
                   else if(cLFrame.get(j).prog.equals("rplot") && 
                           cLFrame.get(j).programRunning){
                        cLFrame.get(j)
                                .clPanel.
                                enterText("*A!",false);
                   }
               }
         } 
   } 

   /**
    * Uses pythonServlet instead of elVisServlet. In the cleanup condition the grouping makes every
    * transp frame match, running or not, while numpy frames must be running; both receive the
    * Python exit line.
    */
   private void startNumPy() {
      String nameS,
             pshrS;
         try {
            nameS = credentialFrame.credentialPanel.getUsername();
            System.out.println("nameS: " + nameS);
            pshrS = credentialFrame.getPshrdir();
            System.out.println("pshrS: " + pshrS);
            System.out.println("Python Servlet is " + pythonServlet);
            GraphFrame cL = new GraphFrame(
                  "NumPy/Sage",
                  pythonServlet,
                  hostName, nameS,
                  pshrS, frameManager);
            cLFrame.add(cL);
            frameManager.receivedDataSet(cL);
            // supply focus to input field 
            cL.clPanel.input.requestFocusInWindow();
         } catch (Exception ex) {
               for(int j=0;j<cLFrame.size();j++){
                    //Kill the transp python process
                   if(cLFrame.get(j).prog.equals("transp") || 
                           (cLFrame.get(j).prog.equals("numpy") && 
                           cLFrame.get(j).programRunning)){
                        cLFrame.get(j)
                                .transpPanel.clpanel.
                                enterText("import sys; sys.exit()",false);
                   }
                   //Send interupt command to rplot so that in can
                   //be started and terminated again
                   else if(cLFrame.get(j).prog.equals("rplot") && 
                           cLFrame.get(j).programRunning){
                        cLFrame.get(j)
                                .clPanel.
                                enterText("*A!",false);
                   }
               }
         } 
   } 

   /**
    * Builds a balloon service frame with no error handling; registering this object means that
    * NetCDF URLs the frame produces are loaded through netCDFEventOccurred.
    */
   private void startBalloon() {
      String nameS,
             pshrS;
      nameS = credentialFrame.credentialPanel.getUsername();
      System.out.println("nameS: " + nameS);
      pshrS = credentialFrame.getPshrdir();
      System.out.println("pshrS: " + pshrS);
      BalloonFrame balloonFrame = new BalloonFrame("Balloon Web Service",
               desktopPane, pshrS, nameS, elVisServlet, credentialServlet); 
      balloonFrame.addNetCDFEventListener(this);
      desktopPane.add(balloonFrame);       
      balloonFrame.show();
   } 
   
   public void hyperlinkUpdate(HyperlinkEvent evt) {
        //only react to activated links
        if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED){ 
            String url=evt.getURL().toString();
            browse(url);
            //remember the directory part of the link as the next browse location
            if(!url.contains("nstx")&&!url.contains("swift")){
                browse_here = url+"";
                int index=browse_here.lastIndexOf("/");
                browse_here=""+browse_here.substring(0,index);
            }
            if(application) Preferences.saveURL(browse_here);
        }
    }
    
    /**
     * The URL suffix picks the handler: .scope files open a scope window when a credential exists,
     * .html pages are shown, .lst loads an image list, and .eml or .xml loads EML. Anything else
     * is tried as NetCDF and shown as a page whenever that fails or the browser is set to stay
     * open.
     */
    private void browse(String textWebPath){
        System.out.println("browse - " + textWebPath);
        if(!textWebPath.contains("nstx")){
            browse_here = textWebPath+"";
            int index=browse_here.lastIndexOf("/");
            browse_here=""+browse_here.substring(0,index);
        }
        if(application) Preferences.saveURL(browse_here);
        if (textWebPath.endsWith(".scope")) {
            ScopeFile sf = new ScopeFile();
            URL sfURL = null;
            try {
                sfURL = new URL(textWebPath); 
            } catch (Exception ex) {
                System.out.println(textWebPath+" "+ex);
                return;
            }
            // ScopeFile.read returns the parsed file, replacing the empty instance created above;
            // the browser is disposed whether or not a scope window was built.
            sf = sf.read(sfURL);
            if(!credential){
            }
            if (credential) {
               if (!application) showStatus("Retrieving Scope data");
               frameManager.show(scopeEditor);
               GraphWindow gw = scopeEditor.createScopeWindow(sf);
               gw.originalClient = myName;
            }
            urlBrowser.dispose();
         }else if (textWebPath.endsWith(".html")) {
            webTools = urlBrowser;
            webTools.setPage(textWebPath);
         }else if (textWebPath.endsWith(".lst")) {
            // list file of images
            loadImageList(textWebPath);
            if(urlBrowser.disposeAfterLoading){
                urlBrowser.dispose();
            }
         }else if (textWebPath.contains(".eml")||textWebPath.endsWith(".xml")) {
            loadEML(textWebPath);
            if(urlBrowser.disposeAfterLoading){
                urlBrowser.dispose();
            }
         }else {
            if (!application) showStatus("Loading " + textWebPath);
            
            boolean success = loadNetCDF(textWebPath);
            if(urlBrowser.disposeAfterLoading && success){
                urlBrowser.dispose();
            }else{
               // either could not connect to html site or URL not found.
               urlBrowser.setPage(textWebPath);
            }
         }
         if (!application) showStatus("");    
    }
   /**
    * A malformed URL only prints a message. Otherwise the list becomes one Fxm graph in a type 8
    * window, and setupFrame wires that window's frame.
    */
   private void loadImageList(String movieList) {
      System.out.println("play frames listed in:  " + movieList);
      URL mUrl = null;
      try {
         mUrl = new URL(movieList);
      } catch (Exception e) {
          //encountered a malformed url
          System.out.println(movieList+" "+e);
          return;
      }
      Fxm fxm = new Fxm(mUrl, this, -1);
      GraphWindow w = new GraphWindow(fxm.name);
      w.setType(8);
      w.addGraph(fxm, 0, 0);
      frameManager.addGraphWindow(w);
      setupFrame();
   }

   /**
    * Loads EML from a URL, replaces the title text of graph (0,0) in every resulting window,
    * stamps the local client name and forwards each window to collaborators; exceptions go to the
    * caller.
    */
   public static void loadEML(URL url, String title,String sender) throws Exception {
            if(application){
           }
         EMLProc emlp   = new EMLProc(url);
         java.util.Vector wV = emlp.getGraphWindowVector();
         for (int w = 0; w < wV.size(); w++) {
            GraphWindow gw = (GraphWindow)wV.elementAt(w);
            gw.getGraph(0, 0).titleLabel.text = title;
            gw.originalClient = myName;
            frameManager.addGraphWindow(gw);
            if (collaborationServlet != null && collaboratorFrame!= null)
              collaboratorFrame.sendGraphWindow(gw);
        }
    }

    /**
     * Takes the text from the first "%%" up to the last "%%", strips the markers, and builds both
     * a local path under /p/fgweb/ and a URL under the fixed web prefix. It loads the URL as
     * NetCDF and returns the local path.
     */
    public String loadCDF(String url){
        String file="";
        String nurl=url.substring(url.indexOf("%%"),url.lastIndexOf("%%"));
        file="/p/fgweb/"+nurl;
        file=file.replace("//", "/");
        String pre="http://www.lab.example/fgweb";
        nurl=pre+nurl;
        nurl=nurl.replace("%%","");
        file=file.replace("%%","");
        System.out.println(nurl);
        loadNetCDF(nurl);
        return file;
    }
    
    /**
     * Asks pythonServlet to delete a file by sending the path as the delFile query value with
     * every '/' replaced by '%', for example "/tmp/a.nc" becomes "%tmp%a.nc". Opening the input
     * stream sends the request; the response is not read.
     */
    public void delFile(String file){
        System.out.println("Elvis - request to delete file");
        String connectoToServlet = this.pythonServlet;
        System.out.println(connectoToServlet);
        connectoToServlet += "?"+"delFile=";
        connectoToServlet+=file.replace("/", "%");
        System.out.println("connectoToServlet = " + connectoToServlet);
        try {
            URL url = new URL(connectoToServlet);
            URLConnection urlConnection = url.openConnection();
            System.out.println("  urlConnection = " + urlConnection);
            DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
        } catch (Exception e) {
            System.out.println("CLPanel::connectToServlet " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Tries the name as a URL first; any exception from that path falls back to treating it as a
     * local file. It returns the number of windows added, which init uses to decide whether to try
     * the next numbered file.
     */
    private int loadEML(String emlfile) {
      
        EMLProc emlp = null; 
        java.util.Vector wV = null;
        try {
            URL emlurl = new URL(emlfile);
            emlp   = new EMLProc(emlurl);
        } catch(Exception e) {
            emlp = new EMLProc(emlfile);
        }
        wV = emlp.getGraphWindowVector();
        for (int w = 0; w < wV.size(); w++) {
            GraphWindow gw = (GraphWindow)wV.elementAt(w);
            gw.originalClient = myName;
            frameManager.addGraphWindow(gw);
            if (collaborationServlet != null && collaboratorFrame != null) {
               collaboratorFrame.sendGraphWindow(gw);
            }
        }
        return wV.size();
    }
   
   /**
    * Uses the same URL-then-file fallback. A null netcdfFile returns false so browse can show the
    * URL as a page instead. Files not written by ElVis get a NetCDFPanel on the selected frame.
    * True is returned even when zero windows were produced.
    */
   private boolean loadNetCDF(String urlStr) {
      
      NetCDFProc ncp = null; 
      try {
         URL url = new URL(urlStr);
         ncp   = new NetCDFProc(url);
      } catch (Exception e) {
          ncp = new NetCDFProc(urlStr);
      }
      if(ncp.netcdfFile==null){return false;};
      java.util.Vector wV = ncp.getGraphWindowVector();
      for (int w = 0; w < wV.size(); w++) {
          GraphWindow gw = (GraphWindow)wV.elementAt(w);
          gw.originalClient = myName;
          frameManager.addGraphWindow(gw);
          if (collaborationServlet != null && collaboratorFrame != null) {
              collaboratorFrame.sendGraphWindow(gw);
          }
      }
      // files not written by ElVis also get a NetCDFPanel
      if(wV.size()>0){
            if(!ncp.isElVis()){
            GraphFrame selected = frameManager.getSelected();
            selected.scopePanel.getGraphPanel(0, (selected.nColumns-1)).setBlankGraph();    
            NetCDFPanel ncPanel = new NetCDFPanel(selected, ncp.getNetcdfFile());
            selected.insertNetCDFPanel(ncPanel);
            selected.setNetCDFPanel(ncPanel);
            }
            setupFrame();
      }
      return true;
   }
   
   /**
    * Treats each line of the list file as a NetCDF path or URL, the format Save All writes.
    * Results of the individual loads are ignored and the method always returns true.
    */
   private boolean loadGLST(String urlStr){
       try{
            BufferedReader br = new BufferedReader(new FileReader(urlStr));
            String str;
            while ((str=br.readLine()) != null)   {
                loadNetCDF(str);
            }  
            br.close();
       }catch(FileNotFoundException e){
           System.err.println(".glst file is not found in the current directory");
           e.printStackTrace();
       }catch(IOException e){
           System.err.println("Error when reading the file");
           e.printStackTrace();
       }
      return true;
   }

   /**
    * Parses a gnuplot file into one window, publishes it locally and to collaborators, then wires
    * the new frame.
    */
   public void loadGnuplotFile(String filename) {
      GNUPlot gp   = new GNUPlot(filename);
      GraphWindow gw = gp.getGraphWindow();
      gw.originalClient = myName;
      frameManager.addGraphWindow(gw);
      if (collaborationServlet != null && collaboratorFrame != null) {
         collaboratorFrame.sendGraphWindow(gw);
      }
      setupFrame();
   }

   /**
    * Assumes the frame manager's selected frame is the one just added. It connects that frame to
    * the collaborator frame, the whiteboard and the graph editor, then selects its first cell. In
    * embedded mode the main window is resized to the frame plus 80 by 100, so 640 by 480 becomes
    * 720 by 580.
    */
   private void setupFrame() {
      GraphFrame gframe = frameManager.getSelected();
      gframe.setCollaboratorFrame(collaboratorFrame);
      gframe.setWhiteBoardFrame(whiteboardFrame);
      gframe.setGraphEditor(frameManager.getGraphEditor());
      frameManager.unselectAll();
      gframe.scopePanel.selectFirst();
      frameManager.getGraphEditor().setFields(gframe.scopePanel);
      if (kepler) {
         Dimension fdim = gframe.getSize();
         Dimension mdim = new Dimension((int)fdim.getWidth()+80, (int)fdim.getHeight()+100);
         mainFrame.setSize(mdim);
      }
   }

   /**
    * With no user name entered, the credential frame is shown and false is returned. Otherwise the
    * passphrase is read and a credential is requested; on failure the frame is shown again. The
    * result is also stored in the credential flag.
    */
   public boolean checkCredential() {
      userName = getUsername();
      if ((userName == null) || (userName.length() == 0)) {
         credentialFrame.show();
         try {
            credentialFrame.setIcon(false);
         } catch (Exception e) {}
         credential = false;
      } else {
         passphrase = getPassphrase();
         credential = credentialFrame.credentialPanel.getCredential(userName, passphrase);
         if (!credential) {
            credentialFrame.show();
            try {
               credentialFrame.setIcon(false);
            } catch (Exception e) {}
         }
      }
      return credential;
   }

   /**
    * Reads the name from the credential panel and caches it in the static userName that
    * checkCredential tests.
    */
   public String getUsername() {
      userName = credentialFrame.credentialPanel.getUsername();
      return userName;
   }

   /**
    * Reads the passphrase from the credential panel and caches it in the static passphrase field
    * before returning it.
    */
   public String getPassphrase() {
      passphrase = credentialFrame.credentialPanel.getPassphrase();
      return passphrase;
   }
}
