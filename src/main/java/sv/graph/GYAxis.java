package sv.graph;

import java.awt.Color;

/**
 * A vertical axis, drawn along the left edge of its area (numbers on the left) and/or the right
 * edge (numbers on the right, as the colour bar of ColorMap uses it).
 */
public class GYAxis extends GAxis {
    private static final long serialVersionUID = 1L;

    public GYAxis() {
        label = new GLabel("", 0.04f, 0.2f, "Serif", "Plain", 0.03f, Color.black,
                (float) -Math.PI / 2);
        label.setType(3);
    }

    protected boolean isVertical() {
        return true;
    }
}
