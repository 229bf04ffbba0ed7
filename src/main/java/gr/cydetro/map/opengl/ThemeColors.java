package gr.cydetro.map.opengl;

/**
 * Colours of the render theme: the theme's colours are kept as they are.
 */
final class ThemeColors {

    private ThemeColors() {
    }

    static int getColor(int color) {
        // Identity: every colour is returned unchanged.
        return color;
    }
}
