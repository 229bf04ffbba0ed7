package gr.cydetro.assetgl;

/**
 * Marker for a source of asset resources.
 */
public interface AssetSourceHolder {
}
