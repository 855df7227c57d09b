package sv.graph;

import java.awt.Color;

/**
 * The index (depth) axis of an indexed graph; ticks and label as any axis.
 */
public class GZAxis extends GAxis {
    private static final long serialVersionUID = 1L;

    public GZAxis() {
        label = new GLabel("", 0.5f, 0.02f, "Serif", "Plain", 0.03f, Color.black, 0);
        label.setType(4);
    }
}
