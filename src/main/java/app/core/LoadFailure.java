/*
 * Describes a load failure as a message plus either an exception or a throwable cause. equals and
 * hashCode compare all three fields, so matching failures collapse in hash-based collections.
 */
package app.core;

import java.util.Objects;

public class LoadFailure {
    public String message;
    public Exception exception;
    public Throwable cause;

    /**
     * The cause field stays null.
     */
    public LoadFailure(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    /**
     * The exception field stays null, even when cause is itself an Exception.
     */
    public LoadFailure(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    /**
     * The same failure: its message, exception and cause are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LoadFailure)) {
            return false;
        }
        LoadFailure failure = (LoadFailure) other;
        return Objects.equals(message, failure.message) && Objects.equals(exception, failure.exception) && Objects.equals(cause, failure.cause);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, exception, cause);
    }
}
