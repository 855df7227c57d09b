package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** ElVis start (J01), status panel (J59), look and feel (J56), help (J57) and exit (J58). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {

    static File home;

    @BeforeClass
    public static void start() throws Exception {
        Gui.startElVis();
        home = new File(System.getProperty("user.home"));
    }

    /** The frame of the given class on the desktop, or null. */
    static JInternalFrame frame(String simpleName) {
        for (JInternalFrame f : ElVis.desktopPane.getAllFrames())
            if (f.getClass().getSimpleName().equals(simpleName)) return f;
        return null;
    }

    /** J01: title with the server port, the menus, five iconified frames, preferences on disk. */
    @Test
    public void a_startShowsDesktop() throws Exception {
        assertTrue(ElVis.Elvis.mainFrame.getTitle().startsWith("ElVis - " + System.getProperty("elvis.port") + " "));
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < ElVis.Elvis.getJMenuBar().getMenuCount(); i++)
            if (ElVis.Elvis.getJMenuBar().getMenu(i) != null) menus.add(ElVis.Elvis.getJMenuBar().getMenu(i).getText().trim());
        assertTrue(menus.toString(), menus.containsAll(List.of("File", "Desktop", "Window", "Graph", "Options", "Help")));
        for (String c : new String[] {"GlobalStatusPanel", "CollaboratorFrame", "CredentialFrame", "WhiteBoardFrame", "GraphEditor"})
            assertTrue(c, frame(c).isIcon());
        assertTrue(new File(home, "Elvis/settings.props").isFile());
    }

    /** J59: what the program prints shows in the status panel. */
    @Test
    public void b_statusPanelShowsOutput() throws Exception {
        System.out.println("status check 42");
        JTextArea area = (JTextArea) Gui.find(ElVis.sp, c -> c instanceof JTextArea);
        Gui.waitFor(() -> area.getText().contains("status check 42"), 5000);
    }

    /** J56: the chosen look and feel is applied and saved for the next start. */
    @Test
    public void c_lookAndFeel() throws Exception {
        Gui.whenDialog(d -> {
            ((JComboBox<?>) Gui.find(d, c -> c instanceof JComboBox)).setSelectedItem("Nimbus");
            ((AbstractButton) Gui.find(d, c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        Gui.menu("Options", "Look and Feel");
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertTrue(Files.readString(new File(home, "Elvis/settings.props").toPath()).contains("last_theme=Nimbus"));
    }

    /** J57: Help > Content shows the help page, again after it was closed; About names the program. */
    @Test
    public void d_helpAndAbout() throws Exception {
        Gui.menu("Help", "Content");
        JInternalFrame help = frame("HelpFrame");
        assertTrue(help.isShowing());
        JEditorPane pane = (JEditorPane) Gui.find(help, c -> c instanceof JEditorPane);
        Gui.waitFor(() -> pane.getText().contains("Load File"), 5000);
        Gui.onEDT(() -> {
            try {
                help.setClosed(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Gui.menu("Help", "Content");
        assertNotSame(help, frame("HelpFrame"));
        assertTrue(frame("HelpFrame").isShowing());
        List<Object> messages = Gui.answerDialog(JOptionPane.OK_OPTION);
        Gui.menu("Help", "About");
        assertTrue(messages.get(0).toString().startsWith("ElVis - Scientific Visualization Software"));
    }

    /** Issue 2: Load File offers every file filter with a description of its own (the reader is picked by it). */
    @Test
    public void e_fileFiltersDistinct() throws Exception {
        List<String> descriptions = new ArrayList<>();
        Gui.whenDialog(d -> {
            JFileChooser fc = (JFileChooser) Gui.find(d, c -> c instanceof JFileChooser);
            for (FileFilter f : fc.getChoosableFileFilters()) descriptions.add(f.getDescription());
            fc.cancelSelection();
        });
        Gui.menu("File", "Load File");
        assertEquals(8, descriptions.size()); // the chooser's own "All Files" and ElVis's seven
        assertEquals(descriptions.toString(), 8, new HashSet<>(descriptions).size());
    }

    /** J58: File > Exit ends the program with status 1. */
    @Test
    public void g_exit() throws Exception {
        assertEquals(1, Gui.exitStatus(() -> Gui.menu("File", "Exit")));
    }
}
