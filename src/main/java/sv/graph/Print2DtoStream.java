package sv.graph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.print.DocFlavor;
import javax.print.SimpleDoc;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Prints a graph panel, or a whole scope panel, to a one-page PostScript file at once. The
 * component is scaled to fit the page, keeping its aspect; a wide component prints landscape.
 */
public class Print2DtoStream implements Printable {
	private JComponent c;

	public Print2DtoStream(String file, JComponent c) {
		this.c = c;
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		StreamPrintServiceFactory[] f =
			StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor, "application/postscript");
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		if (c.getWidth() > c.getHeight()) attributes.add(OrientationRequested.LANDSCAPE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (f.length == 0) throw new IOException("no PostScript printer service");
			f[0].getPrintService(out).createPrintJob().print(new SimpleDoc(this, flavor, null), attributes);
		} catch (Exception e) {
			System.err.println("Print2DtoStream: " + file + " " + e);
			JOptionPane.showMessageDialog(c, file + " not printed: " + e, "Print Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public int print(Graphics g, PageFormat pf, int page) {
		if (page > 0) return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		double s = Math.min(pf.getImageableWidth() / c.getWidth(), pf.getImageableHeight() / c.getHeight());
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(s, s);
		// a scope panel prints each of its graph panels at its place; a single panel prints itself
		// without its selection marks
		if (c instanceof ScopePanel) ((ScopePanel) c).printComponent(g2);
		else c.print(g2);
		return PAGE_EXISTS;
	}
}
