/*
 * Maps drawable folder qualifiers to dpi values. fromDpi returns only an exact match or null, so
 * 400 yields null, and the highest-first order is the order DrawableLoader searches.
 */
package gr.cydetro.tool;

enum Density {

	XXHDPI("xxhdpi", 480),
	XHDPI("xhdpi", 320),
	HDPI("hdpi", 240),
	MDPI("mdpi", 160),
	LDPI("ldpi", 120),
	NODPI("nodpi", 0);

	final String qualifier;
	final int dpi;

	private Density(final String qualifier, final int dpi) {
		this.qualifier = qualifier;
		this.dpi = dpi;
	}

	static Density fromDpi(final int dpi) {
		for (final Density density : values()) {
			if (density.dpi == dpi) {
				return density;
			}
		}
		return null;
	}
}
