package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Graph windows a server sends (rplot/cstate "getVisualState", Novak profiles), framed as
 * DataExchange frames are: int byte count, then the serialized VisualState.
 */
public class VisualState implements Serializable {
    private static final long serialVersionUID = 3390718047046853521L;
    /** The GraphWindows. */
    public Vector graphWindowV = new Vector();

    public VisualState() {
    }

    /** Reads one frame; returns the VisualState read, or an empty one on any error. */
    public VisualState readSerial(DataInputStream in) {
        try {
            return (VisualState) readFrame(in);
        } catch (Exception e) {
            System.out.println("VisualState::readSerial - " + e);
            return new VisualState();
        }
    }

    /** Reads one frame (int byte count, then a serialized object): a VisualState, or a GraphWindow a collaborator sent. */
    static Object readFrame(DataInputStream in) throws IOException, ClassNotFoundException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
    }

    /** Writes o as one frame; returns the number of serialized bytes. */
    static int writeFrame(DataOutputStream out, Object o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        out.writeInt(baos.size());
        baos.writeTo(out);
        out.flush();
        return baos.size();
    }
}
