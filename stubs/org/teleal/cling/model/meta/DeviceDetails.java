/* Stand-in for Cling 1.x (UPnP library): the details a device description gives. */
package org.teleal.cling.model.meta;

import java.net.URI;
import java.net.URL;

public class DeviceDetails {

    private final URL baseURL;
    private final String friendlyName;
    private final String manufacturer;
    private final String modelName;
    private final URI presentationURI;

    public DeviceDetails(String friendlyName) {
        this(null, friendlyName, null, null, null);
    }

    public DeviceDetails(URL baseURL, String friendlyName, String manufacturer, String modelName, URI presentationURI) {
        this.baseURL = baseURL;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.presentationURI = presentationURI;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public URI getPresentationURI() {
        return presentationURI;
    }
}
