package sv.whiteboard;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sv.graph.GraphFrame;
import sv.graph.JFrameManager;
import sv.graph.ScopePanel;

/**
 * Whiteboard palette: the tool, colour, thickness, line style and arrow that GraphPanel draws
 * annotations with, read through the getters. Select All, Unselect, Delete and every change of
 * colour, thickness, style or arrow act on the selected items of the selected graphs in the
 * selected frame.
 */
public class WhiteBoardFrame extends JInternalFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    /** Tools, in the order of the tool list. */
    public static final int OFF = 0, SELECT = 1, FREEHAND = 2, LINE = 3, ARROW = 4, HIGHLIGHT = 5;
    private JFrameManager fm;
    private Color color = Color.red;
    private JComboBox<String> toolCB = new JComboBox<String>(new String[] {"Off", "Select",
            "Freehand", "Line", "Arrow", "Highlight"});
    private JButton colorB = new JButton("Colour...");
    private JSpinner thicknessS = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
    /** Line styles: 0 solid, 1 dashed, 2 dotted, 3 dash-dot. */
    private JComboBox<String> styleCB = new JComboBox<String>(new String[] {"Solid", "Dashed",
            "Dotted", "Dash-dot"});
    /** Arrow heads: 0 none, 1 at the end, 2 at the start, 3 both. */
    private JComboBox<String> arrowCB = new JComboBox<String>(new String[] {"None", "End",
            "Start", "Both"});

    public WhiteBoardFrame(JFrameManager fm) {
        super("Whiteboard", true, false, false, true);
        setLayer(JLayeredPane.PALETTE_LAYER); // stays above the graph frames drawn on
        this.fm = fm;
        colorB.setBackground(color);
        JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
        p.add(new JLabel("Tool"));
        p.add(toolCB);
        p.add(new JLabel("Colour"));
        p.add(colorB);
        p.add(new JLabel("Thickness"));
        p.add(thicknessS);
        p.add(new JLabel("Line style"));
        p.add(styleCB);
        p.add(new JLabel("Arrow"));
        p.add(arrowCB);
        for (String s : new String[] {"Select All", "Unselect", "Delete"}) {
            JButton b = new JButton(s);
            b.addActionListener(this);
            p.add(b);
        }
        colorB.addActionListener(this);
        styleCB.addActionListener(this);
        arrowCB.addActionListener(this);
        thicknessS.addChangeListener(e -> {
            ScopePanel sp = scopePanel();
            if (sp != null) sp.whiteboardUpdateThickness(getThickness());
        });
        getContentPane().add(p);
        pack();
    }

    /** The scope panel of the selected frame, or null. */
    private ScopePanel scopePanel() {
        GraphFrame gf = fm.getSelected();
        return gf == null ? null : gf.scopePanel;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == colorB) {
            Color c = JColorChooser.showDialog(this, "Whiteboard Colour", color);
            if (c == null) return;
            color = c;
            colorB.setBackground(c);
        }
        ScopePanel sp = scopePanel();
        if (sp == null) return;
        String cmd = e.getActionCommand();
        if (e.getSource() == colorB) sp.whiteboardUpdateColor(color);
        else if (e.getSource() == styleCB) sp.whiteboardUpdateStyle(getStyle());
        else if (e.getSource() == arrowCB) sp.whiteboardUpdateArrow(getArrow());
        else if (cmd.equals("Select All")) sp.whiteboardSelectAll(true);
        else if (cmd.equals("Unselect")) sp.whiteboardSelectAll(false);
        else if (cmd.equals("Delete")) sp.whiteboardDelete();
    }

    /** The chosen tool, OFF to HIGHLIGHT. */
    public int getMode() {
        return toolCB.getSelectedIndex();
    }

    /** True when a tool other than Off is chosen and the palette is open (not iconified). */
    public boolean isDrawing() {
        return getMode() != OFF && !isIcon() && !isClosed();
    }

    public Color getColor() {
        return color;
    }

    public int getThickness() {
        return ((Integer) thicknessS.getValue()).intValue();
    }

    public int getStyle() {
        return styleCB.getSelectedIndex();
    }

    public int getArrow() {
        return arrowCB.getSelectedIndex();
    }
}
