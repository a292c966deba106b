package app.oblanex;

/* Stand-in for the asset-pack library's pack location: built from storage kind, pack path and assets path; nothing reads them back. */
public class PackLocation {

    public PackLocation(int kind, String path, String assetsPath) {
    }
}
