import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

import sv.graph.GTCgrid;
import sv.graph.Gui;

/** GTCreader from the command line: R1 one snapshot to a JPEG, R2 watching a run folder. */
public class GTCreaderTest {

    /** Starts GTCreader in dir with these -D properties, as its command line does. */
    static Process reader(File dir, String... props) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", new File(GTCgrid.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
        for (String p : props) cmd.add("-D" + p);
        cmd.add("GTCreader");
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
    }

    /** A 5x5 snapshot grid on x, z = 0..4 with phi = scale * (x - 2). */
    static void grid(File f, float scale) throws Exception {
        StringBuilder s = new StringBuilder("5 5\n");
        for (int j = 0; j < 5; j++)
            for (int i = 0; i < 5; i++) s.append(i + " " + j + " " + scale * (i - 2) + "\n");
        Files.writeString(f.toPath(), s);
    }

    /** R1: phi over X and Z in the data range, or in -DphiMin..-DphiMax when given; a short file gives no image. */
    @Test
    public void rendersOneSnapshot() throws Exception {
        File dir = Files.createTempDirectory("gtcreader").toFile();
        grid(new File(dir, "s.out"), 1);
        reader(dir, "xzfile=s.out", "imagefile=auto.jpg", "variable=phi").waitFor();
        BufferedImage auto = ImageIO.read(new File(dir, "auto.jpg"));
        assertEquals(List.of(512, 384), List.of(auto.getWidth(), auto.getHeight()));
        assertEquals("-2.0  2.0", GtcSetup.read(new File(dir, "phiminmax")));
        new File(dir, "phiminmax").delete();
        reader(dir, "xzfile=s.out", "imagefile=fixed.jpg", "phiMin=-1.5", "phiMax=6.5").waitFor();
        assertFalse(new File(dir, "phiminmax").exists());
        // the left column of cells (mean phi -1.5): blue-cyan in -2..2, the bottom blue in -1.5..6.5
        int a = auto.getRGB(81, 180), b = ImageIO.read(new File(dir, "fixed.jpg")).getRGB(81, 180);
        assertTrue((a & 255) > 200 && (a >> 8 & 255) > 80 && (a >> 8 & 255) < 170);
        assertTrue((b & 255) > 200 && (b >> 8 & 255) < 60);
        Files.writeString(new File(dir, "short.out").toPath(), "5 5\n0 0 1\n");
        reader(dir, "xzfile=short.out", "imagefile=short.jpg").waitFor();
        assertFalse(new File(dir, "short.jpg").exists());
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /** R2: each new snapshot of a run folder is rendered, listed and linked; at the end all share one range. */
    @Test
    public void monitorRendersEachNewSnapshot() throws Exception {
        GtcSetup.pickUser();
        File dir = GtcSetup.run("run7"), web = GtcSetup.web("run7"), lst = new File(web, "run7.lst");
        try {
            dir.mkdirs();
            web.mkdirs();
            Files.writeString(new File(dir, "run7.log.run").toPath(), "Running\n");
            grid(new File(dir, "snap00001.out"), 1);
            Process p = reader(dir, "monitor=true", "variable=phi");
            Gui.waitFor(() -> GtcSetup.read(lst).contains("snap00001.jpg"), 10000);
            byte[] first = Files.readAllBytes(new File(dir, "snap00001.jpg").toPath());
            grid(new File(dir, "snap00002.out"), 2);
            Gui.waitFor(() -> GtcSetup.read(lst).contains("snap00002.jpg"), 10000);
            Files.writeString(new File(dir, "run7.log.run").toPath(), "Done\n");
            assertTrue(p.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
            String url = "http://w3.lab.example/fgweb/gtc/" + GtcSetup.pshr + "/run7/";
            assertEquals(url + "snap00001.jpg\n" + url + "snap00002.jpg\n", GtcSetup.read(lst));
            assertTrue(new File(web, "snap00002.jpg").exists());
            assertEquals("-4.0  4.0", GtcSetup.read(new File(dir, "phiminmax")));
            assertFalse(Arrays.equals(first, Files.readAllBytes(new File(dir, "snap00001.jpg").toPath())));
        } finally {
            GtcSetup.clean();
        }
    }
}
