package sv.cppgservlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sv.graph.ElVis;
import sv.graph.Gui;
import standin.StandInServer;

/** ElVis J46 Sign On, J60 Get Credential and the credential rules CredentialPanel applies, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CredentialTest {

    StandInServer server;
    String base;
    List<Boolean> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, new File("stubs/data"));
        base = "http://127.0.0.1:" + server.getPort() + "/elvis/servlets/servlet/";
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** A credential frame as the programs build it, recording the events it fires. */
    CredentialFrame frame(String servlet) {
        CredentialFrame f = new CredentialFrame("Credential / Proxy", servlet, "cert.grid.example", "", null);
        f.addCredentialEventListener(e -> events.add(e.getValid()));
        return f;
    }

    /** Types user and passphrase and presses Sign On; returns the message of the dialog shown, or null. */
    static Object signOn(CredentialPanel p, String user, String pass) throws Exception {
        AtomicReference<Object> msg = new AtomicReference<>();
        Thread t = Gui.whenDialog(d -> {
            msg.set(((JOptionPane) Gui.find(d, c -> c instanceof JOptionPane)).getMessage());
            d.setVisible(false);
        });
        Gui.onEDT(() -> {
            p.usernameTF.setText(user);
            p.passphraseTF.setText(pass);
            ((AbstractButton) Gui.find(p, c -> c instanceof AbstractButton
                    && "Sign On".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        if (msg.get() == null) t.interrupt();
        return msg.get();
    }

    static ElVis elvis;

    /** ElVis, started once for the class against a stand-in of its own. */
    static ElVis elvis() throws Exception {
        if (elvis == null) elvis = Gui.startElVis("credentialServlet=http://127.0.0.1:"
                + StandInServer.start(0, new File("stubs/data")).getPort() + "/elvis/servlets/servlet/FwrUtil");
        return elvis;
    }

    /** Sends ElVis "Get Credential" and answers its LoginDialog with user and pass. */
    static void getCredential(String user, String pass) throws Exception {
        elvis();
        Gui.whenDialog(d -> {
            ((JTextField) Gui.find(d, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText(user);
            ((JPasswordField) Gui.find(d, c -> c instanceof JPasswordField)).setText(pass);
            ((JOptionPane) Gui.find(d, c -> c instanceof JOptionPane)).setValue(JOptionPane.OK_OPTION);
        });
        Gui.onEDT(() -> elvis.actionPerformed(new ActionEvent(elvis, 0, "Get Credential")));
    }

    /** J60 (before J46, which needs ElVis without a credential): right passphrase, then a wrong one. */
    @Test
    public void elvisGetCredential() throws Exception {
        getCredential("alice", "alice-pass");
        assertTrue(elvis().hasCredential());
        getCredential("alice", "bob-pass");
        assertFalse(elvis().hasCredential());
    }

    /** J46: a good passphrase turns both areas green, gives ElVis its credential and the pshr folder. */
    @Test
    public void signOnInElVis() throws Exception {
        elvis();
        CredentialFrame f = (CredentialFrame) Arrays.stream(ElVis.desktopPane.getAllFrames())
                .filter(x -> x instanceof CredentialFrame).findFirst().get();
        assertEquals(null, signOn(f.credentialPanel, "alice", "alice-pass"));
        assertEquals(Color.green, f.credentialPanel.proxyTA.getBackground());
        assertEquals(Color.green, f.credentialPanel.credentialTA.getBackground());
        assertTrue(elvis.hasCredential());
        assertEquals("pshr0001", f.getPshrdir());
    }

    @Test
    public void wrongPassphraseIsNotVerified() throws Exception {
        CredentialPanel p = frame(base + "FwrUtil").credentialPanel;
        assertEquals("Credential could not be verified.", signOn(p, "bob", "alice-pass"));
        assertEquals(Color.red, p.proxyTA.getBackground());
        assertEquals(List.of(false), events);
    }

    @Test
    public void emptyNameOrPassphraseAsksForIt() throws Exception {
        CredentialPanel p = frame(base + "FwrUtil").credentialPanel;
        assertEquals("Please enter user name in Credential window.", signOn(p, "", "alice-pass"));
        assertEquals("Please enter passphrase in the Credential window and Sign On.", signOn(p, "alice", ""));
        assertEquals(List.of(), events);
    }

    /** The credential server field goes into F1 raw, spaces and '%' included; bob's folder is the second. */
    @Test
    public void rawSpacesAndPercentReachTheServlet() throws Exception {
        CredentialFrame f = frame(base + "FwrUtil");
        Gui.onEDT(() -> f.credentialPanel.proxyServerTF.setText("cert grid %20 x"));
        assertEquals(null, signOn(f.credentialPanel, "bob", "bob-pass"));
        assertTrue(f.credentialPanel.credentialTA.getText().contains("server: cert grid %20 x\n"));
        assertEquals("pshr0002", f.getPshrdir());
        assertEquals(List.of(true), events);
    }

    /** A proxy without a credential on the server: Sign On fires no event that calls it valid. */
    @Test
    public void proxyWithoutCredentialIsInvalid() throws Exception {
        StandInServer.register("NoCredential", "getproxyinfo", (req, out) -> {
            out.writeInt(0);
            out.dx(List.of("timeleft : 100:00:00"));
        });
        StandInServer.register("NoCredential", "getcredentialinfo", (req, out) -> out.dx(List.of()));
        CredentialPanel p = frame(base + "NoCredential").credentialPanel;
        assertEquals(null, signOn(p, "alice", "alice-pass"));
        assertEquals(Color.red, p.credentialTA.getBackground());
        assertFalse(events.isEmpty() || events.contains(true));
    }

    /** A proxy counts only with at least 72 hours left ("timeleft : H:MM:SS", H may pass 24). */
    @Test
    public void proxyNeedsSeventyTwoHours() throws Exception {
        StandInServer.register("Hours", "getproxyinfo", (req, out) -> {
            out.writeInt(0);
            out.dx(List.of("subject  : /O=Example/CN=u", "timeleft : " + req.param("getproxyinfo") + ":59:59"));
        });
        CredentialPanel p = frame(base + "Hours").credentialPanel;
        assertFalse(p.getProxyInfo("71"));
        assertEquals(Color.red, p.proxyTA.getBackground());
        assertTrue(p.getProxyInfo("72"));
        assertEquals(Color.green, p.proxyTA.getBackground());
    }
}
