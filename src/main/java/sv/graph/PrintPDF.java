package sv.graph;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Prints a graph panel to a one-page vector PDF at once, drawing through OpenPDF's Graphics2D.
 * The panel is drawn at its real size (512x384 when it is smaller than 100 pixels either way, as
 * after GraphFrame has shrunk it), scaled to fit a letter page with a half-inch margin.
 */
public class PrintPDF {

	public PrintPDF(String file, GraphPanel panel) {
		Dimension old = panel.getSize();
		int w = old.width, h = old.height;
		if (w < 100 || h < 100) {
			w = 512;
			h = 384;
		}
		Document document = new Document(w > h ? PageSize.LETTER.rotate() : PageSize.LETTER);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();
			Rectangle page = document.getPageSize();
			Graphics2D g2 = writer.getDirectContent().createGraphics(page.getWidth(), page.getHeight());
			double s = Math.min((page.getWidth() - 72) / w, (page.getHeight() - 72) / h);
			g2.translate(36, 36);
			g2.scale(s, s);
			panel.setSize(w, h);
			panel.print(g2);
			g2.dispose();
			document.close();
		} catch (Exception e) {
			System.err.println("PrintPDF: " + file + " " + e);
			JOptionPane.showMessageDialog(panel, file + " not printed: " + e, "Print Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			panel.setSize(old);
		}
	}
}
