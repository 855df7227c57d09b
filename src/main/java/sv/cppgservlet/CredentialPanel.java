/*
 * Builds a Swing form for a user name, passphrase and credential server, and checks through
 * servlet requests whether the user holds a stored credential and a proxy with at least 72 hours
 * left. Each check (getProxyInfo, getCredentialInfo) sends a CPPGRequest, appends the response
 * lines to one of two read-only text areas, colours that area green or red, and stores the outcome
 * in the shared proxy and credential flags. verify and getCredential chain these checks. Sign On,
 * or Enter in the passphrase field, validates the form, runs getCredential and reports the result
 * to the owning CredentialFrame through the single CredentialEvent.
 */
package sv.cppgservlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.InetAddress;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sv.graph.DataExchange;
import sv.graph.LoginDialog;

public class CredentialPanel 
extends JPanel
implements KeyListener, ActionListener
{

    // ** Fields
    private static final long serialVersionUID = -3216537959386888187L;
    /**
     * Set by getCredentialInfo from the last response line with its first and last characters
     * removed; stays null until a non-empty response arrives.
     */
    public String pshrDir = null;
    String servlet = null;
    JTextField proxyServerTF = null;
    JTextField usernameTF = null;
    JPasswordField passphraseTF = null;
    JTextArea  credentialTA = null;
    JTextArea  proxyTA = null;
    /**
     * Result of the last credential check; once true, getCredential returns true without sending
     * any request.
     */
    boolean credential = false;
    /**
     * Result of the last getProxyInfo call, which verify returns.
     */
    boolean proxy = false;
    /**
     * Set only by checkAuthentication; starts false.
     */
    boolean authenticated = false;
    /**
     * Holds the name entered in verify's login dialog; only verify sets it.
     */
    String cpUsername;
    private CredentialFrame parent;
    private JButton signOnB;
    /**
     * One event object is reused for every notification; its valid flag is overwritten before each
     * fire.
     */
    public CredentialEvent ce;
    /**
     * Used only by getPassphrase to encrypt the typed passphrase.
     */
    DesEncrypter encrypter;
    
public CredentialPanel(String servlet,
        String proxyServer,
        CredentialFrame parent)
{
    super();
    this.encrypter = new DesEncrypter("REPLACE_WITH_SECRET_KEY");
    this.servlet = servlet;
    this.parent = parent;

    //-------------------
    JLabel proxyServerLabel = new JLabel("Credential Server");
    // Created with blank text for its width, then replaced by the given server name.
    proxyServerTF = new JTextField("              ", 18);
    proxyServerTF.setText(proxyServer);

    //--------
    signOnB = new JButton("Sign On");
    signOnB.setActionCommand("Sign On");
    signOnB.addActionListener(this);
    // The event's source is the Sign On button.
    ce = new CredentialEvent(signOnB);
    
    // This one FlowLayout instance is shared by both row panels.
    FlowLayout flowLayout = new FlowLayout( FlowLayout.LEFT, 5, 5);
    JPanel serverP = new  JPanel(flowLayout);
    serverP.add(proxyServerLabel);
    serverP.add(proxyServerTF);
    serverP.add(signOnB);
    
    //-------------------
    JLabel usernameLA = new JLabel("User Name");
    usernameTF = new JTextField("", 12);
    JLabel passphraseLA = new JLabel("Passphrase");
    passphraseTF = new JPasswordField("", 12);
    JPanel userP = new  JPanel(flowLayout);
    // Only the passphrase field listens for keys, so Enter there acts like Sign On.
    passphraseTF.addKeyListener(this);
    userP.add(usernameLA);
    userP.add(usernameTF);
    userP.add(new JLabel("    "));
    userP.add(passphraseLA);
    userP.add(passphraseTF);

    //-------------------
    credentialTA = new JTextArea(6, 50);
    credentialTA.setLineWrap(true);
    credentialTA.setWrapStyleWord(true);
    credentialTA.setEditable(false);
    JScrollPane scrollableLA1
    = new JScrollPane(credentialTA);
    scrollableLA1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollableLA1.setPreferredSize(new Dimension(400,100));
    scrollableLA1.setBorder(new TitledBorder("Credential on Server"));

    proxyTA = new JTextArea(6, 50);
    proxyTA.setLineWrap(true);
    proxyTA.setWrapStyleWord(true);
    proxyTA.setEditable(false);
    JScrollPane scrollableLA
    = new JScrollPane(proxyTA);
    scrollableLA.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scrollableLA.setPreferredSize(new Dimension(400,100));
    scrollableLA.setBorder(new TitledBorder("Proxy on Example Lab Cluster"));

    //----
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(userP);
    this.add(serverP);
    this.add(scrollableLA1);
    this.add(scrollableLA);
}
//-----------------------------------------
/**
 * Method to verify credential.<p>
 * Checks the proxy for the given user; if that fails, prompts
 * for a user name with a login dialog and checks again.
 * Then loads the credential info.
 */
public boolean verify(String server, 
        String realm, 
        String hostName, 
        String hostDetail,
        Component parent,
        String loginTitle,
        String loginMsg)
{
    // A proxy found for the given name ends the lookup here; getProxyInfo has already set proxy to
    // true.
    if (getProxyInfo(server)) 
    {
        ;
    }
    else
    {
        // ** Prompt for user name
        LoginDialog loginDialog 
        = new LoginDialog(realm, hostName, hostDetail, parent, loginTitle, loginMsg);
        // The dialog is pre-filled with the name passed in as server.
        loginDialog.setUsername(server);
        if (loginDialog.getLogin()) 
        {
            // The dialog's name replaces server, so the credential lookup below uses it; on
            // cancel, proxy stays false from the first check.
            server = loginDialog.getUsername();
            cpUsername = server;

            // ** Try to get Proxy again w/ username provided
            proxy = getProxyInfo(server);
        }
    }
    // The credential lookup runs on both paths, but only proxy decides the return value.
    credential = getCredentialInfo(server);
    return proxy;
}
//-----------------------------------------
public boolean getCredential()
{
    // Passes the passphrase as typed, whereas the Sign On and Enter handlers pass getPassphrase's
    // encrypted form.
    return getCredential(usernameTF.getText(), (new String( passphraseTF.getPassword())));
}
//-----------------------------------------
/**
 * Method to get credential.<p>
 * This routine calls getProxyInfo(), but if it fails
 * then it checks the sign on information and calls the
 * servlet passing sign on and proxy server info.
 */
public boolean getCredential(String server, String passphrase)
{
    if (!credential) 
    {
        // ** Try check proxy again
        credential = getProxyInfo(server);
        // With a valid proxy, the credential info and proxy are reloaded and the frame is notified
        // here; callers that fire the event themselves then notify it a second time.
        if (credential) 
        {
            credential = getCredentialInfo(server);
            proxy = getProxyInfo(server);
            ce.setValid(credential);
            parent.fireCredentialEvent(ce);

            return credential;

        } else if (!credential) 
        {
            // ** Verify user, passphrase, etc. and get credential
            if (checkUsername(parent) == 1) 
            {
                CPPGRequest request = new CPPGRequest(servlet);
                // Asks the servlet for a credential using the name, the passphrase and the text of
                // the server field; credential turns true only if the credential info then loads
                // and the proxy has at least 72 hours left.
                if (request.getCredential(server, passphrase, proxyServerTF.getText())) 
                {
                    if (getCredentialInfo(server)) 
                    {
                        credential = getProxyInfo(server);
                    } else 
                    {
                        credential = false;
                    }

                } else 
                {
                    JOptionPane.showMessageDialog(this, "Credential could not be verified.");
                }
            }
        }
    }
    return credential;
}
//-----------------------------------------
/**
 * Method to load credential info.<p>
 * Shows the servlet's response and takes the directory name
 * from its last line. The credential is valid if the response
 * is not empty.
 */
public boolean getCredentialInfo(String server)
{
    // A null name marks the credential invalid without sending a request.
    if (server == null)
    {
        credential = false;
        return credential;
    }
    CPPGRequest request = new CPPGRequest(servlet);
    DataExchange result = request.getCredentialInfo(server);
    String location = null;
    // Any response line counts as a valid credential; the content itself is not checked.
    if (result.textV.size() == 0)
    {
        credentialTA.setBackground(Color.red);
        credential = false;
    } 
    else
    {
        credentialTA.setBackground(Color.green);
        credential = true;
    }
    // Every line is appended, so the area also keeps the text of earlier calls.
    for (int i=0; i< result.textV.size(); i++)
    {
        location = (String) result.textV.elementAt(i);
        credentialTA.append(location);
        credentialTA.append("\n");
    }
    if (location != null) {
        // Strips the first and last characters of the last line, e.g. "[/data/u]" gives "/data/u";
        // a last line shorter than two characters makes substring throw.
        pshrDir = location.substring(1, location.length()-1);
    }

    return credential;
}
//-----------------------------------------
/**
 * Method to verify proxy.<p>
 * The proxy is valid if the servlet's response is not empty
 * and the time left is at least 72 hours.
 */
public boolean getProxyInfo(String server)
{
    if (server == null) 
    {
        proxy = false;
        return proxy;
    }
    boolean Loaded = true;
    CPPGRequest request = new CPPGRequest(servlet);
    DataExchange result = request.getProxyInfo(server);
    // Starts empty so that an empty response fails the length test below.
    String time = new String("");
    for (int i=0; i< result.textV.size(); i++)
    {
        time = (String) result.textV.elementAt(i);
        proxyTA.append(time);
        proxyTA.append("\n");
    }
    // **** Require at least 72 hours left
    if (time.length() < 12)
    {
        Loaded = false;
    } else
    {
        // Only the last response line is parsed: the text from index 11 up to the first ':' is the
        // hour count. A line whose tail from index 11 is "95:30:00" gives 95 and passes, while
        // "48:00:00" gives 48 and fails. A tail with no ':' or with non-digits before it makes
        // substring or Integer throw out of this method.
        String time1 = time.substring(11);
        System.out.println(time1);
        String hours = time1.substring(0,time1.indexOf(":"));
        Integer hoursInt = new Integer(hours);
        if (hoursInt.intValue() < 72)
        {
            Loaded = false;
        }
        System.out.println("time left = " + hoursInt.intValue() + " hours");
    }
    
    // An empty response and too few hours both give a red area and false.
    if (result.textV.size() == 0 || !Loaded)
    {
        proxyTA.setBackground(Color.red);
        proxy = false;
    } 
    else
    {
        proxyTA.setBackground(Color.green);
        proxy = true;
    }
    return proxy;
}
//-----------------------------------------
public int checkUsername(JInternalFrame parent)
{
    // Returns 1 when the form is complete, -1 for an empty name, -2 for a name containing a space
    // and -3 for an empty passphrase result; each failure first raises the frame and shows a
    // message.
    String goodTry = usernameTF.getText().toLowerCase();
    if (goodTry == null || goodTry.length() == 0) 
    {
        bringUpFrame(parent);
        JOptionPane.showMessageDialog(this, "Please enter user name in Credential window.");
        return -1;
    } else if (goodTry.indexOf(" ") >= 0) 
    {
        bringUpFrame(parent);
        JOptionPane.showMessageDialog(this, "Please fix user name in Credential window -- no spaces.");
        return -2;
    } else if (getPassphrase() == null || getPassphrase().length() == 0) 
    {
        bringUpFrame(parent);
        JOptionPane.showMessageDialog(this, "Please enter passphrase in the Credential window and Sign On.");
        return -3;
    }
    return 1;
}
//-----------------------------------------
private void bringUpFrame(JInternalFrame parent)
{
    // A null frame, as the key and button handlers pass, skips raising, so only the message shows.
    if (parent != null)
    {
        parent.setLocation(0, 0);
        parent.show();
        // setIcon can be vetoed; that failure is ignored and the frame is still brought to the
        // front.
        try {
            parent.setIcon(false);
        } 
        catch (Exception e)
        {
        }
        parent.toFront();
    }
}
//-----------------------------------------
public String getUsername()
{
    // Lower-cased, matching what checkUsername validates.
    return usernameTF.getText().toLowerCase();
}
//-----------------------------------------
public void setUsername(String userid)
{
    usernameTF.setText(userid);
}
//-----------------------------------------
public String getPassphrase()
{
    // Returns the encrypted passphrase rather than the typed text.
    return encrypter.encrypt(new String( passphraseTF.getPassword()));
}
//-----------------------------------------
public boolean checkAuthentication(String server, Component parent) {
    try {
        // Reachability within 5000 ms alone sets authenticated; any lookup or probe error is
        // printed and leaves the flag as it was.
        InetAddress a = InetAddress.getByName("");
        Boolean b = a.isReachable(5000);
        System.out.println("cluster01.example reachable = " + b);
        authenticated = b;
    } catch (Exception e) {
        System.out.println("getByName - " + e);
    }
    // ** If not reachable, check if authenticated 
    if (!authenticated) {
        // Otherwise the servlet at the given address decides.
        authenticated = (new CPPGRequest(server)).isAuthenticated();
    }
    // A failed check shows an error dialog inside the given component.
    if (!authenticated) {
        JOptionPane.showInternalMessageDialog(parent, "Please authenticate with Example Lab.",
        "Authentication check failed.",
        JOptionPane.ERROR_MESSAGE);
    }
    return authenticated;
}

@Override
public void actionPerformed(ActionEvent arg0) 
{
    // Sign On validates the form with no frame to raise, then fires the event with getCredential's
    // result.
    if (arg0.getActionCommand().equals("Sign On"))
    {
        if (checkUsername(null) == 1) 
        {
            boolean credentialValid = getCredential(getUsername(), getPassphrase());
            ce.setValid(credentialValid);
            parent.fireCredentialEvent(ce);
        }
    }
}
// ------------------------------------------------
@Override
public void keyPressed(KeyEvent arg0)
{
}
@Override
public void keyReleased(KeyEvent arg0)
{
    // Enter in the passphrase field repeats the Sign On path.
    if (arg0.getKeyCode() == KeyEvent.VK_ENTER)
    {
        if (checkUsername(null) == 1) 
        {
            boolean credentialValid = getCredential(getUsername(), getPassphrase());
            ce.setValid(credentialValid);
            parent.fireCredentialEvent(ce);
        }
    }
}
@Override
public void keyTyped(KeyEvent arg0)
{
}
// ------------------------------------------------
}
