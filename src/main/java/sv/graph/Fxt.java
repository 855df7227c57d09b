package sv.graph;

/**
 * Time-indexed graph: an Fxi whose index is time (index label "t" until set). The VCR steps it
 * like any Fxi.
 */
public class Fxt extends Fxi {
    private static final long serialVersionUID = -3554185417826374310L;

    public Fxt(String name) {
        super(name);
        setIndexLabel("t");
    }
}
