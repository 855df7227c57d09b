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
    }

    /** Move of the whole rectangle: always 0, the rectangle is only ever dragged out. */
    public float getTranslateX() {
        return 0;
    }

    public float getTranslateY() {
        return 0;
    }

    /** Stretches the rectangle between the anchor and (fx, fy). */
    public void dragTo(float fx, float fy) {
        ux = Math.min(uOriginalx, fx);
        uy = Math.min(uOriginaly, fy);
        uw = Math.abs(fx - uOriginalx);
        uh = Math.abs(fy - uOriginaly);
    }
}
