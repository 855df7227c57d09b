package sv.graph;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sv.whiteboard.WhiteBoardFrame;

/**
 * Receives GraphWindow records from a socket (collaborators and other programs), from a data
 * monitor URL, or from a .gw file, and shows them on the desktop. A record is
 * int 55, int kind, then for kind 0 a DataSource block and GraphWindow.writeSequential (what
 * GraphFrame.writeFile writes), for kind 1 int n and n bytes of the serialized GraphWindow
 * (what CollaboratorFrame sends; it keeps the interaction fields).
 */
public class GraphWindowServer extends Thread {

    public ServerSocket serverSocket;
    private URL url;
    private InputStream monitorStream;
    private volatile boolean stopped = false;
    private ElVis applet;
    private JFrameManager frameManager;
    private CollaboratorFrame collaboratorFrame;
    private WhiteBoardFrame whiteboardFrame;
    private String clientName;

    /** Listens on basePort, or the next free one of the 20 from there; serverSocket stays null if none is free. */
    public GraphWindowServer(int basePort, JFrameManager fm) {
        frameManager = fm;
        setDaemon(true);
        for (int p = basePort; p < basePort + 20 && serverSocket == null; p++) {
            try {
                serverSocket = new ServerSocket(p);
                ElVis.myServerPort = p;
            } catch (IOException e) {
                System.out.println("GraphWindowServer: port " + p + " busy");
            }
        }
    }

    /** Reads the record stream of a data monitor URL, reconnecting after 5 s, until stopMonitoring. */
    public GraphWindowServer(URL url, JFrameManager fm, boolean applet, ElVis elvis) {
        this.url = url;
        frameManager = fm;
        if (applet) this.applet = elvis;
        setDaemon(true);
    }

    /** Opens every record of a .gw file as a window now (not a thread) and shares it with collaborators. */
    public GraphWindowServer(String file, JFrameManager fm, CollaboratorFrame cf, WhiteBoardFrame wbf,
            String clientName) {
        frameManager = fm;
        collaboratorFrame = cf;
        whiteboardFrame = wbf;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                GraphWindow gw;
                try {
                    gw = readRecord(in);
                } catch (EOFException e) {
                    break;
                }
                gw.originalClient = clientName;
                deliver(gw);
                if (cf != null) cf.sendGraphWindow(gw);
            }
        } catch (Exception e) {
            System.err.println("GraphWindowServer " + file + ": " + e);
            JOptionPane.showMessageDialog(fm.getDesktop(), file + ": " + e, "GraphWindow File",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public int getPort() { return serverSocket.getLocalPort(); }

    /** Own name user@host:port; records whose originalClient is this name are dropped. */
    public void setClientName(String name) { clientName = name; }

    public void setCollaboratorFrame(CollaboratorFrame cf) { collaboratorFrame = cf; }

    public void setWhiteBoardFrame(WhiteBoardFrame wbf) { whiteboardFrame = wbf; }

    /** Ends the listener or the monitor loop. */
    public void stopMonitoring() {
        stopped = true;
        try {
            if (serverSocket != null) serverSocket.close();
            if (monitorStream != null) monitorStream.close();
        } catch (IOException e) {
            System.err.println("GraphWindowServer stop: " + e);
        }
    }

    /**
     * Socket mode: reads each connection to its end before the next, so a collaborator's
     * interactions replay in the order sent. Monitor mode: read, wait 5 s, reconnect.
     */
    public void run() {
        while (!stopped) {
            try {
                if (serverSocket != null) {
                    receive(serverSocket.accept().getInputStream());
                } else {
                    monitorStream = url.openStream();
                    receive(monitorStream);
                }
            } catch (Exception e) {
                if (!stopped) System.err.println("GraphWindowServer: " + e);
            }
            if (serverSocket == null) try { Thread.sleep(5000); } catch (InterruptedException e) { }
        }
    }

    /** Reads records until the stream ends and hands each to the event thread. */
    private void receive(InputStream stream) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(stream))) {
            while (true) {
                GraphWindow gw = readRecord(in);
                if (clientName != null && clientName.equals(gw.originalClient)) continue;
                if (url != null) gw.collector = gw.host != null;   // later records of a monitored source join its frame
                if (applet != null) applet.showStatus("ElVis received " + gw.name);
                SwingUtilities.invokeLater(() -> deliver(gw));
            }
        } catch (EOFException e) {
        } catch (Exception e) {
            System.err.println("GraphWindowServer read: " + e);
        }
    }

    /**
     * Shows a received window: JFrameManager replays an interaction, appends to a matching
     * collector or opens a frame, which is wired to the collaborators and the whiteboard.
     */
    private void deliver(GraphWindow gw) {
        GraphFrame f = frameManager.addGraphWindow(gw);
        if (f == null) return;
        if (collaboratorFrame != null) f.setCollaboratorFrame(collaboratorFrame);
        if (whiteboardFrame != null) f.setWhiteBoardFrame(whiteboardFrame);
    }

    /** Reads one record (kind 0 or 1); a kind-0 window gets its DataSource stamped. EOFException at the end. */
    public static GraphWindow readRecord(DataInputStream in) throws Exception {
        int magic = in.readInt();
        int kind = in.readInt();
        if (magic != 55 || kind < 0 || kind > 1)
            throw new IOException("not a GraphWindow record: " + magic + " " + kind);
        if (kind == 1) return (GraphWindow) VisualState.readFrame(in);
        DataSource source = DataSource.read(in);
        GraphWindow gw = new GraphWindow("");
        Exception e = gw.read(in);
        if (e != null) throw e;
        source.write(gw);
        return gw;
    }

    /** Writes gw as one kind-1 record. */
    public static void writeRecord(DataOutputStream out, GraphWindow gw) throws IOException {
        out.writeInt(55);
        out.writeInt(1);
        VisualState.writeFrame(out, gw);
    }
}
