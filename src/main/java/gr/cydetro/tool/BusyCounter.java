/*
 * Static count of open begin calls; each begin needs a matching end, and busy means the count is
 * above zero.
 */
package gr.cydetro.tool;

public final class BusyCounter {

	private static int activeCount = 0;

	public static boolean isBusy() {
		return activeCount > 0;
	}

	public static void begin() {
		++activeCount;
	}

	public static void end() {
		--activeCount;
	}
}
