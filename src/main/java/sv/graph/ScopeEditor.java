package sv.graph;

import java.io.DataInputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Opens scope windows: one Fx per panel of a ScopeFile, its data fetched from the MDS servlet.
 * The frame shows the setup of the last scope opened.
 * <p>
 * Request: {@code <mdsServlet>?server=<mdsServer>&tree=<experiment>&shot=<shot>&expr=<y>}
 * [{@code &xexpr=<x>}], values URL-encoded (UTF-8). Reply: int status; 0 is followed by int n,
 * n floats x, n floats y; any other status by a UTF error message.
 */
public class ScopeEditor extends JInternalFrame {
    private static final long serialVersionUID = 1L;
    private JFrameManager fm;
    private String mdsServlet, mdsServer;
    private JTextArea setupTA = new JTextArea();

    public ScopeEditor(JFrameManager fm, String mdsServlet, String mdsServer) {
        super("Scope Editor", true, true, true, true);
        this.fm = fm;
        this.mdsServlet = mdsServlet;
        this.mdsServer = mdsServer;
        setupTA.setEditable(false);
        getContentPane().add(new JScrollPane(setupTA));
        setSize(400, 300);
    }

    /**
     * Builds the window of sf (layout rows x columns, type 1), one panel per Scope.plot_r_c with
     * a y expression; a panel's experiment/shot fall back to the global ones. A failed fetch
     * leaves the panel empty with the error in its title. The window goes to the frame manager.
     */
    public GraphWindow createScopeWindow(ScopeFile sf) {
        setupTA.setText(sf.toString());
        String name = sf.get("Scope.title") == null ? "Scope" : sf.get("Scope.title");
        int columns = number(sf.get("Scope.columns")), rows = 1;
        for (int c = 1; c <= columns; c++) rows = Math.max(rows, number(sf.get("Scope.rows_in_column_" + c)));
        GraphWindow gw = new GraphWindow(name);
        gw.setLayout(rows, columns);
        gw.setType(1);
        for (int c = 1; c <= columns; c++) {
            for (int r = 1; r <= rows; r++) {
                String p = "Scope.plot_" + r + "_" + c + ".", y = sf.get(p + "y");
                if (y == null) continue;
                String title = sf.get(p + "title") == null ? y : sf.get(p + "title");
                String exp = sf.get(p + "experiment") == null ? sf.get("Scope.global_1_1.experiment") : sf.get(p + "experiment");
                String shot = sf.get(p + "shot") == null ? sf.get("Scope.global_1_1.shot") : sf.get(p + "shot");
                Fx fx = new Fx(title);
                try {
                    fx.addDataset(fetch(exp, shot, y, sf.get(p + "x")));
                } catch (Exception e) {
                    fx.setTitleLabel(title + ": " + e.getMessage());
                }
                gw.addGraph(fx, r - 1, c - 1);
            }
        }
        fm.addGraphWindow(gw);
        return gw;
    }

    private static int number(String s) {
        return s == null ? 1 : Integer.parseInt(s.trim());
    }

    private Data1D fetch(String exp, String shot, String y, String x) throws Exception {
        String q = mdsServlet + "?server=" + enc(mdsServer) + "&tree=" + enc(exp) + "&shot=" + enc(shot)
                + "&expr=" + enc(y) + (x == null ? "" : "&xexpr=" + enc(x));
        DataInputStream in = new DataInputStream(new URL(q).openStream());
        try {
            if (in.readInt() != 0) throw new Exception(in.readUTF());
            int n = in.readInt();
            float[] xa = new float[n], ya = new float[n];
            for (int i = 0; i < n; i++) xa[i] = in.readFloat();
            for (int i = 0; i < n; i++) ya[i] = in.readFloat();
            return new Data1D(y, n, xa, ya);
        } finally {
            in.close();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
