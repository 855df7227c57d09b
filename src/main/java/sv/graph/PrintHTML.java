package sv.graph;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Prints a DataTable panel to an HTML file at once: the title, the top strings, the table with
 * each column's background and text colour, then the bottom strings.
 */
public class PrintHTML {

	public PrintHTML(String file, GraphPanel panel) {
		DataTable t = (DataTable) panel.graph;
		StringBuilder b = new StringBuilder("<html>\n<head><meta charset=\"UTF-8\"><title>" + esc(t.name)
			+ "</title></head>\n<body>\n<h2>" + esc(t.titleLabel.text) + "</h2>\n");
		strings(b, t.topText);
		b.append("<table border=\"1\">\n<tr>");
		for (Object name : t.columnNames) b.append("<th>").append(esc(name)).append("</th>");
		b.append("</tr>\n");
		for (Object[] row : t.tableData) {
			b.append("<tr>");
			for (int c = 0; c < row.length; c++) {
				b.append("<td style=\"");
				if (t.rowColors != null && t.rowColors[c] != null) b.append("background:").append(hex(t.rowColors[c])).append(";");
				if (t.fontColors != null && t.fontColors[c] != null) b.append("color:").append(hex(t.fontColors[c])).append(";");
				b.append("\">").append(esc(row[c])).append("</td>");
			}
			b.append("</tr>\n");
		}
		b.append("</table>\n");
		strings(b, t.bottomText);
		b.append("</body>\n</html>\n");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			w.write(b.toString());
		} catch (Exception e) {
			System.err.println("PrintHTML: " + file + " " + e);
			JOptionPane.showMessageDialog(panel, file + " not printed: " + e, "Print Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Appends the header or footer strings as paragraphs with their alignment. */
	private static void strings(StringBuilder b, Vector<JTextField> v) {
		if (v == null) return;        // a table read back from a .gw file has none
		for (JTextField f : v) {
			int a = f.getHorizontalAlignment();
			b.append("<p align=\"").append(a == JTextField.CENTER ? "center" : a == JTextField.RIGHT ? "right" : "left")
				.append("\">").append(esc(f.getText())).append("</p>\n");
		}
	}

	private static String hex(Color c) {
		return String.format("#%06x", c.getRGB() & 0xffffff);
	}

	private static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
