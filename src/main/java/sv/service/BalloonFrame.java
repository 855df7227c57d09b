package sv.service;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.NetCDFEvent;
import sv.graph.NetCDFEventListener;

/**
 * Balloon web service front end. "Run" takes a run id from the credential servlet, saves the
 * inputs (shot, time) as /p/fgweb/balloon/&lt;pshr&gt;/&lt;run&gt;/balloon.in through the ElVis
 * servlet, asks that servlet to run balloon (it answers when the run is done, status 0 when it
 * succeeded), and hands the result, /fgweb/balloon/&lt;pshr&gt;/&lt;run&gt;/balloon.nc on the
 * servlet's host, on as a NetCDFEvent; a failed run only shows in the status line.
 */
public class BalloonFrame extends JInternalFrame implements ActionListener, Runnable {

    private static final long serialVersionUID = 1L;
    private String pshrDir, user, elVisServlet, credentialServlet;
    private JTextField shotTF = new JTextField(8), timeTF = new JTextField(8);
    private JButton runB = new JButton("Run");
    private JLabel statusL = new JLabel(" ");
    private Vector<NetCDFEventListener> listeners = new Vector<NetCDFEventListener>();

    /** desktop is accepted for the caller and not needed here. */
    public BalloonFrame(String title, JDesktopPane desktop, String pshrDir, String user,
            String elVisServlet, String credentialServlet) {
        super(title, true, true, false, true);
        this.pshrDir = pshrDir;
        this.user = user;
        this.elVisServlet = elVisServlet;
        this.credentialServlet = credentialServlet;
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Shot"));
        form.add(shotTF);
        form.add(new JLabel("Time (s)"));
        form.add(timeTF);
        form.add(runB);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(statusL, BorderLayout.SOUTH);
        runB.addActionListener(this);
        setSize(320, 140);
    }

    public void addNetCDFEventListener(NetCDFEventListener l) {
        listeners.add(l);
    }

    public void actionPerformed(ActionEvent e) {
        runB.setEnabled(false);
        statusL.setText("Running...");
        new Thread(this).start();
    }

    /** One balloon run, off the event thread. */
    public void run() {
        String runId = new CPPGRequest(credentialServlet).getNextRunID(user, "balloon");
        String url = null, status;
        if (runId.equals("")) {
            status = "Could not get a run id.";
        } else {
            String dir = "balloon/" + pshrDir + "/" + runId;
            DataExchange input = new DataExchange();
            input.addLine("shot=" + shotTF.getText().trim());
            input.addLine("time=" + timeTF.getText().trim());
            CPPGRequest request = new CPPGRequest(elVisServlet);
            request.saveFile("/p/fgweb/" + dir + "/balloon.in", user, input);
            if (request.runBalloon(user, "balloon", pshrDir, runId) != 0) {
                status = "Balloon run " + runId + " failed.";
            } else try {
                url = new URL(new URL(elVisServlet), "/fgweb/" + dir + "/balloon.nc").toString();
                status = "Done: " + runId;
            } catch (Exception e) {
                status = e.toString();
            }
        }
        final String u = url, s = status;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusL.setText(s);
                runB.setEnabled(true);
                if (u != null) {
                    NetCDFEvent evt = new NetCDFEvent(BalloonFrame.this, u);
                    for (NetCDFEventListener l : listeners) l.netCDFEventOccurred(evt);
                }
            }
        });
    }
}
