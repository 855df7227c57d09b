package sv.graph;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;

/**
 * The second ElVis of CollaborationTest, in its own JVM (ElVis's state is static). Its arguments
 * are system properties (key=value). It reads commands from stdin, one a line, and answers each
 * with one line "@ ..." on stdout: "menu|Desktop|Tile" clicks a menu item, "button|Connect" a
 * button of the collaborator frame, "state|name" answers state(name).
 */
public class CollaborationPeer {

    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        Gui.startElVis(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.split("\\|");
            String[] r = {""};
            if (w[0].equals("menu")) Gui.menu(Arrays.copyOfRange(w, 1, w.length));
            else if (w[0].equals("button")) Gui.onEDT(() -> ((AbstractButton) Gui.find(ElVis.collaboratorFrame,
                    c -> c instanceof AbstractButton && w[1].equals(((AbstractButton) c).getText()))).doClick(0));
            else Gui.onEDT(() -> r[0] = state(w[1]));
            out.println("@ " + r[0]);
        }
        System.exit(0);
    }

    /**
     * What a collaborator sees of the frames named name: "frames named peers", then for the first
     * such frame "icon bounds index graphs" and per cell "row,column,x range,whiteboard items,step",
     * "*" marking a selected cell.
     */
    static String state(String name) {
        JList<?> peers = (JList<?>) Gui.find(ElVis.collaboratorFrame, c -> c instanceof JList);
        StringBuilder s = new StringBuilder();
        int n = 0;
        for (GraphFrame f : ElVis.frameManager.getFrames()) {
            if (!name.equals(f.graphWindow.name) || n++ > 0) continue;
            java.awt.Rectangle b = f.getBounds();
            s.append(" | " + f.isIcon() + " " + b.x + "," + b.y + "," + b.width + "," + b.height + " "
                    + f.getIndex() + " " + f.graphWindow.graphV.size());
            for (Object o : f.graphPanelV) {
                GraphPanel p = (GraphPanel) o;
                Fx g = p.graph;
                s.append(" " + p.row + "," + p.column + "," + g.zoomXMin + ":" + g.zoomXMax + "," + g.whiteboard.size()
                        + "," + (g instanceof Fxi ? ((Fxi) g).indexElement : -1) + (p.getBorderSelected() ? "*" : ""));
            }
        }
        return ElVis.frameManager.getFrames().size() + " " + n + " " + peers.getModel().getSize() + s;
    }
}
