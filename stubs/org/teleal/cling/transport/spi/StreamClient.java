/* Stand-in for Cling 1.x (UPnP library): the HTTP client of the stack. */
package org.teleal.cling.transport.spi;

import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;

public interface StreamClient {

    /** The response (also an error status), or null when the server could not be reached or read. */
    StreamResponseMessage sendRequest(StreamRequestMessage request);

    void stop();
}
