package gr.cydetro.assetgl;

import android.content.Context;

/**
 * {@link gr.cydetro.assetgl.AssetSourceHolder} backed by the given {@link Context}'s resources.
 */
class ContextResources extends ResourcesHolder {
    private final Context ctx;

    /**
     * The context is passed on so the superclass can read its resources. A null context is
     * allowed.
     */
    ContextResources(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }
}
