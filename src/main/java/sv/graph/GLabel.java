package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import ucar.nc2.NetcdfFileWriteable;

/**
 * A text label placed in fractions of the panel: (originX, originY) is the start of its baseline
 * measured from the bottom left, height the font size as a fraction of the panel height, rotation
 * in radians about the origin. A centred label (a title) is centred on originX with its baseline
 * originY below the top edge.
 */
public class GLabel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String text = "";
    public float originX = 0.5f, originY = 0.05f;
    public float height = 0.03f;
    public float rotation;
    public Color color = Color.black;
    public boolean drawIndex;
    String fontFamily = "Serif", fontStyle = "Plain";
    float originalHeight = 0.03f;
    int type;
    float indexValue;
    Fx graph;

    public GLabel() {
    }

    public GLabel(String text, float x, float y, String fontFamily, String fontStyle, float height,
            Color color, float rotation) {
        this.text = text;
        originX = x;
        originY = y;
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        this.height = originalHeight = height;
        this.color = color;
        this.rotation = rotation;
    }

    /** The text drawn: with the index value appended for an index label. */
    private String shown() {
        if (drawIndex || type == 5) {
            return text + " = " + indexValue;
        }
        return text;
    }

    private Font font(Dimension size) {
        String s = fontStyle == null ? "" : fontStyle.toLowerCase();
        int style = (s.contains("bold") ? Font.BOLD : 0) | (s.contains("italic") ? Font.ITALIC : 0);
        return new Font(fontFamily, style, Math.max(1, Math.round(height * size.height)));
    }

    public void draw(Graphics base, Graphics2D g, Dimension size) {
        paint(g, size, originX * size.width, (1 - originY) * size.height);
    }

    public void drawCentered(Graphics base, Graphics2D g, Dimension size) {
        paint(g, size, originX * size.width - getWidth(g, size) / 2, originY * size.height);
    }

    private void paint(Graphics2D g, Dimension size, float x, float y) {
        if (text == null || text.length() == 0) {
            return;
        }
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        AffineTransform oldTransform = g.getTransform();
        g.setFont(font(size));
        g.setColor(color == null ? Color.black : color);
        g.rotate(rotation, x, y);
        g.drawString(shown(), x, y);
        g.setTransform(oldTransform);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /** Width in pixels of the drawn text; g may be null. */
    public float getWidth(Graphics g, Dimension size) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        Font f = font(size);
        if (g != null) {
            return g.getFontMetrics(f).stringWidth(shown());
        }
        return (float) f.getStringBounds(shown(), new FontRenderContext(null, true, true)).getWidth();
    }

    public float getSize() {
        return height;
    }

    public void setSize(float s) {
        height = originalHeight = s;
    }

    public void scaleHeight(float ratio) {
        height *= ratio;
    }

    public void resetHeight() {
        height = originalHeight;
    }

    public void setName(String s) {
        text = s;
    }

    public String toString() {
        return text;
    }

    public void setLocation(float x, float y) {
        originX = x;
        originY = y;
    }

    /** 1 title, 5 index label, 6 free label; other values only travel with the label. */
    public void setType(int t) {
        type = t;
    }

    public void setGraph(Fx g) {
        graph = g;
    }

    public void setIndexValue(float v) {
        indexValue = v;
    }

    /** Takes text, font, size, colour, position and rotation of l; keeps type and index. */
    public void setLabelAttributes(GLabel l) {
        setLabel(l);
        originX = l.originX;
        originY = l.originY;
    }

    /** Takes text, font, size, colour and rotation of l; keeps position, type and index. */
    public void setLabel(GLabel l) {
        text = l.text;
        fontFamily = l.fontFamily;
        fontStyle = l.fontStyle;
        height = l.height;
        originalHeight = l.originalHeight;
        color = l.color;
        rotation = l.rotation;
    }

    /** Reads what writeSequential wrote; returns the bytes consumed. */
    public int read(DataInputStream in) {
        int n = 0;
        try {
            byte[] b = readBytes(in);
            text = new String(b, StandardCharsets.UTF_8);
            originX = in.readFloat();
            originY = in.readFloat();
            n += 12 + b.length;
            b = readBytes(in);
            fontFamily = new String(b, StandardCharsets.UTF_8);
            n += 4 + b.length;
            b = readBytes(in);
            fontStyle = new String(b, StandardCharsets.UTF_8);
            n += 4 + b.length;
            height = originalHeight = in.readFloat();
            color = new Color(in.readInt(), true);
            rotation = in.readFloat();
            type = in.readInt();
            drawIndex = in.readInt() == 1;
            n += 20;
        } catch (Exception e) {
            System.out.println("GLabel::read - exception " + e);
        }
        return n;
    }

    private static byte[] readBytes(DataInputStream in) throws java.io.IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static void writeString(DataOutputStream out, String s) throws java.io.IOException {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    /**
     * Layout: text, originX, originY, font family, font style, height, colour (ARGB int),
     * rotation, type, drawIndex (1/0); strings as int length + UTF-8 bytes.
     */
    public void writeSequential(DataOutputStream out) {
        try {
            writeString(out, text);
            out.writeFloat(originX);
            out.writeFloat(originY);
            writeString(out, fontFamily);
            writeString(out, fontStyle);
            out.writeFloat(height);
            out.writeInt((color == null ? Color.black : color).getRGB());
            out.writeFloat(rotation);
            out.writeInt(type);
            out.writeInt(drawIndex ? 1 : 0);
        } catch (Exception e) {
            System.out.println("Could not write label to stream.  " + e);
        }
    }

    /**
     * Defines the variable "label<graph>_<label>" ("label<graph>_index" for labelNumber -1) with
     * the attributes NetCDFProc reads back; it holds no data.
     */
    public void writeNetCDF(NetcdfFileWriteable ncf, int graphNumber, int labelNumber,
            ucar.nc2.Dimension dim) {
        String v = "label" + graphNumber + "_" + (labelNumber < 0 ? "index" : "" + labelNumber);
        ncf.addVariable(v, int.class, new ucar.nc2.Dimension[] {dim});
        ncf.addVariableAttribute(v, "category", "label");
        ncf.addVariableAttribute(v, "x", Double.valueOf(originX));
        ncf.addVariableAttribute(v, "y", Double.valueOf(originY));
        ncf.addVariableAttribute(v, "height", Double.valueOf(height));
        ncf.addVariableAttribute(v, "font", fontFamily);
        ncf.addVariableAttribute(v, "style", fontStyle);
        ncf.addVariableAttribute(v, "color",
                NetCDFProc.colorEncode(color == null ? Color.black : color));
        ncf.addVariableAttribute(v, "text", NetCDFProc.ASCIIEncode(text));
    }
}
