/*
 * FileFilter that keeps directories and files with one of a set of extensions, so a picker can
 * browse folders while showing only matching files.
 */
package gr.cydetro.tool;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class ExtensionFilter implements FileFilter {

	private final String[] extensions;

	/**
	 * Rejects a null or empty list with IllegalArgumentException, so at least one extension is
	 * always present.
	 */
	public ExtensionFilter(String... extensions) {
		if (extensions == null || extensions.length == 0) {
			throw new IllegalArgumentException();
		}
		this.extensions = extensions;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	String[] getExtensions() {
		return extensions;
	}

	@Override
	public boolean accept(File file) {
		// Unreadable entries are rejected even when they are directories.
		if (file.canRead() && (file.isDirectory() || (file.isFile() && check(file)))) {
			return true;
		}
		return false;
	}

	private boolean check(File file) {
		for (String extension : extensions) {
			// Lower-cases both sides with Locale.ENGLISH so that, e.g., Track.GPX matches gpx on
			// any device locale; the added dot stops a name like mygpx from matching.
			if (file.getName().toLowerCase(Locale.ENGLISH).endsWith("." + extension.toLowerCase(Locale.ENGLISH))) {
				return true;
			}
		}
		return false;
	}

}
