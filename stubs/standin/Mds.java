package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * MdsToElVis servlet's data call (ScopeEditor): {@code ?server=s&tree=t&shot=n&expr=y[&xexpr=x]},
 * values URL-encoded. An expression names a signal, the file
 * {@code <dataDir>/mds/<tree>/<shot>/<name>} (lower case, leading backslashes dropped) of "time
 * value" lines. Answer: int 0, int n, n floats x (the signal's times, or the values of xexpr), n
 * floats y; else int 1 and a UTF message.
 */
class Mds {

    static void register() {
        StandInServer.register("MdsToElVis", "server", Mds::data);
    }

    static void data(Request req, Reply out) throws IOException {
        String tree = arg(req, "tree"), shot = arg(req, "shot"), x = arg(req, "xexpr");
        try {
            float[][] y = signal(tree, shot, arg(req, "expr"));
            float[] xs = x == null ? y[0] : signal(tree, shot, x)[1];
            if (xs.length != y[1].length) throw new IOException(x + " and y differ in length");
            out.writeInt(0);
            out.writeInt(xs.length);
            for (float v : xs) out.writeFloat(v);
            for (float v : y[1]) out.writeFloat(v);
        } catch (IOException e) {
            out.writeInt(1);
            out.writeUTF(e.getMessage());
        }
    }

    static String arg(Request req, String k) {
        String v = req.param(k);
        return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    /** {times, values} of signal name of the tree's shot. */
    static float[][] signal(String tree, String shot, String name) throws IOException {
        File f = new File(StandInServer.dataDir, "mds/" + tree.toLowerCase() + "/" + shot + "/"
                + name.trim().replaceFirst("^\\\\+", "").toLowerCase());
        if (!f.isFile()) throw new IOException("no signal " + name + " in " + tree + " shot " + shot);
        List<String> lines = Files.readAllLines(f.toPath());
        lines.removeIf(s -> s.isBlank() || s.startsWith("#"));
        float[][] v = new float[2][lines.size()];
        for (int i = 0; i < v[0].length; i++) {
            String[] w = lines.get(i).trim().split("\\s+");
            v[0][i] = Float.parseFloat(w[0]);
            v[1][i] = Float.parseFloat(w[1]);
        }
        return v;
    }
}
