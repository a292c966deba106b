/*
 * Runs one of two background jobs over pack storage, chosen by the constructor used. Kind 0 walks
 * each pack directory from PackStorage and prunes old version folders at the pack level and one
 * level down. When the newest version folder differs from the storage's version source, it drops a
 * stale.tmp marker into that folder. Kind 1 collects installed packs whose assets directory exists
 * and looks up each one's version. It then hands the name-to-version map to PackService.syncPacks,
 * with the result listeners run on the scanner's executor.
 */
package app.oblanex;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public final class AssetPackCleanupTask implements Runnable {
    /**
     * 0 means owner is a PackStorage and any other value means an InstalledPackScanner; each
     * constructor sets both together so the cast in run() matches.
     */
    public final int kind;
    public final Object owner;

    public AssetPackCleanupTask(PackStorage storage) {
        kind = 0;
        owner = storage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                PackStorage storage = (PackStorage) owner;
                Iterator it = storage.getPackDirectories().iterator();
                while (it.hasNext()) {
                    File file = (File) it.next();
                    // A null listing means the entry cannot be listed as a directory, so it is
                    // skipped entirely.
                    if (file.listFiles() != null) {
                        PackStorage.pruneOldVersions(file);
                        long latestVersion = PackStorage.latestVersion(file, false);
                        // Example: if the newest folder found is 7 and versionSource returns 8, an
                        // empty stale.tmp is created inside folder 7; if both are 8 nothing is
                        // written. A failed create is only logged.
                        if (storage.versionSource.get() != latestVersion) {
                            File marker = new File(new File(file, String.valueOf(latestVersion)), "stale.tmp");
                            try {
                                marker.createNewFile();
                            } catch (IOException e) {
                                PackStorage.logger.error("Could not write staleness marker.");
                            }
                        }
                        File[] listFiles = file.listFiles();
                        for (File child : listFiles) {
                            PackStorage.pruneOldVersions(child);
                        }
                    }
                }
                return;
            default:
                InstalledPackScanner scanner = (InstalledPackScanner) owner;
                PackService service = scanner.serviceProvider.get();
                PackStorage packStorage = scanner.storage;
                packStorage.getClass();
                HashMap<String, Long> versions = new HashMap<>();
                HashMap<String, PackLocation> locations = new HashMap<>();
                // An IOException, thrown here by getCanonicalPath, stops the scan of the remaining
                // directories, but packs already put into locations are still synced below.
                try {
                    for (File dir : packStorage.getPackDirectories()) {
                        String path = packStorage.getPackPath(dir.getName());
                        PackLocation location = null;
                        // A pack with no path from storage is left out, as is one whose path has
                        // no assets directory.
                        if (path != null) {
                            File assets = new File(path, "assets");
                            if (!assets.isDirectory()) {
                                PackStorage.logger.error("Failed to find assets directory: %s", assets);
                            } else {
                                location = new PackLocation(0, path, assets.getCanonicalPath());
                            }
                        }
                        if (location != null) {
                            locations.put(dir.getName(), location);
                        }
                    }
                } catch (IOException e) {
                    PackStorage.logger.error("Could not process directory while scanning installed packs: %s", e);
                }
                // Only the keys of locations are used, so versions holds exactly the packs that
                // passed both checks.
                for (String name : locations.keySet()) {
                    versions.put(name, packStorage.getPackVersion(name));
                }
                Task task = service.syncPacks(versions);
                task.addOnSuccessListener(scanner.executorProvider.get(), new SyncSuccessListener(packStorage));
                task.addOnFailureListener(scanner.executorProvider.get(), SyncFailureListener.INSTANCE);
                return;
        }
    }

    public AssetPackCleanupTask(InstalledPackScanner scanner) {
        kind = 1;
        owner = scanner;
    }
}
