package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.GraphWindow;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * ElVisUtil servlet's balloon runs (BalloonFrame):
 * {@code ElVisUtil?runBalloon=user&pshrNNNN=p&service=s&runNumber=n} reads the run's
 * {@code balloon.in} ("shot=", "time=" lines, saved before with saveFile) in
 * {@code /p/fgweb/<s>/<p>/<n>/} and writes {@code balloon.nc} there as an ElVis NetCDF window: on
 * 21 points of psi, q = 1 + (q95 - 1) psi^2 with q95 the shot's efit01 signal at the sample nearest
 * the time, the shear s = 2 (q - 1) / q and the s-alpha ballooning limit alpha = 0.6 s. Answers int
 * 0, or 1 (no file) when the input or the signal is missing.
 * <p>
 * {@code /p/fgweb/X} is served as {@code http://127.0.0.1:<port>/fgweb/X}, the servlet's host.
 */
class Balloon {

    static void register() {
        StandInServer.register("ElVisUtil", "runBalloon", Balloon::run);
        StandInServer.registerWeb("fgweb/", (req, out) ->
                StandInServer.serveFile(StandInServer.p("/p/fgweb" + req.path), req, out));
    }

    static void run(Request req, Reply out) throws IOException {
        File dir = StandInServer.p("/p/fgweb/" + req.param("service") + "/" + req.param("pshrNNNN")
                + "/" + req.param("runNumber"));
        Properties in = new Properties();
        float[][] q95;
        float t;
        try (Reader r = new FileReader(new File(dir, "balloon.in"))) {
            in.load(r);
            q95 = Mds.signal("efit01", in.getProperty("shot"), "q95");
            t = Float.parseFloat(in.getProperty("time"));
        } catch (IOException | RuntimeException e) {
            out.writeInt(1);
            return;
        }
        int k = 0;
        for (int i = 1; i < q95[0].length; i++) if (Math.abs(q95[0][i] - t) < Math.abs(q95[0][k] - t)) k = i;
        float[] psi = new float[21], q = new float[21], s = new float[21], alpha = new float[21];
        for (int i = 0; i < 21; i++) {
            psi[i] = i / 20f;
            q[i] = 1 + (q95[1][k] - 1) * psi[i] * psi[i];
            s[i] = 2 * (q[i] - 1) / q[i];
            alpha[i] = 0.6f * s[i];
        }
        GraphWindow gw = new GraphWindow("balloon " + in.getProperty("shot") + " t=" + t);
        gw.setType(1);
        gw.setLayout(1, 1);
        Fx fx = new Fx("Ballooning limit, q95 = " + q95[1][k]);
        fx.setXLabel("psi");
        fx.addDataset(new Data1D("q", 21, psi, q));
        fx.addDataset(new Data1D("shear", 21, psi, s));
        fx.addDataset(new Data1D("alpha", 21, psi, alpha));
        gw.addGraph(fx, 0, 0);
        gw.writeNetCDF(new File(dir, "balloon.nc").getPath());
        out.writeInt(0);
    }
}
