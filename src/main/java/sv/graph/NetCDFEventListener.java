package sv.graph;

import java.util.EventListener;

/** Receives NetCDFEvents; ElVis loads the URL each one carries. */
public interface NetCDFEventListener extends EventListener {

    void netCDFEventOccurred(NetCDFEvent e);
}
