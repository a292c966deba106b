/*
 * Checked IOException subtype that carries only a message.
 */
package app.splitinstall;

import java.io.IOException;

public final class SplitIoException extends IOException {
    public SplitIoException(final String message) {
        super(message);
    }
}
