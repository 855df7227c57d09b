package sv.graph;

import javax.swing.table.AbstractTableModel;

/**
 * The table model behind DataTable: a fixed grid of cells with optional column names.
 */
public class ETableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private Object[][] cells = new Object[0][0];
    private int columns;
    private Object[] names;

    public ETableModel() {
    }

    /** Makes an empty grid of rows x cols. */
    public void setSize(int rows, int cols) {
        cells = new Object[rows][cols];
        columns = cols;
        fireTableStructureChanged();
    }

    public void setColumnNames(Object[] names) {
        this.names = names;
        fireTableStructureChanged();
    }

    public String getColumnName(int c) {
        if (names != null && c < names.length && names[c] != null) {
            return names[c].toString();
        }
        return super.getColumnName(c);
    }

    public void setValueAt(Object v, int r, int c) {
        cells[r][c] = v;
        fireTableCellUpdated(r, c);
    }

    public int getRowCount() {
        return cells.length;
    }

    public int getColumnCount() {
        return columns;
    }

    /** null for an unset cell. */
    public Object getValueAt(int r, int c) {
        return cells[r][c];
    }
}
