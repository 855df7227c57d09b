package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * The Fxm class is a subclass of Fxi that displays a movie made
 * from a set of individual frame image files.<p>
 *
 * The frames are either all the files in the directory of a given file,
 * or the images whose URLs are listed, one per line, in a list file.<p>
 *
 * Use a slider or the VCR control buttons to choose the frame shown.<p>
 */
public class Fxm extends Fxi {
  private static final long serialVersionUID = -7119294599879207381L;

  public boolean monitoring = true;
  Vector imageV = new Vector();
  Vector URLV = new Vector();
    
  int imageWidth, imageHeight; 
  Image image = null;
  URL imageList;                                      // URL for list of movie images
  Component component;
  private static final Color black = new Color(0, 0, 0);
  private MediaTracker mt;
  private Toolkit toolkit;
  public int fxmStatus = 0;                            // Status : 0: list not read, 1: list read 
  
  /**
   * Creates an Fxm from all the image files in the directory of the given file.
   */
  public Fxm(String fileName, Component component) {
    
    super(fileName);
    System.out.println("new Fxm " + fileName);
    
    String dirname;
    // The name must contain '/'; otherwise substring(0, -1) throws.
    dirname = fileName.substring(0, fileName.lastIndexOf('/'));
    File dir = new File(dirname);
    // Every entry in the directory becomes a frame, in the order File.list returns them, and that
    // order is not specified.
    String[] children = dir.list();
    mt = new MediaTracker(component);
    image = null;
    this.component = component;            // stepping loads frames from URLV, like a list movie
    toolkit = Toolkit.getDefaultToolkit();
    monitoring = false;                    // no list to re-read
    for (int i=0; i<children.length; i++) {
      System.out.println(dirname + "/" + children[i]);

      image = Toolkit.getDefaultToolkit().createImage(dirname + "/" + children[i]);

      // Each image gets its own tracker ID i, so waitForID loads the frames one at a time.
      mt.addImage(image,i);

      try {
        mt.waitForID(i);
      }
      catch(InterruptedException ie) {
        System.out.println("Fxm:  " + ie);
      }
      imageV.addElement(image);
      try { URLV.addElement(new File(dirname, children[i]).toURI().toURL()); } catch (java.net.MalformedURLException e) { System.out.println("Fxm:  " + e); }
    }
    maxIndexElement = children.length - 1;
    // The frame size is taken from the last image loaded.
    imageHeight = image.getHeight(component);
    imageWidth = image.getWidth(component);

    System.out.println("Fxm:  " + imageHeight + " " + imageWidth);

    showLegend(false);
    
    currentIndex = new Float(Float.MAX_VALUE);   // Defaults to last frame
    indexElement = children.length - 1;
    plotOriginX = 0f;
    plotOriginY = 0f;
    plotWidth = 1f;
    plotHeight = 1f;
    
  } // End of constructor


  /**
   * Creates an Fxm from the images listed in the list file at imageList.
   * An indexElement of -1 selects the last image on the list.
   */
  public Fxm(URL imageList, Component component, int indexElement) {
     super(" ");
     this.imageList = imageList;
     this.component = component;

     toolkit = Toolkit.getDefaultToolkit();
     mt = new MediaTracker(this.component);

     showLegend(false);  
    
     currentIndex = new Float(Float.MAX_VALUE);   // Defaults to last frame
     
     // getImageURLs returns 0 on any failure, which makes this -1. Any argument other than -1 then
     // overrides the last-image default.
     this.indexElement = getImageURLs(this.imageList) - 1;
     if (indexElement != -1) this.indexElement = indexElement;
     // An image is loaded only when the list was read.
     if (fxmStatus == 1) getImage(this.indexElement);      // Load the selected image
    
     plotOriginX = 0f;
     plotOriginY = 0f;
     plotWidth = 1f;
     plotHeight = 1f;
    
  } // End of constructor

  
  public void getImageURLs() {
    getImageURLs(imageList);
  }
  
  /**
   * Returns the number of URLs read, or 0 on failure. URLV is cleared first. A malformed line ends
   * the read as an IOException, leaving the URLs read so far in URLV and maxIndexElement
   * unchanged.
   */
  private int getImageURLs(URL imageList) {
    int count = 0;
    URL imageURL = null;
    HttpURLConnection connection = null;
    InputStream in = null;

    URLV.clear();
    System.out.println("      Fxm::getImageURLs");
    System.out.println("        " + imageList);

    try {
      // The list must be fetched over HTTP, since the connection is cast to HttpURLConnection.
      connection = (HttpURLConnection) imageList.openConnection();
    } catch(IOException ioe) {
      System.out.println(ioe + "  Could not open connection to list file " + imageList);
      fxmStatus = 0;
      return 0;
    }

// Try to connect to the list file
    try {
      connection.connect();
    } catch(Exception ioe) {
      System.out.println(ioe + "  Could not connect to movie list file");
      fxmStatus = 0;
      return 0;
    }
      
    try {
      in = connection.getInputStream();
      
 // Get URLs from the list and store them in URLV
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String imageString;
      
      while ((imageString = br.readLine()) != null) {
        System.out.println("         " + imageString);
        imageURL = new URL(imageString);

        URLV.add(imageURL);

        count++;
      } // End while

      br.close();
      maxIndexElement = URLV.size() - 1;
      fxmStatus = 1;
    } catch(IOException ioe) {
      fxmStatus = 0;
      System.out.println(ioe + "  Could not read movie list file " + imageList);
      return 0;
    } catch (Exception ex) {
      System.out.println(ex + "  Exception in movie list file " + imageList);
      return 0;
    } finally {
      try { if (in != null) in.close(); } catch (IOException e) { }   // also on a failed line
    }

    return count;
   
  } // end method

//reading entire image
  private synchronized void getImage (int indexElement1) {
    if (image != null) {
      mt.removeImage(image,0);
      image = null;
    }
    try {
      URL urlN = (URL) URLV.elementAt(indexElement1);

      image = toolkit.createImage(urlN);
        
      mt.addImage(image,0);
      long ms1 = System.currentTimeMillis();
      mt.waitForID(0);

      imageHeight = image.getHeight(component);
      imageWidth = image.getWidth(component);

    } catch(Exception e) {
      System.out.println(e + "  getImage");
    }
  }

  protected void setIndex(int pos) {
    currentIndex = pos;
  }
  
  protected void setIndexPercent(float percent) {
    // With maxIndexElement 9, a percent of 0.5 truncates to frame 4.
    indexElement = (int) (percent * maxIndexElement);
    long ms1 = System.currentTimeMillis();
    getImage(indexElement);
    long ms2 = System.currentTimeMillis();
    // The +1 avoids dividing by zero when a load takes under 1 ms; a 49 ms load reports 1000/50 =
    // 20.
    if( graphPanel != null && graphPanel.graphEditor != null )
      graphPanel.graphEditor.updateFrameRate(1000/ ((int) (ms2 - ms1) + 1));

    // If we are monitoring, and this is the last value requested, then reread
    // the image list;
    if (monitoring && percent == 1.0f) getImageURLs(imageList);
  }
  
  protected int getIndexPercent(int pos) {
    System.out.println("getIndexPercent " + pos);
    // The last frame is 100 percent. With a single URL this branch takes pos 0, which keeps the
    // division below from using a zero divisor.
    if (pos == URLV.size() - 1) return 100;
    else 
      return (int) (100.0 * ((float)pos / (URLV.size() - 1)) + 0.5);
  }
  
  
//----------------------------------------------------------------------

 protected void drawAxes(Graphics graphics, Graphics2D g2, Dimension dim) {
  // No axes for images.
 } // end drawAxes()
  
  protected synchronized void drawPlot(Graphics graphics, Graphics2D g2, Dimension dim,
      float xMin, float xMax, float yMin, float yMax,
      float scaleX, float scaleY) {
        
    boolean result = false;
    int count = 10;
    // Waits for tracker ID 0 in up to 10 tries 100 ms apart, about 1 s in all.
    while((count > 0) && (result == false)) {
      if (mt.statusID(0,false) == java.awt.MediaTracker.COMPLETE) {
        // The data corners (-1,-1) and (1,1) map to the panel, so the image is stretched over the
        // whole plot area; the upper-right corner supplies the top edge.
        Point2D.Float lowerLeft = dataToPanel(-1f, -1f, false);
        Point2D.Float upperRight = dataToPanel( 1f,  1f, false);
        result = 
          graphics.drawImage(image, (int) lowerLeft.getX(),  (int) upperRight.getY(),  (int) upperRight.getX() - (int) lowerLeft.getX(),  (int) lowerLeft.getY() - (int) upperRight.getY(),  component);
        break;
      } // end if image load was successful
      toolkit.sync();
      try{
        SleepThread.sleep(100);
      } catch(Exception ex) {
      }
      count --;
    }
    if (!result)  {
      System.out.println("Time out - skipping image " + indexElement);
      // On a timeout a list movie rereads its list (which sets fxmStatus), and indexElement is set
      // to its last URL, -1 when the reread failed. A folder movie has no list and keeps its frames.
      if (imageList != null) indexElement = getImageURLs(imageList) - 1;
    }
  } // end drawPlot

  protected void drawZoom(Graphics graphics, Graphics2D g2) {
    // The clip is saved so it can be restored after drawing is limited to the plot area.
    Rectangle temp = g2.getClipBounds();
    g2.clipRect((int) plotArea.getX(),      (int) plotArea.getY(),
      (int) plotArea.getWidth(), (int) plotArea.getHeight());
    if (mouseUse == 5) {  // zoom mouse mode
      setZoomArea();
      // A translucent white fill (alpha 150) lets the image show through the zoom box.
      g2.setColor(new Color(255, 255, 255, 150));
      g2.fill(zoomArea);
      g2.setColor(Color.black);
      g2.draw(zoomArea);
    }
    g2.setClip(temp);
  } // end drawZoom()
  
  protected void setGraphValues(GraphEditor graphEditer) {
    super.setGraphValues(graphEditer);  
 } // End setGraphValues method

  /**
   * Returns the Fxi portion of this Fxm.
   *
   * @return a new Fxi object with this object's name, row, column,
   * currentIndex and indexElement
   */

  protected Fxi definitionFxi() {
    // Only the name, row, column, currentIndex and indexElement are copied.
    Fxi d = new Fxi("");
    d.name = this.name;
    d.row = this.row;
    d.column = this.column;
    d.currentIndex = this.currentIndex;
    d.indexElement = this.indexElement;
    return d;
  } // end Fxm:: definitionFxi

} // End of Fxm class
