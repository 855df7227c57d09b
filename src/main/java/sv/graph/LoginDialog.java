package sv.graph;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import sv.cppgservlet.CPPGRequest;
import sv.cppgservlet.DesEncrypter;

/**
 * Asks for a user name and passphrase in a modal dialog and has the credential servlet retrieve
 * the user's credential with them, as the Credential frame's Sign On does.
 */
public class LoginDialog {

    private String title, userPrompt, passPrompt, server, servlet;
    private Component parent;
    private String username = "";

    /** server is the credential server's name, servlet the credential servlet's URL. */
    public LoginDialog(String title, String userPrompt, String passPrompt, Component parent,
                       String server, String servlet) {
        this.title = title;
        this.userPrompt = userPrompt;
        this.passPrompt = passPrompt;
        this.parent = parent;
        this.server = server;
        this.servlet = servlet;
    }

    /** True when the servlet retrieved a credential; false on Cancel, no user name or refusal. */
    public boolean getLogin() {
        JTextField userTF = new JTextField(username, 15);
        JPasswordField passTF = new JPasswordField(15);
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel(userPrompt));
        panel.add(userTF);
        panel.add(new JLabel(passPrompt));
        panel.add(passTF);
        if (JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) return false;
        username = userTF.getText().trim().toLowerCase();
        if (username.length() == 0) return false;
        String pass = new DesEncrypter("REPLACE_WITH_SECRET_KEY").encrypt(new String(passTF.getPassword()));
        return new CPPGRequest(servlet).getCredential(username, pass, server);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
