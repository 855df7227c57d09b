package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An axis: computes ticks for a linear or logarithmic scale and draws them with their numbers,
 * optional gridlines and the axis label along one edge of an area. Linear ticks are
 * i * granularity for firstTick <= i <= lastTick; log ticks are the decades firstTick..lastTick.
 * This base draws along the bottom edge; GYAxis along the left (or right) edge.
 */
public class GAxis implements Serializable {
    private static final long serialVersionUID = 1L;
    public GLabel label = new GLabel();
    public float granularity = 1;
    public int numberStyle = Fx.ALGEBRAIC;
    public int firstTick, lastTick;
    /** Numbers and ticks on the left/bottom side, on the right/top side. */
    public boolean labelLeftBottom = true, labelRightTop;
    int scaleStyle = Fx.LINEAR;
    int forcedNumberStyle = Fx.AUTOMATIC;
    boolean showGrid;
    float majorTickLength = 0.02f, minorTickLength = 0.01f;
    float numberHeight = 0.025f, originalNumberHeight = 0.025f;

    public GAxis() {
    }

    /** True for an axis drawn along a vertical edge. */
    protected boolean isVertical() {
        return false;
    }

    /** Bounds that can carry ticks: no data gives -1..1, a single value +-10 % around it. */
    private static float[] span(float min, float max) {
        if (Float.isNaN(min) || Float.isNaN(max) || Float.isInfinite(min) || Float.isInfinite(max)) {
            return new float[] {-1, 1};
        }
        if (min == max) {
            float d = Math.abs(min) * 0.1f;
            return d == 0 ? new float[] {-1, 1} : new float[] {min - d, max + d};
        }
        return new float[] {Math.min(min, max), Math.max(min, max)};
    }

    /**
     * Picks the smallest step of 1, 2 or 5 times a power of ten that needs at most one interval
     * per 50 pixels of size between the ticks enclosing min..max. With neatness > 0 the first and
     * last tick enclose min..max, otherwise they lie inside it. Ticks computed again on the
     * enclosing range give the same ticks (Fx keeps that range as its bounds on every repaint).
     * A size under 50 pixels is an area not laid out yet (Fx starts with a 1x1 plot area) and
     * counts as 320, about the plot of a default 512x384 panel.
     */
    public void computeLinearTicks(float min, float max, float size, int neatness) {
        float[] s = span(min, max);
        int most = Math.max(3, Math.round((size < 50 ? 320 : size) / 50));
        double p = Math.pow(10, Math.floor(Math.log10((s[1] - s[0]) / most)) - 1);
        for (int k = 0; ; k = (k + 1) % 3) {
            granularity = (float) (new double[] {1, 2, 5}[k] * p);
            firstTick = (int) Math.floor(s[0] / granularity + 1e-4);
            lastTick = (int) Math.ceil(s[1] / granularity - 1e-4);
            if (lastTick - firstTick <= most) {
                break;
            }
            p *= k == 2 ? 10 : 1;
        }
        if (neatness <= 0) {
            firstTick = (int) Math.ceil(s[0] / granularity - 1e-4);
            lastTick = (int) Math.floor(s[1] / granularity + 1e-4);
        }
    }

    /**
     * Computes the ticks for min..max over size pixels and returns the axis bounds: the
     * enclosing ticks when neatness > 0 (whole decades on a log axis), else min..max. A log axis
     * uses positiveMin when min is not positive.
     */
    public float[] computeTicks(float min, float max, float size, int neatness, float positiveMin) {
        computeNumberStyle(min, max);
        if (scaleStyle == Fx.LOGARITHMIC) {
            if (!(min > 0)) {
                min = positiveMin;
            }
            if (!(min > 0) || Float.isInfinite(min) || !(max > 0) || Float.isInfinite(max)) {
                min = 1;
                max = 10;
            }
            granularity = 1;
            double lo = Math.log10(min), hi = Math.log10(max);
            if (neatness > 0 || lo == hi) {
                firstTick = (int) Math.floor(lo + 1e-6);
                lastTick = Math.max(firstTick + 1, (int) Math.ceil(hi - 1e-6));
                return new float[] {(float) Math.pow(10, firstTick), (float) Math.pow(10, lastTick)};
            }
            firstTick = (int) Math.ceil(lo - 1e-6);
            lastTick = (int) Math.floor(hi + 1e-6);
            return new float[] {min, max};
        }
        computeLinearTicks(min, max, size, neatness);
        if (neatness > 0) {
            return new float[] {firstTick * granularity, lastTick * granularity};
        }
        return span(min, max);
    }

    /** Scientific numbers for magnitudes from 1e4 up or below 1e-2, unless a style is forced. */
    public void computeNumberStyle(float min, float max) {
        if (forcedNumberStyle != Fx.AUTOMATIC) {
            numberStyle = forcedNumberStyle;
            return;
        }
        if (Float.isNaN(min) || Float.isNaN(max) || Float.isInfinite(min) || Float.isInfinite(max)) {
            return;
        }
        float m = Math.max(Math.abs(min), Math.abs(max));
        numberStyle = (m >= 1e4f || (m > 0 && m < 1e-2f)) ? Fx.SCIENTIFIC : Fx.ALGEBRAIC;
    }

    /** 0 automatic, 1 algebraic, 2 scientific. */
    public void setForcedNumberStyle(int s) {
        forcedNumberStyle = s;
        if (s != Fx.AUTOMATIC) {
            numberStyle = s;
        }
    }

    /** Fx.LINEAR (3) or Fx.LOGARITHMIC (4). */
    public int getScaleStyle() {
        return scaleStyle;
    }

    public void setScaleStyle(int s) {
        scaleStyle = s;
    }

    public boolean getGrid() {
        return showGrid;
    }

    public void showGrid(boolean b) {
        showGrid = b;
    }

    /** Scales the tick numbers; the label is scaled on its own. */
    public void scaleHeight(float ratio) {
        numberHeight *= ratio;
    }

    public void resetHeight() {
        numberHeight = originalNumberHeight;
    }

    /** Tick lengths as fractions of the area's extent across the axis. */
    public void setMajorTickLength(float f) {
        majorTickLength = f;
    }

    public void setMinorTickLength(float f) {
        minorTickLength = f;
    }

    /** Text of a linear tick value, to the precision of the step. */
    private String format(double v) {
        int dec = (int) -Math.floor(Math.log10(granularity) + 1e-6);
        BigDecimal b = new BigDecimal(v).setScale(dec, RoundingMode.HALF_UP);
        if (numberStyle != Fx.SCIENTIFIC || b.signum() == 0) {
            return b.setScale(Math.max(dec, 0)).toPlainString();
        }
        b = b.stripTrailingZeros();
        int e = b.precision() - b.scale() - 1;
        return b.movePointLeft(e).toPlainString() + "E" + e;
    }

    /** Text of the decade 10^i. */
    private String decade(int i) {
        if (numberStyle == Fx.SCIENTIFIC || i < -3 || i > 4) {
            return "1E" + i;
        }
        return BigDecimal.ONE.scaleByPowerOfTen(i).toPlainString();
    }

    /**
     * Draws ticks, numbers and gridlines for the values min..max along the edge of area, then the
     * label.
     */
    public void draw(Graphics base, Graphics2D g, Dimension size, Rectangle2D.Float area,
            float min, float max) {
        boolean log = scaleStyle == Fx.LOGARITHMIC;
        double lo = log ? Math.log10(min) : min, hi = log ? Math.log10(max) : max;
        if (hi > lo && !Double.isInfinite(hi - lo)) {
            Color oldColor = g.getColor();
            Font oldFont = g.getFont();
            Stroke oldStroke = g.getStroke();
            g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(1, Math.round(numberHeight * size.height))));
            g.setStroke(new BasicStroke(1));
            if (log) {
                for (int i = (int) Math.floor(lo); i <= Math.ceil(hi) && i - lo < 400; i++) {
                    for (int k = 1; k < 10; k++) {
                        double v = i + Math.log10(k);
                        if (v >= lo - 1e-6 && v <= hi + 1e-6) {
                            tick(g, area, (v - lo) / (hi - lo), k == 1, k == 1 ? decade(i) : null);
                        }
                    }
                }
            } else if ((hi - lo) / granularity < 500) {
                double step = granularity;
                for (long i = (long) Math.floor(lo / step); i * step <= hi + step * 1e-4; i++) {
                    double v = i * step;
                    if (v >= lo - step * 1e-4) {
                        tick(g, area, (v - lo) / (hi - lo), true, format(v));
                    }
                    if (v + step / 2 >= lo && v + step / 2 <= hi) {
                        tick(g, area, (v + step / 2 - lo) / (hi - lo), false, null);
                    }
                }
            }
            g.setStroke(oldStroke);
            g.setFont(oldFont);
            g.setColor(oldColor);
        }
        label.draw(base, g, size);
    }

    /** One tick at fraction f along the axis, with its gridline and number. */
    private void tick(Graphics2D g, Rectangle2D.Float a, double f, boolean major, String text) {
        boolean vertical = isVertical();
        float across = vertical ? a.width : a.height;
        float len = (major ? majorTickLength : minorTickLength) * across;
        float p = (float) (vertical ? a.y + a.height - f * a.height : a.x + f * a.width);
        if (major && showGrid) {
            g.setColor(Color.lightGray);
            g.draw(vertical ? new Line2D.Float(a.x, p, a.x + a.width, p)
                    : new Line2D.Float(p, a.y, p, a.y + a.height));
        }
        g.setColor(Color.black);
        FontMetrics fm = g.getFontMetrics();
        int w = text == null ? 0 : fm.stringWidth(text);
        int gap = 3;
        if (labelLeftBottom) {
            if (vertical) {
                g.draw(new Line2D.Float(a.x, p, a.x + len, p));
                if (text != null) {
                    g.drawString(text, a.x - gap - w, p + fm.getAscent() / 2f - 1);
                }
            } else {
                float y = a.y + a.height;
                g.draw(new Line2D.Float(p, y, p, y - len));
                if (text != null) {
                    g.drawString(text, p - w / 2f, y + gap + fm.getAscent());
                }
            }
        }
        if (labelRightTop) {
            if (vertical) {
                float x = a.x + a.width;
                g.draw(new Line2D.Float(x, p, x - len, p));
                if (text != null) {
                    g.drawString(text, x + gap, p + fm.getAscent() / 2f - 1);
                }
            } else {
                g.draw(new Line2D.Float(p, a.y, p, a.y + len));
                if (text != null) {
                    g.drawString(text, p - w / 2f, a.y - gap - fm.getDescent());
                }
            }
        }
    }
}
