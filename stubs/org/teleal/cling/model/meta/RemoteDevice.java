/* Stand-in for Cling 1.x (UPnP library): a device found on the network, built from its description. */
package org.teleal.cling.model.meta;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

    private final RemoteService[] services;
    private final RemoteDevice[] embeddedDevices;

    public RemoteDevice(RemoteDeviceIdentity identity) {
        this(identity, null, null, null, null);
    }

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details,
                        RemoteService[] services, RemoteDevice[] embeddedDevices) {
        super(identity, type, details);
        this.services = services == null ? new RemoteService[0] : services;
        this.embeddedDevices = embeddedDevices == null ? new RemoteDevice[0] : embeddedDevices;
        adopt();
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    @Override
    public RemoteService[] getServices() {
        return services;
    }

    @Override
    public RemoteDevice[] getEmbeddedDevices() {
        return embeddedDevices;
    }

    /** A URI of the description made absolute against the root's URLBase, else its descriptor URL. */
    public URL normalizeURI(URI relativeOrAbsoluteURI) {
        RemoteDevice root = (RemoteDevice) getRoot();
        URL base = root.getDetails() != null && root.getDetails().getBaseURL() != null
                ? root.getDetails().getBaseURL() : root.getIdentity().getDescriptorURL();
        try {
            return new URL(base, relativeOrAbsoluteURI.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Relative URI is not valid: " + relativeOrAbsoluteURI, e);
        }
    }
}
