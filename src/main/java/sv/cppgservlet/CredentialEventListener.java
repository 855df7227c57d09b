package sv.cppgservlet;

import java.util.EventListener;

/** Receives the CredentialEvents a CredentialFrame fires. */
public interface CredentialEventListener extends EventListener {

  void credentialEventOccurred(CredentialEvent e);
}
