package sv.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Vector;

import ucar.nc2.NetcdfFileWriteable;

/**
 * 3-D view of an Fxi's profiles: x across, index in depth, f(x) up. It keeps the profiles (so it
 * saves like an Fxi) and draws the closed traces Fxi.toSurface builds, back to front, turned by
 * rotationAngle and tilted by elevationAngle (degrees). drawingType: 0 wire frame, 1 hidden
 * lines, 2 filled colour.
 */
public class Surface extends Fxi {
    private static final long serialVersionUID = -1402468893346318825L;
    public int drawingType = 1;
    public double zoom = 1;
    public double rotationAngle = 30;
    public double elevationAngle = 30;
    /** The frame showing this surface (GraphFrame sets it). */
    transient GraphFrame graphFrame;
    transient Fxi traces;
    private boolean skipping;
    private boolean noMemory;

    /** A surface of source's profiles; build makes the traces now, else on first use. */
    public Surface(String name, Fxi source, boolean build) {
        super(name);
        Fx2D.copy(source, this);
        if (build) {
            buildTraces();
        }
    }

    /** Builds the traces if not yet built; false when memory ran out (the profiles are drawn). */
    boolean buildTraces() {
        if (traces == null && !noMemory && stepV.size() > 0) {
            try {
                traces = toSurface();
            } catch (OutOfMemoryError e) {
                noMemory = true;
            }
        }
        return !noMemory;
    }

    public boolean hasNoMemory() {
        return noMemory;
    }

    public void setGraphFrame(GraphFrame f) {
        graphFrame = f;
    }

    public void setView(int drawingType, float zoom, float rotation, float elevation) {
        this.drawingType = drawingType;
        this.zoom = zoom;
        rotationAngle = rotation;
        elevationAngle = elevation;
    }

    /** While true only every few traces are drawn (fast redraw while turning). */
    public void setSkipping(boolean b) {
        skipping = b;
    }

    /** Point (u, v, w), each in -0.5..0.5, projected into the plot area. */
    private Point2D.Double at(double u, double v, double w) {
        double r = Math.toRadians(rotationAngle), e = Math.toRadians(elevationAngle);
        double depth = u * Math.sin(r) + v * Math.cos(r);
        double s = zoom * 0.6 * Math.min(plotArea.getWidth(), plotArea.getHeight());
        return new Point2D.Double(plotArea.getCenterX() + s * (u * Math.cos(r) - v * Math.sin(r)),
                plotArea.getCenterY() - s * (w * Math.cos(e) + depth * Math.sin(e)));
    }

    private float indexMin() {
        return ((Data1DIndex) traces.dataset.firstElement()).index;
    }

    private float indexMax() {
        return ((Data1DIndex) traces.dataset.lastElement()).index;
    }

    protected void drawPlot(Graphics g, Graphics2D g2, java.awt.Dimension size, float xmin, float xmax,
            float ymin, float ymax, float dpx, float dpy) {
        if (!buildTraces() || traces == null) {
            super.drawPlot(g, g2, size, xmin, xmax, ymin, ymax, dpx, dpy);
            return;
        }
        Rectangle clip = g2.getClipBounds();
        g2.clip(plotArea);
        Vector<Data1D> t = traces.dataset;
        int n = t.size(), step = skipping ? Math.max(1, n / 15) : 1;
        boolean backFirst = Math.cos(Math.toRadians(rotationAngle)) >= 0;
        for (int k = 0; k < n; k += step) {
            int i = backFirst ? n - 1 - k : k;
            Data1DIndex d = (Data1DIndex) t.get(i);
            double v = (d.index - indexMin()) / (double) (indexMax() - indexMin()) - 0.5;
            Path2D.Double p = new Path2D.Double();
            for (int j = 0; j < d.nPoints; j++) {
                Point2D.Double q = at((d.x[j] - traces.dataXMin) / (traces.dataXMax - traces.dataXMin) - 0.5, v,
                        (d.fx[j] - traces.dataYMin) / (traces.dataYMax - traces.dataYMin) - 0.5);
                if (j == 0) {
                    p.moveTo(q.x, q.y);
                } else {
                    p.lineTo(q.x, q.y);
                }
            }
            p.closePath();
            if (drawingType > 0) {
                g2.setColor(drawingType == 1 ? Color.white : new Color(Color.HSBtoRGB(0.7f * (1 - i / (float) n), 0.8f, 1f)));
                g2.fill(p);
            }
            g2.setColor(drawingType == 2 ? Color.black : d.getColor());
            g2.draw(p);
        }
        g2.setClip(clip);
    }

    /** The base of the box and one upright edge, marked with the x, index and f ranges. */
    protected void drawAxes(Graphics g, Graphics2D g2, java.awt.Dimension size) {
        if (traces == null) {
            super.drawAxes(g, g2, size);
            return;
        }
        double[][] c = {{-.5, -.5}, {.5, -.5}, {.5, .5}, {-.5, .5}};
        g2.setColor(Color.gray);
        for (int i = 0; i < 4; i++) {
            g2.draw(new Line2D.Double(at(c[i][0], c[i][1], -.5), at(c[(i + 1) % 4][0], c[(i + 1) % 4][1], -.5)));
        }
        g2.draw(new Line2D.Double(at(-.5, -.5, -.5), at(-.5, -.5, .5)));
        g2.setColor(Color.black);
        text(g2, String.format("%.3g", traces.dataXMin), at(-.5, -.5, -.5));
        text(g2, String.format("%.3g ", traces.dataXMax) + getXLabel().text, at(.5, -.5, -.5));
        text(g2, String.format("%.3g ", indexMax()) + indexLabel.text, at(-.5, .5, -.5));
        text(g2, String.format("%.3g ", traces.dataYMax) + getYLabel().text, at(-.5, -.5, .5));
    }

    private static void text(Graphics2D g2, String s, Point2D.Double p) {
        g2.drawString(s, (float) p.x + 3, (float) p.y);
    }

    protected void drawCrosshair(Graphics g, Graphics2D g2, java.awt.Dimension size) {
    }

    protected void drawZoom(Graphics g, Graphics2D g2) {
    }

    /** Saved as graph type "surface": NetCDFProc rebuilds the Fxi and then this surface. */
    protected void writeNetCDFValues(NetcdfFileWriteable ncf, int graphNumber, int nameNumber,
            boolean data, String type, int length) {
        super.writeNetCDFValues(ncf, graphNumber, nameNumber, data, "surface", length);
    }
}
