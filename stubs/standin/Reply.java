package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sv.graph.DataExchange;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); the reply to a
 * servlet or web request that a handler fills: write the body with the DataOutputStream methods
 * (big-endian ints, writeUTF, ...) or dx(); set status, type or headers before. The server sends it
 * with its Content-Length. A reply that must go on while it is written (a long-lived stream) calls
 * stream() instead and writes to the connection directly; the connection closes afterwards.
 */
public class Reply extends DataOutputStream {

    public int status = 200;
    public String type = "application/octet-stream";
    /** Extra headers (name -> value). */
    public Map<String, String> headers = new LinkedHashMap<>();
    OutputStream socketOut;
    boolean streamed;

    Reply(OutputStream socketOut) {
        super(new ByteArrayOutputStream());
        this.socketOut = socketOut;
    }

    /** Writes a DataExchange frame (int N + serialized object) holding lines. */
    public void dx(List<String> lines) {
        DataExchange d = new DataExchange();
        for (String s : lines) d.addLine(s);
        d.writeSerial(this);
    }

    /** Sends the status line and headers now, without Content-Length; returns the raw stream. */
    public OutputStream stream() throws IOException {
        streamed = true;
        headers.put("Connection", "close");
        socketOut.write(head(-1));
        socketOut.flush();
        return socketOut;
    }

    byte[] bytes() {
        return ((ByteArrayOutputStream) out).toByteArray();
    }

    byte[] head(long length) {
        StringBuilder h = new StringBuilder("HTTP/1.1 " + status + " " + reason() + "\r\n");
        h.append("Content-Type: ").append(type).append("\r\n");
        if (length >= 0) h.append("Content-Length: ").append(length).append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet())
            h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        return h.append("\r\n").toString().getBytes();
    }

    private String reason() {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 404: return "Not Found";
            default: return status < 400 ? "OK" : "Error";
        }
    }
}
