package sv.graph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * One numbered XY plot file of an FxiMonitor series. One point per line: x and y are the first
 * two numbers (separated by blanks, tabs or commas); any line that does not start with two
 * numbers (comments, headers) is skipped. found is true when the file exists and gave a point.
 */
public class PlotFile {

  public boolean found = false;
  private Vector<float[]> points = new Vector<float[]>();

  public PlotFile(String path, String fileName) {
    try (BufferedReader br = new BufferedReader(new FileReader(path + fileName))) {
      String line;
      while ((line = br.readLine()) != null) {
        String[] w = line.trim().split("[\\s,]+");
        try {
          points.add(new float[] {Float.parseFloat(w[0]), Float.parseFloat(w[1])});
        } catch (Exception e) {
          // not a data line
        }
      }
    } catch (IOException e) {
      // no such file yet: found stays false
    }
    found = points.size() > 0;
  }

  /**
   * Returns the points as one step of an indexed graph: its index is the file number, and its
   * name is the series prefix, so every file is the same profile.
   */
  public Data1DIndex toDataset(String prefix, int fileNumber) {
    int n = points.size();
    float[] x = new float[n], y = new float[n];
    for (int i = 0; i < n; i++) {
      x[i] = points.get(i)[0];
      y[i] = points.get(i)[1];
    }
    return new Data1DIndex(prefix, n, x, y, (float) fileNumber);
  }
}
