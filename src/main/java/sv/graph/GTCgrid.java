package sv.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * One GTC snapshot of phi on the poloidal plane, drawn to a JPEG (used by GTCreader).
 * <p>
 * Grid file (plain text, whitespace separated): a header {@code nx nz}, then nx*nz rows
 * {@code x z phi}, i fastest (row k is node i = k % nx, j = k / nx). Cell (i,j)-(i+1,j+1)
 * is painted with the colour of the mean phi of its four nodes.
 */
public class GTCgrid {
    /** Colour scale range: the data range after calculatePhiMinMax, or what setPhiMinMax gave. */
    public float phiMin, phiMax;
    private int nx, nz;
    private float[] x, z, phi;
    private Color[] colors;
    private String xLabel = "", yLabel = "", legendTitle = "";

    /** The file itself is read by readFile. */
    public GTCgrid(String file) {
    }

    /** Reads the grid; 1 on success, 0 if the file is missing, short or not numeric. */
    public int readFile(String file) {
        try {
            String[] t = new String(Files.readAllBytes(new File(file).toPath())).trim().split("\\s+");
            nx = Integer.parseInt(t[0]);
            nz = Integer.parseInt(t[1]);
            int n = nx * nz;
            if (nx < 2 || nz < 2 || t.length < 2 + 3 * n) return 0;
            x = new float[n];
            z = new float[n];
            phi = new float[n];
            for (int k = 0; k < n; k++) {
                x[k] = Float.parseFloat(t[2 + 3 * k]);
                z[k] = Float.parseFloat(t[3 + 3 * k]);
                phi[k] = Float.parseFloat(t[4 + 3 * k]);
            }
            return 1;
        } catch (Exception e) {
            System.err.println("GTCgrid.readFile " + file + ": " + e);
            return 0;
        }
    }

    /** Sets phiMin/phiMax to the data range; symmetric gives -max|phi| .. max|phi|. */
    public void calculatePhiMinMax(boolean symmetric) {
        phiMin = Float.MAX_VALUE;
        phiMax = -Float.MAX_VALUE;
        for (float p : phi) {
            phiMin = Math.min(phiMin, p);
            phiMax = Math.max(phiMax, p);
        }
        if (symmetric) {
            phiMax = Math.max(-phiMin, phiMax);
            phiMin = -phiMax;
        }
    }

    public void setPhiMinMax(float min, float max) {
        phiMin = min;
        phiMax = max;
    }

    /** Builds the 256-colour scale blue - cyan - green - yellow - red. */
    public void setColors() {
        int[][] a = {{0, 0, 255}, {0, 255, 255}, {0, 255, 0}, {255, 255, 0}, {255, 0, 0}};
        colors = new Color[256];
        for (int k = 0; k < 256; k++) {
            float t = k * 4 / 255f;
            int s = Math.min((int) t, 3);
            float f = t - s;
            int[] c = new int[3];
            for (int m = 0; m < 3; m++) c[m] = Math.round(a[s][m] + f * (a[s + 1][m] - a[s][m]));
            colors[k] = new Color(c[0], c[1], c[2]);
        }
    }

    public void setXLabel(String s) {
        xLabel = s;
    }

    public void setYLabel(String s) {
        yLabel = s;
    }

    public void setLegendTitle(String s) {
        legendTitle = s;
    }

    private Color color(float p) {
        float f = phiMax > phiMin ? (p - phiMin) / (phiMax - phiMin) : 0.5f;
        return colors[Math.max(0, Math.min(255, (int) (f * 255)))];
    }

    /** Draws the grid with equal x/z scales, axes and a colour bar, and writes it as JPEG. */
    public void drawFile(String jpgFile, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, zMin = Float.MAX_VALUE, zMax = -Float.MAX_VALUE;
        for (int k = 0; k < x.length; k++) {
            xMin = Math.min(xMin, x[k]);
            xMax = Math.max(xMax, x[k]);
            zMin = Math.min(zMin, z[k]);
            zMax = Math.max(zMax, z[k]);
        }
        // plot area: 60 px left, 40 below, 15 above, 100 right for the colour bar
        int aw = width - 160, ah = height - 55;
        float scale = Math.min(aw / Math.max(xMax - xMin, 1e-30f), ah / Math.max(zMax - zMin, 1e-30f));
        int pw = Math.round((xMax - xMin) * scale), ph = Math.round((zMax - zMin) * scale);
        int px = 60 + (aw - pw) / 2, py = 15 + (ah - ph) / 2;
        for (int j = 0; j < nz - 1; j++) {
            for (int i = 0; i < nx - 1; i++) {
                int[] k = {j * nx + i, j * nx + i + 1, (j + 1) * nx + i + 1, (j + 1) * nx + i};
                Path2D.Float cell = new Path2D.Float();
                float mean = 0;
                for (int m = 0; m < 4; m++) {
                    float sx = px + (x[k[m]] - xMin) * scale, sy = py + ph - (z[k[m]] - zMin) * scale;
                    if (m == 0) cell.moveTo(sx, sy); else cell.lineTo(sx, sy);
                    mean += phi[k[m]] / 4;
                }
                cell.closePath();
                g.setColor(color(mean));
                g.fill(cell);
            }
        }
        g.setColor(Color.black);
        g.drawRect(px, py, pw, ph);
        for (int t = 0; t <= 4; t++) {
            int sx = px + pw * t / 4, sy = py + ph - ph * t / 4;
            g.drawLine(sx, py + ph, sx, py + ph + 4);
            g.drawString(label(xMin + (xMax - xMin) * t / 4), sx - 15, py + ph + 16);
            g.drawLine(px - 4, sy, px, sy);
            g.drawString(label(zMin + (zMax - zMin) * t / 4), px - 50, sy + 4);
        }
        g.drawString(xLabel, px + pw / 2, py + ph + 32);
        g.drawString(yLabel, 8, py + ph / 2);
        // colour bar: phiMax at the top, phiMin at the bottom
        int bx = width - 85, by = 30, bh = height - 70;
        for (int r = 0; r < bh; r++) {
            g.setColor(color(phiMax - (phiMax - phiMin) * r / (bh - 1)));
            g.drawLine(bx, by + r, bx + 20, by + r);
        }
        g.setColor(Color.black);
        g.drawRect(bx, by, 20, bh);
        g.drawString(legendTitle, bx - 10, by - 10);
        g.drawString(label(phiMax), bx + 24, by + 4);
        g.drawString(label(phiMin), bx + 24, by + bh + 4);
        if (phiMin < 0 && phiMax > 0) {
            int y0 = by + Math.round(bh * phiMax / (phiMax - phiMin));
            g.drawString("0", bx + 24, y0 + 4);
        }
        g.dispose();
        try {
            ImageIO.write(img, "jpg", new File(jpgFile));
        } catch (Exception e) {
            System.err.println("GTCgrid.drawFile " + jpgFile + ": " + e);
        }
    }

    private static String label(float v) {
        return String.format("%.3g", v);
    }
}
