package gr.cydetro.map.opengl;

/**
 * Generic result object with error message.
 */
public class Outcome {

    /**
     * The only instance with no message; getMessage returns null for it.
     */
    public static final Outcome EMPTY = new Outcome();

    private final boolean empty;
    private final String message;

    /**
     * Empty constructor, meant to be used only by {@link #EMPTY} instance.
     */
    private Outcome() {
        this.empty = true;
        this.message = null;
    }

    public Outcome(String error) {
        // Non-empty outcomes always carry a message.
        if (error == null) throw new IllegalArgumentException("error message must not be null");
        this.empty = false;
        this.message = error;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEmpty() {
        return empty;
    }

}
