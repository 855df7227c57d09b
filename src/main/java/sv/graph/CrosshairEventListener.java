/*
 * Listener callback receiving each CrosshairEvent, with its x value, from a source.
 */
package sv.graph;

import java.util.EventListener;

public interface CrosshairEventListener extends EventListener {
  public void crosshairEventOccurred(CrosshairEvent e);
}
