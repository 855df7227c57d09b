package sv.cppgservlet;

import java.util.EventObject;

/**
 * Fired by CredentialPanel after a sign-on attempt; tells the listeners whether the credential
 * is valid. The panel keeps one instance and fires it again with each new result.
 */
public class CredentialEvent extends EventObject {

  private static final long serialVersionUID = 1L;
  private boolean valid = false;

  public CredentialEvent(Object source) {
    super(source);
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public boolean getValid() {
    return valid;
  }
}
