/*
 * Prefers the app's own string resource named after each key and falls back to the bundle text
 * from BaseStringProvider.
 */
package gr.cydetro.permission;

import android.content.Context;

class ResourceStringProvider extends BaseStringProvider {
    private final Context context;

    ResourceStringProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getString(StringKey k) {
        String key = k.name();
        // For example, permission_button_ok is looked up as a field of the app's R$string class; 0
        // means the app has no such string.
        int id = findResourceId("string", key);
        if (id != 0) {
            return this.context.getString(id);
        } else {
            return super.getString(k);
        }
    }

    // Looks the id up in the app's generated R class; 0 if it is not there.
    private int findResourceId(String type, String name) {
        try {
            // Reflection is used because the host app's package, and so the name of its R class,
            // is known only at run time.
            return Class.forName(this.context.getPackageName() + ".R$" + type).getDeclaredField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

}
