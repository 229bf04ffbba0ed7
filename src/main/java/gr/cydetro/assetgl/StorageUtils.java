/*
 * Gives the installer three storage operations: finding OBB expansion files under the shared
 * Android/obb/<package> folder, deleting a file tree, and extracting a ZIP stream into a
 * directory. unzip passes each entry name through resolveEntry, which rejects names that would
 * land outside the target. It throws on the first such entry or I/O error and leaves files already
 * written in place.
 */
package gr.cydetro.assetgl;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper methods for storage interaction and archive extraction.
 */
final class StorageUtils {



    /**
     * Lists existing OBB files (main/patch) for the current package and versions.
     */
    static String[] listObbFiles(Context ctx, int mainVersion, int patchVersion) {
        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            // The path is <external storage>/Android/obb/<package>. Only version numbers above
            // zero are looked up, and only names that exist as regular files are returned.
            File expPath = new File(root.toString() + "/Android/obb/" + packageName);
            if (expPath.exists()) {
                if (mainVersion > 0) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if (main.isFile()) {
                        ret.add(strMainPath);
                    }
                }
                if (patchVersion > 0) {
                    // For example, main 12 and patch 3 look for "patch.3.<package>.obb".
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File patch = new File(strPatchPath);
                    if (patch.isFile()) {
                        ret.add(strPatchPath);
                    }
                }
            }
        }

        // An empty array, not null, comes back when storage is unmounted or no file exists.
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }



    /** @return true if external storage is mounted */
    static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Recursively deletes a file or directory. */
    static boolean deleteRecursively(File file) {
        // A missing file counts as already deleted.
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            // Children go first because File.delete removes a directory only when it is empty.
            // Their results are ignored, so a child that remains makes the final delete return
            // false.
            for (File child : file.listFiles()) deleteRecursively(child);
        }
        return file.delete();
    }

    /** Extracts a ZIP archive from the given input stream to the target directory. */
    static void unzip(InputStream archive, File targetDirectory) throws IOException {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(archive));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File extractedFile = resolveEntry(targetDirectory, zipEntry.getName());
                // Parent directories are made for every entry, so files extract even when the
                // archive has no separate directory entries or lists them later.
                extractedFile.getParentFile().mkdirs();
                if (zipEntry.isDirectory()) {
                    extractedFile.mkdirs();
                } else {
                    // The 2048-byte buffer sets both the read chunk and the output buffer size.
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    byte buffer[] = new byte[2048];
                    OutputStream file = null;
                    try {
                        file = new BufferedOutputStream(new FileOutputStream(extractedFile), buffer.length);
                        int count;
                        while ((count = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                            file.write(buffer, 0, count);
                        }
                        // A failed final write, e.g. on a full disk, fails the extraction.
                        file.flush();
                    } finally {
                        Streams.flush(file);
                        Streams.close(file);
                    }
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the archive stream it wraps.
            Streams.close(zipInputStream);
        }
    }

    /** Resolves an archive entry name against the target directory, keeping it inside that directory. */
    private static File resolveEntry(File targetDirectory, String name) throws IOException {
        File file = new File(targetDirectory, name);
        String base = targetDirectory.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling that shares the prefix from passing. With base
        // /data/files, /data/filesX/a fails and /data/files/a passes, while an entry such as ../a
        // resolves to /data/a and throws. A path equal to base, for example from the entry ./, is
        // accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Archive entry outside target directory: " + name);
        }
        return file;
    }

}
