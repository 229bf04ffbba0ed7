package gr.cydetro.assetgl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import java.util.logging.Logger;

/**
 * Adapter that exposes an Android {@link Resources} instance as an {@link AssetSourceHolder}.
 */
class ResourcesHolder implements AssetSourceHolder {
    private static final Logger logger = Logger.getLogger("talent-asset-gl");

    private Resources resources;


    private final Rect bounds = new Rect();


    /**
     * A null context leaves resources null and does not throw.
     */
    ResourcesHolder(Context c) {
        if(c!=null) {
            this.resources = c.getResources();
        }
    }

}
