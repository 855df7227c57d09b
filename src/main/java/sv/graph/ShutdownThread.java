package sv.graph;

import java.util.ArrayList;

import sv.service.GlobalStatusPanel;

/**
 * Shutdown hook of ElVis: ends the server sessions of the command-line frames still running,
 * as ElVis does after a failed start, then stops the status panel.
 */
public class ShutdownThread extends Thread {

    private ArrayList<GraphFrame> clFrames;
    private GlobalStatusPanel sp;

    /** clFrames is the live list ElVis fills later; sp may be null, ElVis.sp is used then. */
    public ShutdownThread(ArrayList<GraphFrame> clFrames, GlobalStatusPanel sp) {
        this.clFrames = clFrames;
        this.sp = sp;
    }

    public void run() {
        for (GraphFrame f : new ArrayList<GraphFrame>(clFrames)) {
            if (!f.programRunning || f.clPanel == null) continue;
            if (f.prog.equals("transp") || f.prog.equals("numpy"))
                f.clPanel.enterText("import sys; sys.exit()", false);
            else if (f.prog.equals("rplot") || f.prog.equals("cstate"))
                f.clPanel.enterText("*A!", false);
        }
        GlobalStatusPanel p = (sp != null) ? sp : ElVis.sp;
        if (p != null) p.stop();
    }
}
