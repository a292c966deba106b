/* Stand-in for Cling 1.x (UPnP library): the service description binder (no member is called yet). */
package org.teleal.cling.binding.xml;

public class UDA10ServiceDescriptorBinderSAXImpl implements ServiceDescriptorBinder {
}
