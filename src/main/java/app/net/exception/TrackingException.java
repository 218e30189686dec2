package app.net.exception;

/**
 * A request or parse failure carrying its reason.
 */
public class TrackingException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it. It carries only a message,
     * with no cause.
     */
    public TrackingException(String message) {
        super(message);
    }
}
