/*
 * Chooses how FileAdapter lays out picker entries, as a grid or a list.
 */
package gr.cydetro.tool;

public enum ViewMode {

	GRID("Grid"), LIST("List");

	@SuppressWarnings("unused")
	private final String label;

	private ViewMode(String label) {
		this.label = label;
	}

}
