/* Stand-in for Cling 1.x (UPnP library): reads a remote device's description and writes a local device's. */
package org.teleal.cling.binding.xml;

import org.teleal.cling.model.Namespace;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface DeviceDescriptorBinder {

    /** The device the description XML describes, with the identity of the announced one. */
    RemoteDevice describe(RemoteDevice undescribedDevice, String descriptorXml) throws DescriptorBindingException;

    String generate(LocalDevice device, Namespace namespace);
}
