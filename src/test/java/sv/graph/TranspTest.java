package sv.graph;

import static org.junit.Assert.*;
import static sv.graph.ConsoleTest.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The transp console's parameter panel and namelist editor (J49, J51) against the stand-in. */
public class TranspTest {

    @BeforeClass
    public static void start() throws Exception {
        ConsoleTest.start();
    }

    /**
     * J49, J51: transp's panel finds the shot's EFITs (a shot with EFIT02 alone sets up too), sets
     * up, prepares (a namelist), Edit Namelist loads it into the FileEditor, Save File writes the
     * edit back and the session reads it; Run TRANSP wants a comment and then submits.
     */
    @Test
    public void prepareEditRun() throws Exception {
        GraphFrame f = open("transp...");
        TranspParameterPanel t = f.transpPanel;
        shot(t.shotTF, "120002");
        assertEquals("N Y", t.efit1TF.getText() + " " + t.efit2TF.getText());
        assertTrue(button(t, "Setup Shot Data").isEnabled());
        shot(t.shotTF, "120001");
        assertEquals("Y", t.efit1TF.getText());
        click(t, "Setup Shot Data");
        Gui.waitFor(() -> text(f).contains("21 samples of ip"), 10000);
        idle(f);
        Gui.onEDT(() -> {
            t.timeTF.setText("0.5");
            t.deltaTimeTF.setText("0.1");
        });
        click(t, "Prepare Data");
        Gui.waitFor(() -> text(f).contains("TR.DAT"), 10000);
        idle(f);
        String dir = t.directoryTF.getText(), nml = dir + "/120001" + t.stryTF.getText() + "TR.DAT";
        assertTrue(dir, dir.matches("NSTX/\\d\\d/120001/501"));
        click(t, "Edit Namelist");
        FileEditor e = (FileEditor) Gui.waitFor(() -> Arrays.stream(ElVis.desktopPane.getAllFrames())
                .filter(x -> x instanceof FileEditor).findFirst().orElse(null), 10000);
        assertTrue(e.fileArea.getText(), e.fileArea.getText().contains("TINIT = 0.4")
                && e.fileArea.getText().contains("NSHOT = 120001"));
        Gui.onEDT(() -> e.fileArea.append("\nNZONES = 40"));
        click(e, "Save File");
        assertTrue(text(f).contains("8 settings read"));
        assertTrue(Files.readString(new File(p, "p/elvis/transp/" + nml).toPath()).endsWith("\nNZONES = 40"));
        click(t, "Run TRANSP");
        assertEquals(Color.red, t.commentArea.getBackground());
        Gui.onEDT(() -> t.commentArea.setText("first try"));
        click(t, "Run TRANSP");
        Gui.waitFor(() -> text(f).contains("TRANSP run 120001501 submitted for alice"), 10000);
    }
}
