/*
 * Loads PNG drawables, named after each key, from the classpath under res/drawable with an
 * optional density folder. getDrawable first tries an unqualified nine-patch; otherwise it wraps
 * loadBitmap, which picks a density folder through findDensity and decodes the bitmap scaled to
 * the display. Without a context, resources stays null, so no scaling happens and the search
 * cannot start from the device density. Strings come from BundleStrings.
 */
package gr.cydetro.tool;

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

class DrawableLoader implements ResourceProvider {

	private static final Logger log = Logger.getLogger("talent-tool");
	/**
	 * Reused by each nine-patch decode, which fills it with the image's padding.
	 */
	private final Rect padding = new Rect();
	private Resources resources;

	DrawableLoader(final Context context) {
		if (context != null) {
			resources = context.getResources();
		}
	}

	@Override
	public String getString(StringKey key) {
		return BundleStrings.getString(key);
	}

	public Bitmap loadBitmap(final DrawableKey key) {
		InputStream stream = null;
		try {
			final String name = key.name() + ".png";
			final Density density = findDensity(name);

			// A null density means the image is only in the plain folder or nowhere; in the second
			// case the exception below follows.
			stream = getClass().getResourceAsStream(resourcePath(name, density));
			if (stream == null) {
				throw new IllegalArgumentException("Resource not found: " + name);
			}
			// With resources and a density folder the bitmap is scaled from the found density to
			// the display's, e.g. 320 to 480 is 1.5x; otherwise it is not scaled.
			return BitmapFactory.decodeStream(stream, null, resources != null && density != null ? createBitmapOptions(density) : null);

		} catch (final OutOfMemoryError e) {
			log.severe("OutOfMemoryError getting bitmap resource: " + key);
			System.gc();
			throw e;
		} finally {
			Streams.close(stream);
		}
	}

	@Override
	public Drawable getDrawable(final DrawableKey key) {
		InputStream stream = null;
		try {
			String name = key.name() + ".9.png";
			// Nine-patch images are looked up only in the unqualified folder, never per density.
			stream = getClass().getResourceAsStream(resourcePath(name, null));
			if (stream != null) {
				final Bitmap bitmap = BitmapFactory.decodeStream(stream, padding, null);
				return new NinePatchDrawable(resources, bitmap, bitmap.getNinePatchChunk(), padding, null);
			}
			return new BitmapDrawable(resources, loadBitmap(key));
		} finally {
			Streams.close(stream);
		}
	}

	private BitmapFactory.Options createBitmapOptions(final Density density) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = density.dpi;
		options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
		return options;
	}

	/*
	 * Prefers the device density, otherwise the first density that has the resource.
	 */
	private Density findDensity(final String name) {
		InputStream stream = null;
		try {
			// For example, on a 480 dpi device with the image only in xhdpi and mdpi, the xxhdpi
			// probe fails, the loop skips it, and xhdpi is returned, so the bitmap is scaled by
			// 1.5.
			final Density current = resources != null ? Density.fromDpi(resources.getDisplayMetrics().densityDpi) : null;
			stream = getClass().getResourceAsStream(resourcePath(name, current));
			if (stream != null) {
				// use the device density
				return current;
			}

			for (final Density density : Density.values()) {
				if (density != current) {
					stream = getClass().getResourceAsStream(resourcePath(name, density));
					if (stream != null) {
						return density;
					}
				}
			}

		} finally {
			Streams.close(stream);
		}
		return null;
	}

	private String resourcePath(final String name, final Density density) {
		// For XHDPI and "a.png" this gives res/drawable-xhdpi/a.png, with File.separator as the
		// divider.
		return "res" + File.separator +
				"drawable" +
				(density != null ? "-" + density.qualifier : "") +
				File.separator +
				name;
	}
}
