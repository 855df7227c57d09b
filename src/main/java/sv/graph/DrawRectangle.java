package sv.graph;

import java.io.Serializable;

/**
 * The zoom rubber band, in fractions of the panel measured from the bottom left: (ux, uy) is the
 * bottom-left corner, (uOriginalx, uOriginaly) the point the drag started from.
 */
public class DrawRectangle implements Serializable {
    private static final long serialVersionUID = 1L;
    public float ux, uy, uw, uh;
    public float uOriginalx, uOriginaly;
    private float translateX, translateY;

    public DrawRectangle(float x, float y, float w, float h) {
        ux = x;
        uy = y;
        uw = w;
        uh = h;
        uOriginalx = x;
        uOriginaly = y;
    }

    public DrawRectangle(DrawRectangle r) {
        ux = r.ux;
        uy = r.uy;
        uw = r.uw;
        uh = r.uh;
        uOriginalx = r.uOriginalx;
        uOriginaly = r.uOriginaly;
        translateX = r.translateX;
        translateY = r.translateY;
    }

    /** Total move of the whole rectangle since the last reset. */
    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /** Stretches the rectangle between the anchor and (fx, fy). */
    public void dragTo(float fx, float fy) {
        ux = Math.min(uOriginalx, fx);
        uy = Math.min(uOriginaly, fy);
        uw = Math.abs(fx - uOriginalx);
        uh = Math.abs(fy - uOriginaly);
    }

    /** Moves the whole rectangle, anchor included. */
    public void translate(float dx, float dy) {
        ux += dx;
        uy += dy;
        uOriginalx += dx;
        uOriginaly += dy;
        translateX += dx;
        translateY += dy;
    }

    /** Starts a new, empty rectangle anchored at (fx, fy). */
    public void reset(float fx, float fy) {
        ux = uOriginalx = fx;
        uy = uOriginaly = fy;
        uw = uh = 0;
        translateX = translateY = 0;
    }
}
