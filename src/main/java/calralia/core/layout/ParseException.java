/*
 * An IOException with a message, so parse failures travel through the same throws clauses as I/O
 * errors.
 */
package calralia.core.layout;

import java.io.IOException;

public final class ParseException
        extends IOException {
    public ParseException(String message) {
        super(message);
    }
}
