package sv.graph;

import java.util.EventObject;

/** Carries the URL of a NetCDF file to load (e.g. a finished balloon run's result). */
public class NetCDFEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String url;

    public NetCDFEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    /** The NetCDF file's URL; may be null. */
    public String getURL() {
        return url;
    }
}
