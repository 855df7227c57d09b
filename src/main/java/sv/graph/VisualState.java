package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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

    /** Classes a VisualState stream may hold: the graph model, its java.lang/java.util values,
     * colours, fonts and geometry, and arrays of those or of primitives. */
    private static final String ALLOWED = "sv\\..*|java\\.(lang|util)\\.[^.]*|java\\.awt\\.(Color|Font|BasicStroke"
            + "|Rectangle|Point|Dimension)|java\\.awt\\.geom\\..*|java\\.awt\\.font\\.TextAttribute"
            + "|java\\.text\\.AttributedCharacterIterator\\$Attribute|\\[+[ZBCSIJFD]";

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

    /** Writes one frame; returns the number of serialized bytes (0 on error). */
    public int writeSerial(DataOutputStream out) {
        try {
            return writeFrame(out, this);
        } catch (Exception e) {
            System.out.println("VisualState could not serialize to stream:  " + e);
            return 0;
        }
    }

    /**
     * Reads one frame (int byte count, then a serialized object) holding only the graph model's
     * classes (ALLOWED): a VisualState, or a GraphWindow a collaborator sent.
     */
    static Object readFrame(DataInputStream in) throws IOException, ClassNotFoundException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b)) {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String n = desc.getName();
                if (!n.replaceFirst("^\\[+L(.*);$", "$1").matches(ALLOWED)) {
                    throw new InvalidClassException(n, "unexpected class in a graph stream");
                }
                return super.resolveClass(desc);
            }
        };
        return ois.readObject();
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
