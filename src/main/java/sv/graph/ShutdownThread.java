package sv.graph;

import java.util.ArrayList;

import sv.service.GlobalStatusPanel;

/**
 * Shutdown hook of ElVis: ends the server sessions of the command-line frames still running,
 * as ElVis does after a failed start, then stops the status panel. The sessions are told on a
 * daemon thread that gets at most 2 s, so an unreachable servlet cannot hold up the exit.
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
        Thread quit = new Thread() {
            public void run() {
                for (GraphFrame f : new ArrayList<GraphFrame>(clFrames)) {
                    if (!f.programRunning || f.clPanel == null) continue;
                    if (f.prog.equals("transp") || f.prog.equals("numpy"))
                        f.clPanel.enterText("import sys; sys.exit()", false);
                    else if (f.prog.equals("rplot") || f.prog.equals("cstate"))
                        f.clPanel.enterText("*A!", false);
                }
            }
        };
        quit.setDaemon(true);
        quit.start();
        try {
            quit.join(2000);
        } catch (InterruptedException e) {
        }
        GlobalStatusPanel p = (sp != null) ? sp : ElVis.sp;
        if (p != null) p.stop();
    }
}
