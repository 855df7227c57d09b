package sv.graph;

/**
 * Triangle-mesh graph kind. GraphFrame.getMesh finds it among a window's graphs by name; it
 * draws like an Fx.
 */
public class TriMesh extends Fx {
    private static final long serialVersionUID = 2208517464036622930L;

    public TriMesh(String name) {
        super(name);
    }
}
