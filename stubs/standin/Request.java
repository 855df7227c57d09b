package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

import sv.graph.DataExchange;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); one HTTP request to
 * the servlets or web hosts as the clients send it. Nothing is percent-decoded and '+' stays '+':
 * the target, path and query are the raw text of the request line.
 */
public class Request {

    /** "GET", "POST", "HEAD". */
    public String method;
    /** Raw target: "/path?query" or, through the proxy, "http://host:port/path?query". */
    public String target;
    /** Host name without port: from an absolute target, else from the Host header. */
    public String host;
    /** Path before the first '?'. */
    public String path;
    /** Text after the first '?', "" when there is none. */
    public String query;
    /** Last path segment when the path is ".../servlet/&lt;name&gt;", else null. */
    public String servlet;
    /** The query's first key: its text up to the first '=', '&amp;' or '%'. */
    public String key;
    /** Header values by lower-case name. */
    public Map<String, String> headers = new HashMap<>();
    /** Raw body (Content-Length bytes), empty when none. */
    public byte[] body = new byte[0];

    /** Value of k in the '&amp;'-separated query, raw; null when absent. */
    public String param(String k) {
        for (String kv : query.split("&"))
            if (kv.startsWith(k + "=")) return kv.substring(k.length() + 1);
        return null;
    }

    /** The body read as a DataExchange frame (empty when it is none). */
    public DataExchange dx() {
        return new DataExchange().readSerial(new DataInputStream(new ByteArrayInputStream(body)));
    }
}
