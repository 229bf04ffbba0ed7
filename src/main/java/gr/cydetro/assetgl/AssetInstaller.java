/*
 * Brings the app's maps, graphs, poi and html folders in external files storage in line with the
 * installed app version, then tells the controller's listeners. isUpToDate compares the package
 * versionCode with the one VersionStore last recorded. install either notifies at once or queues a
 * task on one shared background thread. That task extracts ZIP archives from bundled assets or an
 * OBB file, depending on mode, then records the version and posts the notification to the UI
 * thread. Each copy step deletes its target folder before extracting, so earlier content is
 * replaced rather than merged.
 */
package gr.cydetro.assetgl;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

class AssetInstaller {
    private static final Logger logger = Logger.getLogger("talent-asset-gl");

    /** One thread for all installs, so two never work on the same folders at once. */
    private static final ExecutorService installThread = Executors.newSingleThreadExecutor();

    /**
     * Chooses the branch the install task takes; it starts as ASSETS, so bundled assets are the
     * source unless this field changes.
     */
    private AssetSource mode = AssetSource.ASSETS;

    private final AssetController host;

    AssetInstaller(AssetController host) {
        this.host = host;
    }


    /**
     * VersionStore returns Integer.MIN_VALUE when nothing is stored, so a first launch never
     * matches. With versionCode 12 and nothing stored the result is false and install runs; once
     * an install has stored 12 the result is true. Any exception, such as a missing package entry,
     * is logged and counts as not up to date.
     */
    boolean isUpToDate() {
        try {
            int currentVersion = host.activityRef.get().getPackageManager()
                    .getPackageInfo(host.activityRef.get().getPackageName(), 0)
                    .versionCode;
            return currentVersion == VersionStore.getVersionCode(host.activityRef.get());
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return false;
    }

    /** Starts installation in background if not already up to date. */
    void install() {
        // Up to date: listeners fire synchronously on the calling thread and nothing is queued.
        if (isUpToDate()) {
            host.notifyListeners();
        } else {
            // Installs run one after another; one queued behind an install that has brought the
            // assets up to date only records the version and notifies.
            installThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isUpToDate()) switch (mode) {
                            case OBB:
                                int currentVersion = host.activityRef.get().getPackageManager()
                                        .getPackageInfo(host.activityRef.get().getPackageName(), 0)
                                        .versionCode;
                                // Patch version 0 makes listObbFiles look only for the main file;
                                // for example, versionCode 12 gives main.12.<package>.obb. When
                                // that file is absent, nothing is deleted or extracted.
                                String[] obbFiles = StorageUtils.listObbFiles(host.activityRef.get(), currentVersion, 0);
                                if (obbFiles != null && obbFiles.length > 0) {
                                    installObbFiles(obbFiles);
                                }
                                break;
                            case ASSETS:
                                // An IOException thrown by these calls, for example from listing
                                // the assets, jumps to the catch below. The version is then not
                                // recorded, so the next install runs again. Failures on single
                                // archives are logged inside each method and do not stop it.
                                copyMaps();
                                copyGraphs();
                                copyPoi();
                                extractHtml();
                                break;
                        }

                        int currentVersion = host.activityRef.get().getPackageManager()
                                .getPackageInfo(host.activityRef.get().getPackageName(), 0)
                                .versionCode;
                        // Written only after the switch finishes without throwing; isUpToDate
                        // compares against this value later.
                        VersionStore.setVersionCode(host.activityRef.get(), currentVersion);

                        // Listeners are notified on the UI thread, which is what callers of load
                        // get after a background install.
                        host.activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                host.notifyListeners();
                            }
                        });
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }

                }
            });
        }

    }


    /**
     * Clears all four asset folders first, then extracts every OBB archive straight into the
     * external files directory, so folder names come from the archive's own entry paths. Nothing
     * happens when external storage is not mounted or the directory is unavailable.
     */
    private void installObbFiles(String[] obbFiles) {
        if (StorageUtils.isExternalStorageMounted()) {
            File externalDir = host.activityRef.get().getExternalFilesDir(null);
            if (externalDir != null) {
                File folder;

                folder = new File(externalDir, AssetFolder.MAPS.path);
                if (folder.exists()) {
                    StorageUtils.deleteRecursively(folder);
                }

                folder = new File(externalDir, AssetFolder.GRAPHS.path);
                if (folder.exists()) {
                    StorageUtils.deleteRecursively(folder);
                }

                folder = new File(externalDir, AssetFolder.POI.path);
                if (folder.exists()) {
                    StorageUtils.deleteRecursively(folder);
                }

                folder = new File(externalDir, AssetFolder.HTML.path);
                if (folder.exists()) {
                    StorageUtils.deleteRecursively(folder);
                }

                // Each archive gets its own stream. A failing archive is logged and the loop moves
                // on to the next, leaving whatever it had already extracted.
                for (String strObbFile : obbFiles) {
                    FileInputStream zipInputStream = null;
                    try {
                        zipInputStream = new FileInputStream(strObbFile);
                        StorageUtils.unzip(zipInputStream, externalDir);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    } finally {
                        Streams.close(zipInputStream);
                    }
                }
            }
        }
    }

    /**
     * Runs only when the asset root lists a graphs folder. Every file in that folder is opened as
     * a ZIP and extracted into <external files>/graphs, which is deleted first so files dropped
     * from the assets do not linger.
     */
    private void copyGraphs() throws IOException {
        InputStream inputStream = null;
        AssetManager assetManager = host.activityRef.get().getAssets();
        if (Arrays.asList(assetManager.list("")).contains(AssetFolder.GRAPHS.path) && StorageUtils.isExternalStorageMounted()) {
            File externalDirectory = host.activityRef.get().getExternalFilesDir(null);
            if (externalDirectory != null) {
                File graphsDirectory = new File(externalDirectory, AssetFolder.GRAPHS.path);
                if (graphsDirectory.exists()) {
                    // The deleted directory comes back through unzip, which creates each entry's
                    // parent directories.
                    StorageUtils.deleteRecursively(graphsDirectory);
                }


                for (String graphAsset : assetManager.list(AssetFolder.GRAPHS.path)) {
                    try {
                        // inputStream is shared by the loop but reopened and closed on each pass,
                        // so one bad archive is logged and the rest still extract.
                        inputStream = assetManager.open(AssetFolder.GRAPHS.path + File.separator + graphAsset);
                        StorageUtils.unzip(inputStream, graphsDirectory);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    } finally {
                        Streams.close(inputStream);
                    }
                }


            }
        }
    }

    /**
     * Unlike the folder copies, this looks for a single html.zip at the asset root, built from the
     * HTML path and the ZIP extension. It extracts that archive into the external files directory
     * itself, not into the html folder it deletes beforehand.
     */
    private void extractHtml() throws IOException {
        InputStream inputStream = null;
        AssetManager assetManager = host.activityRef.get().getAssets();
        String htmlZipFileName = AssetFolder.HTML.path + "." + ArchiveType.ZIP.extension;
        if (Arrays.asList(assetManager.list("")).contains(htmlZipFileName) && StorageUtils.isExternalStorageMounted()) {
            File externalDirectory = host.activityRef.get().getExternalFilesDir(null);
            if (externalDirectory != null) {
                File htmlDirectory = new File(externalDirectory, AssetFolder.HTML.path);
                if (htmlDirectory.exists()) {
                    StorageUtils.deleteRecursively(htmlDirectory);
                }
                try {
                    inputStream = assetManager.open(htmlZipFileName);
                    StorageUtils.unzip(inputStream, externalDirectory);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                } finally {
                    Streams.close(inputStream);
                }
            }
        }
    }


    /**
     * Same pattern as copyGraphs for maps: delete <external files>/maps, then extract each archive
     * under assets/maps into it.
     */
    private void copyMaps() throws IOException {
        InputStream inputStream = null;
        AssetManager assetManager = host.activityRef.get().getAssets();
        if (Arrays.asList(assetManager.list("")).contains(AssetFolder.MAPS.path) && StorageUtils.isExternalStorageMounted()) {
            File externalDirectory = host.activityRef.get().getExternalFilesDir(null);
            if (externalDirectory != null) {
                File mapsDirectory = new File(externalDirectory, AssetFolder.MAPS.path);
                if (mapsDirectory.exists()) {
                    StorageUtils.deleteRecursively(mapsDirectory);
                }

                for (String assetFile : assetManager.list(AssetFolder.MAPS.path)) {
                    try {
                        inputStream = assetManager.open(AssetFolder.MAPS.path + File.separator + assetFile);
                        StorageUtils.unzip(inputStream, mapsDirectory);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    } finally {
                        Streams.close(inputStream);
                    }
                }
            }
        }
    }

    /**
     * Same pattern for poi; unzip recreates poiDirectory through the entries' parent directories.
     */
    private void copyPoi() throws IOException {
        InputStream inputStream = null;
        AssetManager assetManager = host.activityRef.get().getAssets();
        if (Arrays.asList(assetManager.list("")).contains(AssetFolder.POI.path) && StorageUtils.isExternalStorageMounted()) {
            File externalDirectory = host.activityRef.get().getExternalFilesDir(null);
            if (externalDirectory != null) {
                File poiDirectory = new File(externalDirectory, AssetFolder.POI.path);
                if (poiDirectory.exists()) {
                    StorageUtils.deleteRecursively(poiDirectory);
                }

                for (String assetFile : assetManager.list(AssetFolder.POI.path)) {
                    try {
                        inputStream = assetManager.open(AssetFolder.POI.path + File.separator + assetFile);
                        StorageUtils.unzip(inputStream, poiDirectory);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    } finally {
                        Streams.close(inputStream);
                    }
                }
            }
        }
    }

}
