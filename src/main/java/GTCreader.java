import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import sv.graph.GTCgrid;
import sv.graph.SleepThread;

/**
 * Command-line tool driven by system properties. It either renders one snap file to a jpg or
 * watches the run directory and renders each new snap*.out file.
 */
public class GTCreader
{
  public static GTCreader gtcreader = new GTCreader();
  public static boolean application = false;
  private  File loadDirectory = null;
  /**
   * When true, every render uses the fixed globalPhiMin/globalPhiMax; when false, renderFile
   * widens them from each grid.
   */
  private static boolean globalPhiMinMax = false;
  private static float phiMin;
  private static float phiMax;
  /**
   * Starting at the extreme floats means the first grid's min and max always replace these.
   */
  private static float globalPhiMin = Float.MAX_VALUE;
  private static float globalPhiMax = -Float.MAX_VALUE;

  /* Java Applications */

  public static void main(String args[])
  {
    String xzFileS     = System.getProperty("xzfile");
    String imageFileS  = System.getProperty("imagefile");
    String variableS   = System.getProperty("variable");

    String phiMinS     = System.getProperty("phiMin");
    String phiMaxS     = System.getProperty("phiMax");

    String monitorS    = System.getProperty("monitor");

    if (monitorS == null)  monitorS = new String("false");

    // Both bounds must be given or neither is used. A value that is not a number makes the Float
    // constructor throw NumberFormatException.
    if (phiMinS != null  &&  phiMaxS != null)
      {
	globalPhiMin = new Float(phiMinS).floatValue();
	globalPhiMax = new Float(phiMaxS).floatValue();

	globalPhiMinMax = true;
      }

    System.out.println("monitorS = " + monitorS);

    // Only the exact, case-sensitive string "true" starts monitoring.
    if (monitorS.equals("true"))
      {
	gtcreader.monitoring(variableS, phiMinS, phiMaxS);
	System.out.println("Done monitoring");
	System.exit(0);
      }
    else if (xzFileS != null && imageFileS != null)
      {

	gtcreader.renderFile(xzFileS, imageFileS, variableS);
      }
  }

  /* Monitor the run output directory and create image files for 2-D array */

  private void monitoring(String variableS, String phiMinS, String phiMaxS)
  {
    System.out.println("monitoring");

    String runStatusS     = new String("Running");
    String runDirS        = System.getProperty("user.dir");
    // The run name is the last path component of the working directory, e.g. "/a/b/run7" gives
    // "run7".
    String runNameS       = runDirS.substring(
					      runDirS.lastIndexOf("/") + 1);
    System.out.println("runNameS = " + runNameS);

    String listFileS      = runDirS.replaceFirst("/p/fgweb", "/p/fgweb/w3_html");
    listFileS             = listFileS.concat("/" + runNameS + ".lst");

    System.out.println("listFile = " + listFileS);

    String imageFileS;
    String imageURLDirS   = runDirS.replaceFirst("/p", "http://w3.lab.example");

    System.out.println("imageURLDir = " + imageURLDirS);

    String pshrDirS;

    int index = runDirS.indexOf("pshr");
    // The working directory must contain "pshr" followed by at least four more characters, or
    // substring throws.
    pshrDirS = runDirS.substring(index, index + 8);

    // Read in new .out and check jpg file

    while (runStatusS.equals("Running"))
      {
	//  monitor for files snap?.out

	String newSnapFile = getSnapFile(runDirS);

	System.out.println("  newSnapFile = " + newSnapFile);

	// render phi(x,z) file from snap file

	if (newSnapFile == null)         // sleep and try again
	  {
	    try
	      {
		SleepThread.sleep(3000);
		// The status is re-read only when no snap file is waiting, so the loop renders all pending
		// files before it can stop.
		runStatusS = getRunStatus(runNameS + ".log.run");     // check run status
		System.out.println("runStatusS = " + runStatusS);
	      }
	    catch(Exception e)
	      {
		System.err.println("Can't sleep:" + e);
	      }
	  }
	else
	{
	  // replaceFirst takes a regex, so "." matches any character. For "snap3.out" the result is
	  // "snap3.jpg".
	  imageFileS = newSnapFile.replaceFirst(".out", ".jpg");

	  System.out.println("  imagefile = " + imageFileS);
	  
	  // A failed render leaves no jpg, so getSnapFile picks the same file again after the pause.
	  if (renderFile(newSnapFile, imageFileS, variableS) != null )
	    {
	      writeListFile(listFileS, imageURLDirS.concat("/" + imageFileS));
	      makeLink(imageFileS, pshrDirS, runNameS);
	    }
	  else // no image file was produced
	    {
	      try
		{
		  SleepThread.sleep(1000);
		}
	      catch(Exception e)
		{
		  System.err.println("Can't sleep:" + e);
		}
	    }
	} // else
      } // while

    //  Render all snap files _AFTER_ the run has ended.

    readPhiMinMax();

    System.out.println("render all with " + globalPhiMin + " " + globalPhiMax);

    // The range read back from phiminmax is now fixed, so all final images share one colour scale
    // and renderFile no longer widens it.
    globalPhiMinMax = true;

    File runDir = new File(runDirS);
    String[] files = runDir.list();

    Vector vfiles = new Vector();

    for (int i = 0; i < files.length; i++)
      {
	if (files[i].endsWith(".out") &&
	    files[i].startsWith("snap"))
	  vfiles.add(files[i]);
      }

    // Re-renders every snap file, overwriting the jpgs made during the run with the common range.
    for (int i = 0; i < vfiles.size(); i++)
      {
	String snapFile = (String) vfiles.elementAt(i);
	
	imageFileS = snapFile.replaceFirst(".out", ".jpg");

	System.out.println("  imagefile = " + imageFileS);

	renderFile(snapFile, imageFileS, variableS);

	makeLink(imageFileS, pshrDirS, runNameS);
      }
  }


  private void makeLink(String imageFileS, String pshrDirS, String runNameS)
  {
    // -f replaces an existing link of the same name. The process is started but not waited for.
    String lnCommandS = 
      new String("/bin/ln -f " + imageFileS + " /p/fgweb/w3_html/gtc/" + pshrDirS + "/" + runNameS );

    System.out.println(lnCommandS);

    try
      {
	Runtime mylinux = Runtime.getRuntime();
	Process dolink = mylinux.exec(lnCommandS);
      }
    catch(Exception e)
      {
	System.err.println(e);
      }
  }

  /* Scan the run directory for snap*.out files and take the first
   one for which a matching jpg file does not exist yet. */

  private String getSnapFile(String runDirS)
  {
    // Returns null when every snap*.out file already has a jpg. The order comes from File.list, so
    // "first" is not by snap number.
    String suitableFileFound = null;       //  will be set to found .out filename if this file should be graphed
    File runDir = new File(runDirS);
 
    String[] files = runDir.list();  //  get the filenames in runDirS directory
    
    // Search through file names and find snap*.out files

    Vector outFiles = new Vector();   // vector of out file names without .out suffix
    Vector jpgFiles = new Vector();   // vector of jpg file names without .jpg suffix 

    for (int i = 0; i < files.length; i++)
      {
	// Roots are cut at the first dot, so "snap3.out" and "snap3.jpg" both give "snap3". Any jpg
	// counts, not only snap ones.
	if (files[i].endsWith(".out") &&
	    files[i].startsWith("snap"))
	  outFiles.add(files[i].substring(0, files[i].indexOf(".")));
	else if (files[i].endsWith(".jpg"))
	  jpgFiles.add(files[i].substring(0, files[i].indexOf(".")));
      }

    // Now cycle through .out files to find the first without a jpg

    for (int i = 0; i < outFiles.size(); i++)
    {

      String newFileRoot =  (String) outFiles.elementAt(i);

      // check if there is a corresponding .jpg file

      for (int j = 0; j <  jpgFiles.size(); j++)
	{

	  if (newFileRoot.equals((String) jpgFiles.elementAt(j)))
	    {
	      newFileRoot = null;
	      break;       // break from inner loop
	    }
	}

      if (newFileRoot != null)
	{
	  suitableFileFound = newFileRoot + ".out";

	  return suitableFileFound;
	}
    }

  return suitableFileFound;
  }


/* Update phi minmax if this grid has more extreme values */

  private void updatePhiMinMax(GTCgrid newGrid)
  {
    boolean updated = false;

    // The range only ever widens. The file is rewritten on each widening as "min  max" with two
    // spaces, which readPhiMinMax splits on.
    if (newGrid.phiMin < globalPhiMin)
      {
	System.out.println("updatePhiMin " + globalPhiMin + " " + newGrid.phiMin);

	globalPhiMin = newGrid.phiMin;
        updated = true;
      }

    if (newGrid.phiMax > globalPhiMax)
      {
	System.out.println("updatePhiMax " + globalPhiMax + " " + newGrid.phiMax);
	globalPhiMax = newGrid.phiMax;
	updated = true;
      }

    if (updated)
      {
	Float phiMinF = new Float(globalPhiMin);
	Float phiMaxF = new Float(globalPhiMax);
	String phiminmaxS = new String(phiMinF.toString() + "  " + phiMaxF.toString());
	try
	  {
	    // Written relative to the working directory. Write failures are ignored.
	    new FileOutputStream("phiminmax").write(phiminmaxS.getBytes());
	  }
	catch(Exception e)
	  {
	  }
      }
  }

/* Check first line in specified file for run status */

  private String getRunStatus(String runLogFile)
  {
    // Null when the file cannot be opened or read, or is empty.
    String runStatusS = null;

    try
      {
	BufferedReader reader = new BufferedReader(new FileReader(runLogFile));  // open file
	runStatusS = reader.readLine();                                         // get first line

	reader.close();
      }
    catch (FileNotFoundException fe)
      {
	System.out.println("Could not open file: " + runLogFile);
	return null;
      }
    catch (IOException ioe)
      {
	System.out.println("Could not read run status from file: " + runLogFile); 
	return null;
      }

    return runStatusS;
  }

  private void readPhiMinMax()
  {
 try
      {
	BufferedReader reader = new BufferedReader(new FileReader("phiminmax"));  // open file
	String phiminmaxS = reader.readLine();                                         // get first line

                    System.out.println("readPhiMinMax: " + phiminmaxS);

	reader.close();
	// Splits on the two spaces written by updatePhiMinMax. If the file is missing, the globals
	// keep the values gathered during the run.
	String[] phiminmax = phiminmaxS.split("  ");
	globalPhiMin = new Float(phiminmax[0]).floatValue();
	globalPhiMax = new Float(phiminmax[1]).floatValue();
      }
    catch (FileNotFoundException fe)
      {
	System.out.println("Could not open phiminmax");
      }
    catch (IOException ioe)
      {
	System.out.println("Could not read phiminmax");
      }
  }


/* Read file and draw image */

  private GTCgrid renderFile(String gtcFileS, String imageFileS, String variableS)
  {
    GTCgrid grid = new GTCgrid(gtcFileS);

    // Only a readFile result of 1 leads to drawing; any other result returns null and writes no
    // image.
    if (grid.readFile(gtcFileS) == 1)
    {
      // While the range is not fixed, each grid is drawn with the running range so far, so early
      // images may use a narrower scale.
      if (globalPhiMinMax != true)
	{
	  grid.calculatePhiMinMax(false);
	  updatePhiMinMax(grid);
	} 

      System.out.println("renderFile " + globalPhiMin + " " + globalPhiMax);

      grid.setPhiMinMax(globalPhiMin, globalPhiMax);
      grid.setColors();
      grid.setXLabel("X");
      grid.setYLabel("Z");
      grid.setLegendTitle("  " + variableS);
      grid.drawFile(imageFileS, 512, 384);       //  render the image

      return grid;
    }
    else return null;
  }


private static void  writeListFile(String listFileS, String imageURLS)   // write line to list file
  {
    System.out.println("writeListFile  imageURL:  " + imageURLS);
    
    String lineS = imageURLS.concat("\n");         // make line with the ending    

      try
	{
	  // Opened in append mode, so each call adds one URL line.
	  FileOutputStream listFile = new FileOutputStream(listFileS, true);
	  listFile.write(lineS.getBytes());         // write snapline to the .lst file
	  listFile.close();
	}
      catch(Exception e) { } 
  }


}
