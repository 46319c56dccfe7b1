package app.core;

/**
 * Each constructor sets either exception or cause; the other stays null.
 */
public class LoadFailure {
    public String message;
    public Exception exception;
    public Throwable cause;

    public LoadFailure(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public LoadFailure(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }
}
