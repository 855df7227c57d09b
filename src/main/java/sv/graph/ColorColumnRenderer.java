/*
 * Paints one table column with fixed colours and font: the Swing default renderer prepares each
 * cell first, then any colour or font given to the constructor replaces its choice.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders one DataTable column in its own background, text colour and font. A null argument
 * keeps the table's default.
 */
public class ColorColumnRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    private Color background, foreground;
    private Font font;

    public ColorColumnRenderer(Color background, Color foreground, Font font) {
        this.background = background;
        this.foreground = foreground;
        this.font = font;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The default call sets the text, selection colours and focus border; the overrides after
        // it win even on selected cells, so a non-null background hides the selection highlight.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (background != null) {
            setBackground(background);
        }
        if (foreground != null) {
            setForeground(foreground);
        }
        if (font != null) {
            setFont(font);
        }
        return this;
    }
}
