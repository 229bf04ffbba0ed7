/*
 * FileFilter that also exposes a Placeholder holding its options.
 */
package gr.cydetro.tool;

import java.io.FileFilter;

public interface ConfigurableFileFilter extends FileFilter {

    Placeholder getOptions();

}
