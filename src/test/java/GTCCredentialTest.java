import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.cppgservlet.CredentialPanel;
import sv.graph.Gui;

/** GTC G5 Sign On and G7 parameter tooltips, its fixed hosts reached through the stand-in as proxy. */
public class GTCCredentialTest {

    @BeforeClass
    public static void startGTC() throws Exception {
        GtcSetup.startGTC(new File("stubs/data"), "alice");
    }

    /** G5: both areas turn green, the pshr folder is read, and the event refreshes Run History. */
    @Test
    public void signOnRefreshesRunHistory() throws Exception {
        List<String> refreshed = new ArrayList<>();
        CredentialPanel p = GTC.credentialFrame.credentialPanel;
        Gui.onEDT(() -> {
            GTC.historyFrame.updateB.addActionListener(e -> refreshed.add(e.getActionCommand()));
            ((JPasswordField) Gui.find(p, c -> c instanceof JPasswordField)).setText("alice-pass");
            ((AbstractButton) Gui.find(p, c -> c instanceof AbstractButton
                    && "Sign On".equals(((AbstractButton) c).getText()))).doClick(0);
        });
        assertEquals(List.of("Update"), refreshed);
        for (int i = 2; i < 4; i++) // the credential and proxy areas
            assertEquals(Color.green, ((JScrollPane) p.getComponent(i)).getViewport().getView().getBackground());
        assertEquals("pshr0001", GTC.credentialFrame.getPshrdir());
    }

    /** G7: the parameter fields' tooltips are their sections of the help page. */
    @Test
    public void parameterTooltipsShowHelp() {
        ParameterFrame f = GTC.parameterFrame;
        assertTrue(f.timeStepsTF.getToolTipText().contains("number of time steps"));
        assertFalse(f.timeStepsTF.getToolTipText().contains("msnap"));
        assertTrue(f.snapshotsTF.getToolTipText().contains("<b>msnap</b>"));
        assertTrue(f.linearCB.getToolTipText().contains("<b>nonlinear</b>"));
        assertTrue(f.parallelCB.getToolTipText().contains("<b>paranl</b>"));
        assertTrue(f.mode0CB.getToolTipText().startsWith("<html><b>mode00</b>"));
    }
}
