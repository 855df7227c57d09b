package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The box that names each dataset of a graph next to a sample of its line and marker (a name
 * repeated, as an indexed graph's profiles repeat it in every step, once), under
 * optional title lines. Position in panel fractions: originX is the left edge (the box is drawn
 * further left when it would pass the panel's right edge), originY the TOP edge measured from the
 * bottom; width and height follow the box last drawn.
 */
public class Legend implements Serializable {
    private static final long serialVersionUID = 1L;
    public float originX = 0.80f, originY = 0.92f, width = 0.18f, height = 0.1f;
    /** Title lines; starts with one empty line (not drawn) so the first line always exists. */
    List<String> titles = new ArrayList<String>();
    boolean showOutline = true, showFill = true;
    Color outlineColor = Color.black, fillColor = Color.white;
    /** Pixel layout of the dataset rows last drawn, for getDatasetAt. */
    private int rowsTop, rowHeight, rowCount;

    public Legend() {
        titles.add("");
    }

    public void draw(Graphics base, Graphics2D g, float plotHeight, Dimension size,
            Vector<Data1D> datasets) {
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        Shape oldClip = g.getClip();
        g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(1, Math.round(0.03f * size.height))));
        FontMetrics fm = g.getFontMetrics();
        int rowH = fm.getHeight(), pad = 4, sample = 2 * rowH;
        List<String> lines = new ArrayList<String>();
        for (String t : titles) {
            if (t != null && t.length() > 0) {
                lines.add(t);
            }
        }
        List<Data1D> rows = new ArrayList<Data1D>();
        List<String> names = new ArrayList<String>();
        for (Data1D d : datasets) {
            if (!names.contains(d.name)) {
                names.add(d.name);
                rows.add(d);
            }
        }
        int w = 0;
        for (String t : lines) {
            w = Math.max(w, fm.stringWidth(t));
        }
        for (Data1D d : rows) {
            w = Math.max(w, sample + pad + fm.stringWidth(d.name));
        }
        w += 2 * pad;
        int h = Math.min((lines.size() + rows.size()) * rowH + 2 * pad,
                Math.round(plotHeight * size.height));
        int x = Math.max(0, Math.min(Math.round(originX * size.width), size.width - w - 1));
        int y = Math.round((1 - originY) * size.height);
        width = (float) w / size.width;
        height = (float) h / size.height;
        Rectangle2D.Float box = new Rectangle2D.Float(x, y, w, h);
        if (showFill) {
            g.setColor(fillColor);
            g.fill(box);
        }
        if (showOutline) {
            g.setColor(outlineColor);
            g.draw(box);
        }
        g.clip(box);
        int ty = y + pad;
        g.setColor(Color.black);
        for (String t : lines) {
            g.drawString(t, x + pad, ty + fm.getAscent());
            ty += rowH;
        }
        rowsTop = ty;
        rowHeight = rowH;
        rowCount = rows.size();
        for (Data1D d : rows) {
            float my = ty + rowH / 2f;
            g.setColor(d.getColor() == null ? Color.black : d.getColor());
            if (d.showLine) {
                g.setStroke(d.stroke(1));
                g.draw(new Line2D.Float(x + pad, my, x + pad + sample, my));
            }
            if (d.showMarker) {
                g.fill(new Rectangle2D.Float(x + pad + sample / 2f - 2.5f, my - 2.5f, 5, 5));
            }
            g.setColor(Color.black);
            g.drawString(d.name, x + 2 * pad + sample, ty + fm.getAscent());
            ty += rowH;
        }
        g.setClip(oldClip);
        g.setStroke(oldStroke);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /** Index of the dataset row under pixel (x, y) as last drawn, -1 if none. */
    public int getDatasetAt(int x, int y, Dimension size) {
        if (rowHeight == 0 || y < rowsTop) {
            return -1;
        }
        int i = (y - rowsTop) / rowHeight;
        return i < rowCount ? i : -1;
    }

    public void addTitle(String s) {
        titles.add(s);
    }

    public void setTitle(String s) {
        titles.clear();
        titles.add(s);
    }

    public List getTitle() {
        return titles;
    }

    public void showOutline(boolean b) {
        showOutline = b;
    }

    public boolean isOutline() {
        return showOutline;
    }

    public void setOutlineColor(Color c) {
        outlineColor = c;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void showFill(boolean b) {
        showFill = b;
    }

    public boolean isFill() {
        return showFill;
    }

    public void setFillColor(Color c) {
        fillColor = c;
    }

    public Color getFillColor() {
        return fillColor;
    }
}
