/*
 * An IOException without a message, which encodeStream catches as the signal that encoding is
 * finished.
 */
package calralia.core.layout;

import java.io.IOException;

public final class StopException extends IOException {
}
