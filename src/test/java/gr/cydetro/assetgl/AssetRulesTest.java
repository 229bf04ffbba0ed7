/*
 * Robolectric tests of the asset package. They cover unzipping into a folder and refusing entries
 * that leave it, deleting folders, and listing expansion files by version. They also cover storing
 * the version code, making a second load wait for a running install, and refusing null or repeated
 * listeners. AppStart.prepare runs first in the tests that touch storage or VersionStore, because
 * it mounts external storage and clears VersionStore's cached preferences left by an earlier test.
 */
package gr.cydetro.assetgl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import gr.cydetro.cyprus.navi.AppStart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds an in-memory zip whose entries each hold their own name as UTF-8 content, so a test
     * can read a file back and tell which entry wrote it.
     */
    private static ByteArrayInputStream zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void unzipAndDelete() throws Exception {
        File target = new File(temp.getRoot(), "maps");
        StorageUtils.unzip(zip("a/b/c.map", "d.txt"), target);
        assertEquals("a/b/c.map", new String(Files.readAllBytes(new File(target, "a/b/c.map").toPath()), "UTF-8"));
        assertTrue(new File(target, "d.txt").isFile());

        // Both names resolve outside target: the first into its parent, and the second into
        // temp/maps2, a sibling whose path begins with the target's path as a string.
        for (String name : new String[]{"../evil.txt", "a/../../maps2/x.txt"}) {
            try {
                StorageUtils.unzip(zip(name), target);
                fail(name);
            } catch (IOException expected) {
                // The part after the last "../" is where the escaping entry would have landed
                // under temp's root; for "../evil.txt" index 0 plus 3 gives "evil.txt", and for
                // the other index 5 plus 3 gives "maps2/x.txt".
                assertFalse(new File(temp.getRoot(), name.substring(name.lastIndexOf("../") + 3)).exists());
            }
        }

        assertTrue(StorageUtils.deleteRecursively(target));
        assertFalse(target.exists());
        // Deleting a folder that no longer exists still returns true.
        assertTrue(StorageUtils.deleteRecursively(target));
    }

    @Test
    public void obbFileNames() throws Exception {
        AppStart.prepare(false);
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        // With no obb folder, the result is an empty array, not null.
        assertEquals(0, StorageUtils.listObbFiles(context, 3, 1).length);
        folder.mkdirs();
        File main = new File(folder, "main.3." + pkg + ".obb");
        File patch = new File(folder, "patch.1." + pkg + ".obb");
        assertTrue(main.createNewFile() && patch.createNewFile() && new File(folder, "patch.3." + pkg + ".obb").createNewFile());
        // With main version 3 and patch version 1, patch.3 is left out because its version does
        // not match; patch version 0 lists only the main file.
        assertArrayEquals(new String[]{main.getPath(), patch.getPath()}, StorageUtils.listObbFiles(context, 3, 1));
        assertArrayEquals(new String[]{main.getPath()}, StorageUtils.listObbFiles(context, 3, 0));
    }

    @Test
    public void versionStore() throws Exception {
        AppStart.prepare(false);
        Context context = RuntimeEnvironment.getApplication();
        // A version code that was never stored reads as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, VersionStore.getVersionCode(context));
        VersionStore.setVersionCode(context, 7);
        assertEquals(7, VersionStore.getVersionCode(context));
        // This reads the store's own preferences file and key directly, so the stored layout is
        // pinned down too.
        assertEquals(7, context.getSharedPreferences("talent-asset-gl", Context.MODE_PRIVATE).getInt("versionCode", 0));
    }

    /** Holds the first install at its first copy step until released; counts the copy steps. */
    public static class HeldActivity extends Activity {
        /**
         * The test counts the latch down once to release the held install; copySteps counts every
         * getAssets call made off the main thread.
         */
        static final CountDownLatch release = new CountDownLatch(1);
        static final AtomicInteger copySteps = new AtomicInteger();

        @Override
        public AssetManager getAssets() {
            // Only the first background call blocks, and the main thread is never held;
            // getAndIncrement counts every background call, the held one included.
            if (Looper.myLooper() != Looper.getMainLooper() && copySteps.getAndIncrement() == 0) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getAssets();
        }
    }

    @Test
    public void secondLoadWaitsForTheRunningInstall() throws Exception {
        AppStart.prepare(false);
        GlAssetLoader loader = new GlAssetLoader(Robolectric.buildActivity(HeldActivity.class).setup().get());
        final AtomicInteger loaded = new AtomicInteger();
        loader.addListener(loaded::incrementAndGet);
        // Two loads are started back to back, and the second must not begin its own copy while the
        // first is held.
        loader.load();
        loader.load();
        // Waits up to 400 × 25 ms, which is 10 s, for the install thread to reach its first asset
        // call.
        for (int i = 0; i < 400 && HeldActivity.copySteps.get() == 0; i++) {
            Thread.sleep(25);
        }
        // The extra half second gives a second install, if one started, time to reach getAssets,
        // which would raise the count above 1.
        Thread.sleep(500);
        assertEquals(1, HeldActivity.copySteps.get());
        HeldActivity.release.countDown();
        for (int i = 0; i < 400 && loaded.get() < 2; i++) {
            // Each round runs the main looper's due tasks, so work the loader posts to the main
            // thread can run.
            AppStart.idle(0);
            Thread.sleep(25);
        }
        // Each of the two load calls reaches the listener once.
        assertEquals(2, loaded.get());
        assertEquals(4, HeldActivity.copySteps.get());
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "maps").isDirectory());
    }

    @Test
    public void listenerRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AssetController controller = new AssetController(activity);
        final int[] calls = {0};
        // An array holds the count because a lambda cannot assign a local variable.
        LoadListener listener = () -> calls[0]++;
        controller.addListener(listener);
        // Both null and the same listener added again must throw IllegalArgumentException.
        for (LoadListener wrong : new LoadListener[]{null, listener}) {
            try {
                controller.addListener(wrong);
                fail();
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        controller.notifyListeners();
        // A single call shows that the refused adds left exactly one registration.
        assertEquals(1, calls[0]);
    }
}
