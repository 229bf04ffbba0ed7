/*
 * Resolves StringKey and DrawableKey values to the host app's own Android resources by finding a
 * resource with the same name as the enum constant, and falls back to the inherited DrawableLoader
 * behaviour when no such resource exists. Each getter calls findResourceId, which reads the
 * generated R class by reflection, so an app can replace any string or icon just by defining a
 * resource with that name.
 */
package gr.cydetro.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import gr.cydetro.tool.ResourceProvider.DrawableKey;
import gr.cydetro.tool.ResourceProvider.StringKey;

import java.lang.reflect.Field;

class AndroidResourceProvider extends DrawableLoader {

	private final Context context;

	AndroidResourceProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public String getString(StringKey key) {
		int resourceId = findResourceId("string", key.name());
		return resourceId != 0 ? context.getString(resourceId) : super.getString(key);
	}

	@Override
	public Bitmap loadBitmap(DrawableKey key) {
		int resourceId = findResourceId("drawable", key.name());
		return resourceId != 0 ? BitmapFactory.decodeResource(context.getResources(), resourceId) : super.loadBitmap(key);
	}

	@Override
	public Drawable getDrawable(DrawableKey key) {
		int resourceId = findResourceId("drawable", key.name());
		// On API 21 and later Context.getDrawable is used; older releases use the deprecated
		// Resources.getDrawable.
		return resourceId != 0 ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
		                         context.getDrawable(resourceId) :
		                         context.getResources().getDrawable(resourceId)
		                       : super.getDrawable(key);
	}

	/**
	 * Loads the nested class package.R$resourceClass, e.g. R$string for tool_button_ok, and reads
	 * its static int field; any failure, such as a missing class or field, is swallowed and yields
	 * 0, which the getters treat as not found since 0 is never a valid resource id.
	 */
	private int findResourceId(String resourceClass, String resourceName) {
		int resourceId = 0;
		try {
			Class<?> rClass = Class.forName(context.getPackageName() + ".R$" + resourceClass);
			Field field = rClass.getDeclaredField(resourceName);
			resourceId = field.getInt(null);
		} catch (Exception ignored) {
		}
		return resourceId;
	}

}
