package gr.cydetro.map.gl.location;

/**
 * What a LocationUpdater asks of its owner: which providers to let through, and whether filtered
 * fixes may be published.
 */
public interface LocationSource {

	/**
	 * Which providers' fixes are let through; GPS_AND_NET accepts both.
	 */
	enum SourceType {
		GPS, NET, GPS_AND_NET
	}

	SourceType getSourceType();

	boolean isActive();

	boolean isReady();
}
