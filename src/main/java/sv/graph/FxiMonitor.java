package sv.graph;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FxiMonitor class is a subclass of Fxi that displays successive plot
 * files at a set interval of time.<p>
 */
public class FxiMonitor extends Fxi implements Runnable {
  private static final long serialVersionUID = -1343808927703277909L;
  
  boolean monitoring = false;  // true to watch for fileset updates

  // System dependent name control:
  private String startName;    // The name of the first or only file from the command line  
  private String pathS;        // The path of the first or only file from the command line
  private String fnameS;       // The name of the first or only file from the command line 
  private String prefixS;      // The file name prefix (without path).
  private String numberS;      // The file number string
  private String suffixS;      // The file name suffix.
  private int nDigits;         // The number of digits in the base of numberS
  private int prefixLength;    // The length of the file name prefix (without path).
  private int fileNumber;      // The number of the current file

  /**
   * Creates an FxiMonitor from the full path of the first numbered plot file.
   *
   * @see GraphEditor
   */
  public FxiMonitor(String name) {
    super(name);
    System.out.println("FxiMonitor::  " + name);
    showLegendB = false;
    setPlotSize(0.85f, 0.78f);  //   (x, y
    
// The full path to the first or only file name is passed in
    startName = name;
    // With no "/" in the name, lastIndexOf gives -1, so pathS becomes "" and fnameS is the whole
    // name. For example, "/data/run007.plt" gives pathS "/data/" and fnameS "run007.plt".
    pathS = startName.substring(0, startName.lastIndexOf("/") + 1);
    fnameS = startName.substring(startName.lastIndexOf("/") + 1);
    // This must run before getFiles, because makeName builds the next name from the prefixS,
    // numberS and suffixS fields that parseName sets.
    fileNumber = parseName(fnameS);
    getFiles();  // This reads the consecutively numbered files that exist
    
// If we are monitoring, check for new file sets now and again.
    Thread poller = new Thread(this);
    poller.setDaemon(true);      // so it does not keep the program alive
    poller.start();
  } // end constructor
   
  public void startMonitor(){
    monitoring = true;
  }
  
  public void stopMonitor(){
    monitoring = false;
  }
  
  /**
   * The daemon thread never exits. While idle it wakes every 4 s; while monitoring, each pass
   * sleeps twice, so it polls about every 8 s.
   */
  public void run() {
    /*
     * Repeatedly (at a time interval) check the monitoring directory for new 
     * fileset.
     */
    while (true) {  // Do forever
      // Is monitoring needed now ?
      if (monitoring) {
        getFiles();
        try {
          SleepThread.sleep(4000L);
        } catch (Exception e) {
          System.err.println("Can't sleep:" + e);
        }
      }
      
      try {
        SleepThread.sleep(4000L);
      } catch (Exception e) {
        System.err.println("Can't sleep:" + e);
      }
      
    } // end while     
  } // end run
  
  private void getFiles() {
    int fxnFileCount=0;   
    boolean nextFile = true;
    PlotFile file;

    // The scan stops at the first missing number, so a gap hides every later file. fileNumber is
    // left at that missing number, so the next poll resumes from there.
    while (nextFile)  {   // Keep looking until the file is not found
      file = new PlotFile(pathS, fnameS);
      if (!file.found)  {
        nextFile = false;
      } else {
        // Generate a data set from this file and draw it
        addDataset(file.toDataset(prefixS, fileNumber));
        fxnFileCount++;
      
        // Create a name for the next expected file
        fileNumber = fileNumber + 1;
        fnameS = makeName(fileNumber);
      } // end else file read OK 

    } // End while nextFile
        
    // Ranges and the end index are recomputed only when at least one new set was added.
    if (fxnFileCount>0) {
      globalMinMax();
      endIndex();
      if (graphPanel != null) {
        graphPanel.repaint();  // need to get the newly defined plots drawn on the screen.
        graphPanel.scopePanel.graphFrame.vcrPanel.slider.setValue(100);
      }
    } // end if set found
  return;
  } // end method
  
  /**
   * For prefixS "run", numberS "007", suffixS ".plt" and index 12: padd is 1, so positions 4 to 6
   * are replaced by "12", giving "run012.plt". An index with more digits than numberS replaces
   * the whole number: numberS "99" and index 100 give "run100.plt".
   */
  private String makeName(int index) {
    String indexS = String.valueOf(index);
    StringBuffer newS = new StringBuffer(prefixS + numberS + suffixS);
    // Padd with zeros:
    int padd = numberS.length()-indexS.length();
    newS.replace(prefixLength + Math.max(padd, 0), prefixLength + padd + indexS.length(), indexS);
    return newS.toString();
  }
  
  /**
   * For "run007.plt" this sets prefixS "run", numberS "007" and suffixS ".plt", and returns 7. The
   * suffix starts at the first ".". The number runs from the first digit up to that dot, so the
   * prefix must hold no digit. A name with no digit makes matcher.start() throw.
   */
  private int parseName(String name) {
    // Finds the numeric part of file name and returns it.

    // Set fields from name:
    String prefixAndNumber = name.substring(0, name.indexOf("."));
    suffixS = name.substring(name.indexOf("."));

    Pattern myPattern = Pattern.compile("\\d");  // Match digits
    Matcher matcher = myPattern.matcher(prefixAndNumber);
    matcher.find();
    
    numberS = prefixAndNumber.substring(matcher.start());
    nDigits = numberS.length();
    int numeric = (new Integer(prefixAndNumber.substring(matcher.start()))).intValue();
    prefixS = prefixAndNumber.substring(0, matcher.start());
    prefixLength = prefixS.length();

    return numeric;
  } // end parseName method
  
}  // end class
