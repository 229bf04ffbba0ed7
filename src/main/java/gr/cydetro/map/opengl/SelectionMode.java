/*
 * Two selection modes, BOTH and SINGLE, with no behaviour attached here.
 */
package gr.cydetro.map.opengl;

public enum SelectionMode {
    BOTH,
    SINGLE
}
