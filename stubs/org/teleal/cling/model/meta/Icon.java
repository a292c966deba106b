/* Stand-in for Cling 1.x (UPnP library): a device icon from its description. */
package org.teleal.cling.model.meta;

import java.net.URI;

public class Icon {

    private final String mimeType;
    private final int width;
    private final int height;
    private final URI uri;

    public Icon(String mimeType, int width, int height, URI uri) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.uri = uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public URI getUri() {
        return uri;
    }
}
