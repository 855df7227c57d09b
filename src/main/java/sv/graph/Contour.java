/*
 * Turns a rectangular grid of values into contour line segments, one dataset per contour level.
 * computeContours loops over every level and every grid cell and calls testIntersect, which uses
 * computeIntersect, setPoint and setEndPoint to find where the level crosses the cell's edges or
 * corners. The crossings are passed back through the shared fields xStart, yStart, xEnd and yEnd.
 * The constructors fill the x, y and post arrays and then compute the contours. read refills the
 * same arrays from a stream but does not recompute the contours.
 */
package sv.graph;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import ucar.nc2.NetcdfFileWriteable;

public class Contour extends Fx {
  private static final long serialVersionUID = 8075734485229153187L;
  public double[][] post; // values at grid intersections
  public double[] x, y; // positions of grid intersections
  public double[] contourValue;

  private int nx, ny, nContourValues;

  /**
   * Used only by the float constructor, to derive evenly spaced contour levels from the data
   * range.
   */
  GAxis zAxis = new GAxis();

  // used within class
  private int nIntersects;
  /**
   * Scratch results of testIntersect. They hold a valid segment only when it returns true, and the
   * next cell overwrites them.
   */
  private double xStart, yStart, xEnd, yEnd;
  /**
   * Edge codes that tell computeIntersect whether to interpolate along x (TOP, BOTTOM) or along y
   * (RIGHT, LEFT).
   */
  private final static int TOP = 1;
  private final static int RIGHT = 2;
  private final static int BOTTOM = 3;
  private final static int LEFT = 4;

  public Contour(String name) {
    super(name);
  }

  /**
   * post is stored as [x index][y index], so grdz must have at least gx.length rows, each at least
   * hy.length long.
   */
  public Contour(String name, double[][] grdz, double[] gx, double[] hy, double[] contours) {
    super(name);

    nx = gx.length;
    ny = hy.length;
    // memory
    x = new double[nx];
    y = new double[ny];
    post = new double[nx][ny];

    for(int i=0; i<nx; i++) x[i] = gx[i];
    for(int j=0; j<ny; j++) y[j] = hy[j];
    for(int i=0; i<nx; i++) for(int j=0; j<ny; j++) post[i][j] = grdz[i][j];
    setContourValues(contours);
    computeContours();
    autoscale(true, true);
  }

  // grdz is indexed [y][x]; contour values are derived from the data range
  public Contour(String name, float[][] grdz, float[] gx, float[] hy) {
    super(name);

    // Copies the [y][x] input into doubles before it is transposed into post below.
    double[][] inhgt = new double[hy.length][];
    for(int j=0; j<inhgt.length; j++) {
      inhgt[j] = new double[gx.length];
      for(int i=0; i<inhgt[j].length; i++)
        inhgt[j][i] = grdz[j][i];
    }

    // Flattened row by row only so that min and max can be found in two plain scans.
    double[] inhgt1D = new double[gx.length*hy.length];
    for(int j=0; j<inhgt.length; j++) {
      for(int i=0; i<inhgt[j].length; i++) {
        inhgt1D[j*inhgt[j].length + i] = inhgt[j][i];
      }
    }

    double min = Double.POSITIVE_INFINITY;
    for(int i=0; i<inhgt1D.length; i++) if(min > inhgt1D[i]) min = inhgt1D[i];

    double max = Double.NEGATIVE_INFINITY;
    for(int i=0; i<inhgt1D.length; i++) if(max < inhgt1D[i]) max = inhgt1D[i];

    // calculate increment
    float gran = 500; // max ticks

    zAxis.computeLinearTicks((float)min, (float)max, gran, 1);
    int n = 0;
    // Levels are tick index times granularity. For firstTick=2, lastTick=5 and granularity 0.5,
    // the levels are 1.0, 1.5, 2.0 and 2.5.
    double[] contours = new double[zAxis.lastTick - zAxis.firstTick + 1];
    for(int i=zAxis.firstTick; i<=zAxis.lastTick; i++) {
      n++;
      contours[n-1] = i*zAxis.granularity;
    }

    nx = gx.length;
    ny = hy.length;
    // memory
    x = new double[nx];
    y = new double[ny];
    post = new double[nx][ny];

    for(int i=0; i<nx; i++) x[i] = gx[i];
    for(int j=0; j<ny; j++) y[j] = hy[j];
    // Transposes the [y][x] input into the [x][y] layout that testIntersect expects.
    for(int i=0; i<nx; i++) for(int j=0; j<ny; j++) post[i][j] = inhgt[j][i];

    setContourValues(contours);
    computeContours();
    autoscale(true, true);
  }

  public void addXPoints(double[] x1, int n1) {

    x = new double[n1];
    for(int i=0; i<n1; i++) x[i] = x1[i];
  }

  public void addIndexPoints(double[] y1, int n1) {

    y = new double[n1];
    for(int i=0; i<n1; i++) y[i] = y1[i];
  }

  /**
   * Needs x and y set first, because post is sized from them. z1 is read with y varying fastest:
   * with y.length 3, post[1][2] takes z1[5].
   */
  public void addPostPoints(double[] z1) {

    System.out.println("addPostPoints ... " + x.length + " " + y.length);
    post = new double[x.length][y.length];
    int k = 0;
    for(int i=0; i<x.length; i++) {
      for(int j=0; j<y.length; j++) {
        post[i][j] = z1[k];
        k++;
      }
    }
    System.out.println("addPostPoints ... done ");
  }

  protected void setContourValues(double[] contours) {

    nContourValues = contours.length;
    contourValue = new double[nContourValues];
    for(int i=0; i<nContourValues; i++) contourValue[i] = contours[i];
  }

  /**
   * Keeps only the first n1 values, so n1 must not exceed contours.length.
   */
  protected void setContourValues(double[] contours, int n1) {

    nContourValues = n1;
    contourValue = new double[nContourValues];
    for(int i=0; i<nContourValues; i++) contourValue[i] = contours[i];
  }

  /**
   * Returns the exception instead of throwing it, and null on success. bytesRead grows by 4 for
   * each int or float consumed.
   */
  protected Exception read(DataInputStream in) {
    try {
      readGraphElements(in);

      // read tag
      int n = in.readInt(); // read tag length as an int
      if(n < 0) throw new IOException("invalid tag length: " + n);
      in.skipBytes(n);
      bytesRead = bytesRead + 4 + n;

      nx = in.readInt();
      ny = in.readInt();
      bytesRead = bytesRead + 8;

      x = readFloats(in, nx);
      bytesRead = bytesRead + 4 * nx;
      y = readFloats(in, ny);
      bytesRead = bytesRead + 4 * ny;
      post = new double[nx][];
      for(int i=0; i<nx; i++) {
        post[i] = readFloats(in, ny);
        bytesRead = bytesRead + 4 * ny;
      }

      nContourValues = in.readInt();
      bytesRead = bytesRead + 4;
      contourValue = readFloats(in, nContourValues);
      bytesRead = bytesRead + 4 * nContourValues;

      readGraphRange(in);

      return null;
    } catch(Exception e) {
      System.out.println("Contour::read - exception = " + e);
      return e;
    }
  }

  // reads count floats, growing the array only as values actually arrive
  private static double[] readFloats(DataInputStream in, int count) throws IOException {
    if(count < 0) throw new IOException("invalid count: " + count);
    double[] values = new double[Math.min(count, 1024)];
    for(int i=0; i<count; i++) {
      if(i == values.length) values = Arrays.copyOf(values, (int)Math.min((long)count, 2L * values.length));
      values[i] = in.readFloat();
    }
    return values;
  }

  /**
   * Rebuilds the datasets from scratch and adds one for every level, even a level that crosses no
   * cell. Only a cell with two crossings yields a segment. A cell crossed on all four edges keeps
   * only the first pair found.
   */
  private void computeContours() {

    dataset.clear();
    for(int n=0; n<contourValue.length; n++) {
      double value = contourValue[n]; // contour value
      Vector xStartVector = new Vector(); // vectors to store contour line segments
      Vector yStartVector = new Vector();
      Vector xEndVector = new Vector();
      Vector yEndVector = new Vector();

      // loop through each grid box
      for(int i=0; i<nx-1; i++) {
        for(int j=0; j<ny-1; j++) {
          if(testIntersect(value, i, j)) {
            xStartVector.add(new Double(xStart));
            yStartVector.add(new Double(yStart));
            xEndVector.add(new Double(xEnd));
            yEndVector.add(new Double(yEnd));
          }
        }
      }

      // label for the contour value
      String lab = Double.toString(value);
      // Labels longer than five characters are shown as the mantissa and exponent from SciNot.
      if(lab.length() > 5) {
        SciNot sci = new SciNot(value, 5);
        lab = sci.mantissa + " E" + sci.exponent;
      }
      addDataset(new Data1DContour(lab, value, xStartVector, yStartVector, xEndVector, yEndVector));
    }

    globalMinMax();
  }

  /**
   * The edge tests use strict inequalities, so a value equal to a corner is never counted as an
   * edge crossing. It is caught by the equality tests at the end instead. Edges are checked in the
   * order top, right, bottom, left, and the method returns as soon as two points are found.
   */
  private boolean testIntersect(double value, int i, int j) {
    nIntersects = 0;

    // test for intersections
    // if line intersects with top
    if((value > post[i][j] && value < post[i+1][j]) ||
       (value < post[i][j] && value > post[i+1][j])) {

      computeIntersect(value, i, j, i+1, j, TOP);
    }

    // if line intersects with right
    if((value > post[i+1][j] && value < post[i+1][j+1]) ||
       (value < post[i+1][j] && value > post[i+1][j+1])) {

      computeIntersect(value, i+1, j, i+1, j+1, RIGHT);

      if(nIntersects == 2) return true; // return if 2 intersections
    }

    // if line intersects with bottom
    if((value > post[i+1][j+1] && value < post[i][j+1]) ||
       (value < post[i+1][j+1] && value > post[i][j+1])) {

      computeIntersect(value, i+1, j+1, i, j+1, BOTTOM);

      if(nIntersects == 2) return true; // return if 2 intersections
    }

    // if line intersects with left
    if((value > post[i][j+1] && value < post[i][j]) ||
       (value < post[i][j+1] && value > post[i][j])) {

      computeIntersect(value, i, j+1, i, j, LEFT);

      if(nIntersects == 2) return true; // return if 2 intersections
    }

    // now see if value passes through a corner
    if(value == post[i][j]) {
      setPoint(i, j);
      if(nIntersects == 2) return true; // return if 2 intersections
    }

    if(value == post[i+1][j]) {
      setPoint(i+1, j);
      if(nIntersects == 2) return true; // return if 2 intersections
    }

    if(value == post[i+1][j+1]) {
      setPoint(i+1, j+1);
      if(nIntersects == 2) return true; // return if 2 intersections
    }

    if(value == post[i][j+1]) {
      setPoint(i, j+1);
      if(nIntersects == 2) return true; // return if 2 intersections
    }

    return false;
  }

  private void computeIntersect(double value, int lowx, int lowy, int highx, int highy, int wall) {
    double xIntersect=0, yIntersect=0;

    // calculate fractional position along side
    double fraction=0;
    // For low value 2, high value 6 and level 3, the fraction is 0.25. Between x=10 and x=14, that
    // puts the crossing at x=11. A zero difference leaves the fraction at 0, at the low end.
    double deltaValue = post[highx][highy] - post[lowx][lowy];
    if(deltaValue != 0) {
      fraction = (value - post[lowx][lowy]) / deltaValue;
    }

    if(wall == TOP || wall == BOTTOM) {
      xIntersect = x[lowx] + fraction * (x[highx] - x[lowx]);
      yIntersect = y[lowy];
    } else {
      xIntersect = x[lowx];
      yIntersect = y[lowy] + fraction * (y[highy] - y[lowy]);
    }

    setEndPoint(xIntersect, yIntersect);
  }

  /**
   * The first point of a cell becomes the segment start and any later one the end. That is why
   * testIntersect resets nIntersects before each cell.
   */
  private void setEndPoint(double xIntersect, double yIntersect) {
    if(nIntersects == 0) {
      xStart = xIntersect;
      yStart = yIntersect;
    } else {
      xEnd = xIntersect;
      yEnd = yIntersect;
    }
    nIntersects++;
  }

  private void setPoint(int i, int j) {
    setEndPoint(x[i], y[j]);
  }

  /**
   * Ignores the graphType passed in. When data is false, it adds a Z Label attribute from the
   * first legend title entry.
   */
  protected void writeNetCDFValues(NetcdfFileWriteable ncfile, int graphNumber, int nameNumber, boolean data, String graphType, int length) {
    // Always passes "contour" as the graph type.
    super.writeNetCDFValues(ncfile, graphNumber, nameNumber, data, "contour", length);
    String name = "graph"+graphNumber;
    if(!data) {
      ncfile.addVariableAttribute(name, "Z Label", NetCDFProc.ASCIIEncode((String)getLegendTitle().get(0)));
    }
  }

}
