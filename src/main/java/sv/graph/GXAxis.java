package sv.graph;

import java.awt.Color;

/**
 * The horizontal axis of a graph, drawn along the bottom of the plot area.
 */
public class GXAxis extends GAxis {
    private static final long serialVersionUID = 1L;

    public GXAxis() {
        label = new GLabel("", 0.5f, 0.02f, "Serif", "Plain", 0.03f, Color.black, 0);
        label.setType(2);
    }
}
