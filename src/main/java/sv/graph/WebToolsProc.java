package sv.graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Reads a plain text export of columns into one GraphWindow named after the file. A block is a
 * run of header lines (any line that is not all numbers) followed by numeric rows; each block
 * becomes one graph, stacked one per row. Columns are separated by blanks, tabs or commas.
 * Column 1 is x and every other column one dataset. The first header line of a block is the
 * graph title; the last one, when it has one word per column, names the x axis and the datasets.
 */
public class WebToolsProc {
  private Vector<GraphWindow> gwV = new Vector<GraphWindow>();
  private Vector<Fx> graphs = new Vector<Fx>();

  public WebToolsProc(String fileName) {
    String title = new File(fileName).getName();
    Vector<String> header = new Vector<String>();
    Vector<float[]> rows = new Vector<float[]>();
    try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
      String line;
      while ((line = br.readLine()) != null) {
        line = line.trim();
        if (line.length() == 0) continue;
        String[] w = line.split("[\\s,]+");
        float[] v = new float[w.length];
        try {
          for (int i = 0; i < w.length; i++) v[i] = Float.parseFloat(w[i]);
        } catch (NumberFormatException e) {
          if (rows.size() > 0) {                 // a header after data starts the next block
            addGraph(title, header, rows);
            header.clear();
            rows.clear();
          }
          header.add(line);
          continue;
        }
        rows.add(v);
      }
      addGraph(title, header, rows);
    } catch (Exception e) {
      System.out.println("WebToolsProc: " + fileName + " - could not read file. " + e);
    }
    if (graphs.size() == 0) return;
    GraphWindow gw = new GraphWindow(fileName);
    gw.setType(1);
    gw.setLayout(graphs.size(), 1);
    for (int i = 0; i < graphs.size(); i++) gw.addGraph(graphs.get(i), i, 0);
    gwV.add(gw);
  }

  /** Makes one graph of a block: x from column 1, one dataset per further column. */
  private void addGraph(String title, Vector<String> header, Vector<float[]> rows) {
    if (rows.size() == 0) return;
    int nc = rows.get(0).length;
    String[] names = header.size() > 0 ? header.lastElement().split("[\\s,]+") : null;
    if (names != null && names.length != nc) names = null;
    Fx fx = new Fx(header.size() > 0 ? header.firstElement() : title);
    if (names != null) fx.setXLabel(names[0]);
    for (int c = 1; c < nc; c++) fx.addDataset(GNUPlot.column(names != null ? names[c] : "column " + (c + 1), rows, c));
    fx.beautify();
    graphs.add(fx);
  }

  public Vector<GraphWindow> getGWVector() {
    return gwV;
  }
}
