package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the stand-in for the servers ElVis and GTC call (see StandInServer); it stands in for the
 * Collaboration servlet's calls: the list of registered ElVis clients, each
 * {@code user@host:port}; the windows themselves go peer to peer.
 */
class Collaboration {

    /** Registered client names, in order of registration. */
    static final Set<String> members = new LinkedHashSet<>();

    static void register() {
        StandInServer.register("Collaboration", "register", Collaboration::add);
        StandInServer.register("Collaboration", "members", (req, out) -> list(out));
        StandInServer.register("Collaboration", "unregister", Collaboration::remove);
    }

    /** ?register=name&amp;user=..&amp;host=..&amp;port=..: adds name, answers the members. */
    static void add(Request req, Reply out) {
        synchronized (members) {
            members.add(req.param("register"));
        }
        list(out);
    }

    /** ?members=name: the members, one per line of a DataExchange. */
    static void list(Reply out) {
        synchronized (members) {
            out.dx(new ArrayList<>(members));
        }
    }

    /** ?unregister=name: int 0 when name was registered, else 1. */
    static void remove(Request req, Reply out) throws Exception {
        boolean had;
        synchronized (members) {
            had = members.remove(req.param("unregister"));
        }
        out.writeInt(had ? 0 : 1);
    }
}
