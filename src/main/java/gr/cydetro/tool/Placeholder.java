/*
 * Single shared options object whose value is always null.
 */
package gr.cydetro.tool;

public class Placeholder {

    public static final Placeholder INSTANCE = new Placeholder();

    private final boolean enabled;

    private final String value;

    private Placeholder() {
        this.enabled = true;
        this.value = null;
    }

    public String getValue() {
        return value;
    }

}
