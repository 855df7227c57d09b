package sv.graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Reads a gnuplot data file into a one-graph GraphWindow named after the file. Columns are
 * separated by blanks, '#' starts a comment line. Column 1 is x and every other column is one
 * dataset. Two blank lines start a new block (its columns become further datasets); a single
 * blank line is ignored, the curve goes on. A comment line just before a block with one word per
 * column names the x axis and the datasets.
 */
public class GNUPlot {
  private GraphWindow gw;
  private Fx fx;
  private int block = 0;

  public GNUPlot(String filename) {
    gw = new GraphWindow(filename);
    gw.setType(1);
    gw.setLayout(1, 1);
    fx = new Fx(new File(filename).getName());
    gw.addGraph(fx, 0, 0);
    Vector<float[]> rows = new Vector<float[]>();
    String[] header = null, names = null;
    int blanks = 0;
    try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
      String line;
      while ((line = br.readLine()) != null) {
        line = line.trim();
        if (line.length() == 0) {
          blanks++;
        } else if (line.startsWith("#")) {
          header = line.substring(1).trim().split("\\s+");
        } else {
          String[] w = line.split("\\s+");
          float[] v = new float[w.length];
          try {
            for (int i = 0; i < w.length; i++) v[i] = Float.parseFloat(w[i]);
          } catch (NumberFormatException e) {
            continue;                    // not a data line
          }
          if (blanks >= 2 && rows.size() > 0) {
            addBlock(rows, names);
            rows.clear();
          }
          if (rows.size() == 0) names = (header != null && header.length == v.length) ? header : null;
          rows.add(v);
          blanks = 0;
          header = null;
        }
      }
      addBlock(rows, names);
    } catch (Exception e) {
      System.out.println("GNUPlot: " + filename + " - could not read file. " + e);
    }
    fx.beautify();
  }

  /** Adds one dataset per column after the first (x) column of a block. */
  private void addBlock(Vector<float[]> rows, String[] names) {
    if (rows.size() == 0) return;
    if (names != null) fx.setXLabel(names[0]);
    for (int c = 1; c < rows.get(0).length; c++) {
      String name = (names != null ? names[c] : "column " + (c + 1)) + (block > 0 ? " [" + block + "]" : "");
      fx.addDataset(column(name, rows, c));
    }
    block++;
  }

  /** Returns column c against column 1 of the rows that have a column c. */
  static Data1D column(String name, Vector<float[]> rows, int c) {
    Vector<float[]> p = new Vector<float[]>();
    for (float[] r : rows) if (r.length > c) p.add(r);
    float[] x = new float[p.size()], y = new float[p.size()];
    for (int i = 0; i < x.length; i++) {
      x[i] = p.get(i)[0];
      y[i] = p.get(i)[c];
    }
    return new Data1D(name, x.length, x, y);
  }

  public GraphWindow getGraphWindow() {
    return gw;
  }
}
