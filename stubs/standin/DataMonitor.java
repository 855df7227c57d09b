package standin;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * data monitor hosts' streams (ElVis {@code -DdataMonitorPath=monitor.lab.example/
 * -DdataMonitorID=<id>}): {@code http://monitor.lab.example/<id>} is answered, like a producer that
 * keeps sending, with the GraphWindow records of the file
 * {@code <dataDir>/web/monitor.lab.example/<id>} and then whatever is appended to that file, as one
 * long-lived response (no length, closed by the client).
 */
class DataMonitor {

    static void register() {
        StandInServer.registerWeb("monitor.lab.example/", DataMonitor::stream);
    }

    static void stream(Request req, Reply out) throws Exception {
        File f = StandInServer.web(req);
        if (!f.isFile()) {
            out.status = 404;
            out.writeBytes("no monitor " + req.path);
            return;
        }
        OutputStream o = out.stream();
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] b = new byte[8192];
            while (true) {
                int n = in.read(b);
                if (n > 0) {
                    o.write(b, 0, n);
                    o.flush();
                } else {
                    Thread.sleep(200);
                }
            }
        }
    }
}
