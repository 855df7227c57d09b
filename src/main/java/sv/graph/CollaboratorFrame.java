package sv.graph;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Lists the collaborators, the clients registered with the Collaboration servlet and the
 * host:port peers typed in, and sends every GraphWindow to each of them: a connection to the
 * peer's GraphWindowServer carrying one kind-1 record (GraphWindowServer.writeRecord).
 * Servlet calls: ?register=name&user=..&host=..&port=.. and ?members=name answer a DataExchange
 * of user@host:port lines; ?unregister=name answers an int.
 */
public class CollaboratorFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    private String servlet, user, hostAddress, name;
    private int port;
    private JFrameManager frameManager;
    private boolean connected = false;
    private DefaultListModel<String> peers = new DefaultListModel<String>();
    private JList<String> peerList = new JList<String>(peers);
    private JTextField peerField = new JTextField();
    private JButton connectB = new JButton("Connect");
    private JLabel status = new JLabel(" ");
    /** One background thread for servlet calls and sends, in order. */
    private ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "collaborator");
        t.setDaemon(true);
        return t;
    });

    /** Builds the panel; no network until Connect, Refresh or a send. */
    public CollaboratorFrame(String servlet, String user, String hostAddress, JFrameManager fm,
            LoginDialog login) {
        super("Collaborators", true, false, false, true);
        this.servlet = servlet;
        this.user = user;
        this.hostAddress = hostAddress;
        frameManager = fm;
        JButton addB = new JButton("Add"), refreshB = new JButton("Refresh"), removeB = new JButton("Remove");
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel("host:port "), BorderLayout.WEST);
        top.add(peerField);
        top.add(addB, BorderLayout.EAST);
        JPanel buttons = new JPanel();
        buttons.add(connectB);
        buttons.add(refreshB);
        buttons.add(removeB);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(buttons);
        bottom.add(status, BorderLayout.SOUTH);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(peerList));
        getContentPane().add(bottom, BorderLayout.SOUTH);
        ActionListener add = e -> addPeer(peerField.getText().trim());
        addB.addActionListener(add);
        peerField.addActionListener(add);
        removeB.addActionListener(e -> {
            for (String p : peerList.getSelectedValuesList()) peers.removeElement(p);
        });
        refreshB.addActionListener(e -> members("?members=" + name, false));
        connectB.addActionListener(e -> {
            if (!connected) members(port == 0 ? "?members=" + name : "?register=" + name + "&user=" + user
                    + "&host=" + hostAddress + "&port=" + port, true);
            else disconnect();
        });
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { if (connected) unregister(); }));
        setSize(340, 260);
    }

    /** Completes this client's name user@hostAddress:port (port 0: may send, not registered as receiver). */
    public void setPort(int port) {
        this.port = port;
        name = user + "@" + hostAddress + ":" + port;
    }

    /** Adds a typed peer host:port. */
    private void addPeer(String peer) {
        if (!peers.contains(peer)) peers.addElement(peer);
        peerField.setText("");
    }

    /**
     * Sends gw to every listed peer on the background thread; the record is made now, so later
     * changes to gw are not sent. Failures only show in the status line.
     */
    public void sendGraphWindow(GraphWindow gw) {
        if (gw == null || peers.isEmpty()) return;
        if (gw.originalClient == null) gw.originalClient = frameManager.getName();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            GraphWindowServer.writeRecord(new DataOutputStream(b), gw);
        } catch (IOException e) {
            status("Not sent " + gw.name + ": " + e);
            return;
        }
        Object[] to = peers.toArray();
        byte[] record = b.toByteArray();
        sender.execute(() -> {
            for (Object p : to) send((String) p, record);
        });
    }

    private void send(String peer, byte[] record) {
        String a = peer.substring(peer.indexOf('@') + 1);
        int c = a.lastIndexOf(':');
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(a.substring(0, c), Integer.parseInt(a.substring(c + 1))), 3000);
            s.getOutputStream().write(record);
        } catch (Exception e) {
            status("Could not send to " + peer + ": " + e);
        }
    }

    /** Asks the servlet and lists the members it answers (except this client) in place of the earlier ones. */
    private void members(String query, boolean connect) {
        sender.execute(() -> {
            try (DataInputStream in = new DataInputStream(open(query))) {
                DataExchange dx = new DataExchange().readSerial(in);
                SwingUtilities.invokeLater(() -> {
                    removeMembers();
                    for (Object m : dx.textV) if (!m.equals(name) && !peers.contains(m)) peers.addElement((String) m);
                    if (connect) {
                        connected = true;
                        connectB.setText("Disconnect");
                    }
                    status.setText(dx.textV.size() + " registered");
                });
            } catch (Exception e) {
                status("Collaboration servlet: " + e);
            }
        });
    }

    private void disconnect() {
        sender.execute(() -> unregister());
        removeMembers();
        connected = false;
        connectB.setText("Connect");
    }

    private void unregister() {
        try (DataInputStream in = new DataInputStream(open("?unregister=" + name))) {
            in.readInt();
        } catch (Exception e) {
            System.err.println("Collaboration unregister: " + e);
        }
    }

    /** Drops the servlet's members (user@host:port); typed peers stay. */
    private void removeMembers() {
        for (int i = peers.size() - 1; i >= 0; i--)
            if (peers.get(i).indexOf('@') >= 0) peers.remove(i);
    }

    private InputStream open(String query) throws IOException {
        return new URL(servlet + query).openStream();
    }

    private void status(String s) {
        System.err.println(s);
        SwingUtilities.invokeLater(() -> status.setText(s));
    }
}
