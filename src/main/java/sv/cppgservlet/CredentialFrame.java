/*
 * Internal frame that hosts a CredentialPanel and relays credential events. The panel is built
 * with this frame as its owner, and fireCredentialEvent passes each CredentialEvent to every
 * CredentialEventListener added through addCredentialEventListener.
 */
package sv.cppgservlet;

import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.event.EventListenerList;

public class CredentialFrame extends JInternalFrame {

  private static final long serialVersionUID = -5957587987698774609L;
  
  public CredentialPanel credentialPanel;
  boolean credential =false;
  boolean proxy = false;
  protected EventListenerList listenerList = new EventListenerList();
  
  public CredentialFrame(String service, String pshrDir, String transp,  String user, Component component) {
    // The title is the service name; the frame cannot be resized, closed or maximized, but it can
    // be iconified.
    super(service, false, false, false, true);

    setSize( 500,380);
    
    // The panel receives this frame, and the user name is set only after the panel has been built.
    credentialPanel = new CredentialPanel(pshrDir, transp, this);
    credentialPanel.setUsername(user);
  
    getContentPane().add(credentialPanel);
  }  

  public void addCredentialEventListener(CredentialEventListener cel){
    listenerList.add(CredentialEventListener.class, cel);
  }

  public void removeCredentialEventListener(CredentialEventListener cel){
    listenerList.remove(CredentialEventListener.class, cel);
  }
 
  public String getPshrdir() {
    return credentialPanel.pshrDir;
  }
  

  public void fireCredentialEvent(CredentialEvent ce){

    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners first to last, notifying
    // those that are interested in this event
    for (int i = 0; i < listeners.length; i+=2) {
      // The array alternates listener class and listener instance, hence the step of two and the
      // class check before the cast.
      if (listeners[i]==CredentialEventListener.class) {
        ((CredentialEventListener)listeners[i+1]).credentialEventOccurred(ce);
      }
    }

  }

}
