/*
 * Loads map images stored as classpath resources in Android-style drawable folders, and returns UI
 * texts. loadBitmap asks findDensity which density folder holds the PNG, building each candidate
 * path with resourcePath. It then decodes the PNG with BitmapFactory, scaling it to the screen
 * through buildOptions when both a Resources object and a density are known. loadDrawable prefers
 * an unsuffixed nine-patch file and otherwise wraps loadBitmap's result. Texts come from
 * DefaultTexts and need no Context.
 */
package gr.cydetro.map.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import gr.cydetro.assetgl.Streams;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

class BitmapResourceLoader implements MapResources {

    private static final Logger logger = Logger.getLogger("talent-map-gl");

    private Resources resources;
    /**
     * Shared output buffer that decodeStream fills with nine-patch padding in loadDrawable; each
     * call overwrites it.
     */
    private final Rect bounds = new Rect();

    BitmapResourceLoader(Context theContext) {
        if (theContext != null) this.resources = theContext.getResources();
    }

    @Override
    public String getString(MapResources.TextId id) {
        return DefaultTexts.getText(id);
    }

    /**
     * Loads bitmap for image resource with given identifier.
     */
    @Override
    public Bitmap loadBitmap(MapResources.ImageId imageId) {
        InputStream input = null;
        try {
            // find the resource
            String fileName = imageId.name() + ".png";
            // A null result makes the path point at the plain drawable folder, and the lookup
            // below throws IllegalArgumentException unless the file sits there.
            Density density = findDensity(fileName);
            String filePath = resourcePath(fileName, density);
            input = this.getClass().getResourceAsStream(filePath);
            // check found resource
            if (input == null) throw new IllegalArgumentException("Resource not found: " + fileName);
            // get the bitmap
            Bitmap bm;
            // try to honor Android density
            if (resources != null && density != null) {
                // Decodes scaled from the folder's dpi to the screen's dpi; for example, a file
                // found only in drawable-mdpi (160) comes out at twice its pixel size on a 320 dpi
                // screen.
                BitmapFactory.Options opts = buildOptions(density);
                bm = BitmapFactory.decodeStream(input, null, opts);
            } else {
                // Without Resources or a density there is no target dpi, so the image keeps its
                // stored pixel size.
                bm = BitmapFactory.decodeStream(input, null, null);
            }
            return bm;
        } catch (OutOfMemoryError e) {
            logger.severe("OutOfMemoryError getting bitmap resource: " + imageId);
            System.gc();
            throw e;
        } finally {
            Streams.close(input);
        }
    }

    @Override
    public Drawable loadDrawable(MapResources.ImageId imageId) {
        InputStream input = null;
        try {
            String fileName = imageId.name() + ".9.png";
            String filePath = resourcePath(fileName, null);
            input = this.getClass().getResourceAsStream(filePath);
            Drawable theDrawable;
            if (input != null) {
                // decodeStream writes the nine-patch padding into bounds, and the drawable is
                // built with that Rect and the image's nine-patch chunk.
                Bitmap bm = BitmapFactory.decodeStream(input, bounds, null);
                theDrawable = new NinePatchDrawable(resources, bm, bm.getNinePatchChunk(), bounds, null);
            } else {
                // With no nine-patch file, the plain PNG goes through the density lookup; if that
                // is missing too, loadBitmap throws IllegalArgumentException.
                theDrawable = new BitmapDrawable(resources, loadBitmap(imageId));
            }
            return theDrawable;
        } finally {
            Streams.close(input);
        }
    }

    private BitmapFactory.Options buildOptions(Density density) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = density.dpi;
        opts.inTargetDensity = resources.getDisplayMetrics().densityDpi;
        return opts;
    }

    /**
     * Finds density of resource file with given name.
     */
    private Density findDensity(String fileName) {
        InputStream input = null;
        try {
            // try to honor Android density
            Density density = resources != null ? Density.fromDpi(resources.getDisplayMetrics().densityDpi) : null;
            // Probes the folder matching the screen dpi first; a null Resources, or a dpi with no
            // matching Density such as 400, gives null here, which probes the plain drawable
            // folder.
            String filePath = resourcePath(fileName, density);
            input = this.getClass().getResourceAsStream(filePath);
            if (input != null) {
                return density;
            }
            // fallback to other densities
            for (Density otherDensity : Density.values()) {
                // The remaining folders are then probed in declaration order, xxhdpi down to
                // nodpi, skipping the one already tried; a 480 dpi screen missing drawable-xxhdpi
                // tries xhdpi next.
                if (otherDensity == density) continue;
                filePath = resourcePath(fileName, otherDensity);
                input = this.getClass().getResourceAsStream(filePath);
                if (input != null) {
                    return otherDensity;
                }
            }
            return null;
        } finally {
            Streams.close(input);
        }
    }

    /**
     * Gets full path to resource file with given file name and density.
     */
    private String resourcePath(String fileName, Density density) {
        // For example, map_compass_1.png with XHDPI gives res/drawable-xhdpi/map_compass_1.png
        // using the platform separator, and a null density gives res/drawable/map_compass_1.png.
        return
                "res" +
                        File.separator +
                        "drawable" +
                        (density != null ? "-" + density.label : "") +
                        File.separator +
                        fileName;
    }

}
