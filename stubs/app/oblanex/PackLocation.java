package app.oblanex;

/* Stand-in for the asset-pack library's pack location: storage kind, pack path and assets path. */
public class PackLocation {
    public final int kind;
    public final String path;
    public final String assetsPath;

    public PackLocation(int kind, String path, String assetsPath) {
        this.kind = kind;
        this.path = path;
        this.assetsPath = assetsPath;
    }
}
