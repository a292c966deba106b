/* Stand-in for the asset-pack library's storage: one folder per pack under a root, holding numbered version folders (app version, then pack version). */
package app.oblanex;

import app.internal.Logger;
import app.splitinstall.ValueSupplier;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PackStorage {
    public static final Logger logger = new Logger("AssetPackStorage");
    public final File root;
    public final ValueSupplier<Long> versionSource;

    public PackStorage(File root, ValueSupplier<Long> versionSource) {
        this.root = root;
        this.versionSource = versionSource;
    }

    public ArrayList<File> getPackDirectories() {
        File[] dirs = root.listFiles();
        return dirs == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(dirs));
    }

    /** The highest numbered folder in dir, or -1; with prune, the other numbered folders are deleted. */
    public static long latestVersion(File dir, boolean prune) {
        File[] files = dir.listFiles();
        long latest = -1;
        if (files == null) return latest;
        for (File file : files) if (isVersion(file)) latest = Math.max(latest, Long.parseLong(file.getName()));
        if (prune) {
            for (File file : files) if (isVersion(file) && Long.parseLong(file.getName()) != latest) delete(file);
        }
        return latest;
    }

    public static void pruneOldVersions(File dir) {
        latestVersion(dir, true);
    }

    private static boolean isVersion(File file) {
        return file.isDirectory() && file.getName().matches("\\d+");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    public String getPackPath(String packName) {
        File dir = new File(root, packName);
        long version = latestVersion(dir, false);
        return version < 0 ? null : new File(dir, String.valueOf(version)).getPath();
    }

    public long getPackVersion(String packName) {
        return latestVersion(new File(root, packName), false);
    }

    public void commitPack(String packName, int versionCode, long packVersion) {
        new File(root, packName + "/" + versionCode + "/" + packVersion).mkdirs();
    }
}
