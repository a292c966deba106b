package m3;

/* Stand-in for the material library's shape edge treatment. */
public class ShapeEdge {
    public ShapeEdge(int kind) {
    }
}
