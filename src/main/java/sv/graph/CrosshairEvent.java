/*
 * Carries a crosshair x position from a source object to listeners; the value is 0 until set.
 */
package sv.graph;

import java.util.EventObject;

public class CrosshairEvent extends EventObject {
  float x;

  public CrosshairEvent(Object source) {
    super(source);
  }

  public float getCrosshairXValue() {
    return x;
  }

  public void setCrosshairXValue(float newX) {
    x = newX;
  }
}
