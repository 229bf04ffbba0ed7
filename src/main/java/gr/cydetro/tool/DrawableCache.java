/*
 * Memoizes drawables fetched from a ResourceProvider in a least-recently-used map sized to the
 * number of DrawableKey values, so with six keys every icon fits and none is evicted.
 */
package gr.cydetro.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import gr.cydetro.tool.ResourceProvider.DrawableKey;

import java.util.Map;

class DrawableCache {

	private final ResourceProvider provider;

	private final Map<DrawableKey, Bitmap> bitmaps;
	private final Map<DrawableKey, Drawable> drawables;

	DrawableCache(ResourceProvider provider) {
		this.provider = provider;
		final int length = DrawableKey.values().length;
		bitmaps = new LruCache<>(length);
		drawables = new LruCache<>(length);
	}

	/**
	 * The map is locked only for the lookup and the insert, not while the provider loads, so two
	 * threads missing at once may both load and the later put wins; a null from the provider is
	 * not cached and is retried on the next call.
	 */
	Drawable getDrawable(DrawableKey key) {
		Drawable drawable;
		synchronized (drawables) {
			drawable = drawables.get(key);
		}
		if (drawable == null) {
			drawable = provider.getDrawable(key);
			if (drawable != null) {
				synchronized (drawables) {
					drawables.put(key, drawable);
				}
			}
		}
		return drawable;
	}

}
