/* Stand-in for Cling 1.x (UPnP library): the first line of a UPnP message (request or response). */
package org.teleal.cling.model.message;

/**
 * In this stub the HTTP minor version is never stored, unlike Cling's UpnpOperation, which keeps
 * it, 1 by default, behind a getter.
 */
public abstract class UpnpOperation {

    /** Taken for the signature; nothing reads the version back. */
    public void setHttpMinorVersion(int httpMinorVersion) {
    }
}
