/* Stand-in for Cling 1.x (UPnP library): service descriptions (SCPD); the app reads none, so it has no members yet. */
package org.teleal.cling.binding.xml;

public interface ServiceDescriptorBinder {
}
