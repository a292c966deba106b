/* Stand-in for Cling's DIDL-Lite resource (org.teleal.cling.support.model.Res). */
package org.teleal.cling.support.model;

public class Res {
    protected String value;
    protected String protocolInfo;
    protected String duration;

    public Res(String protocolInfo, String duration, String value) {
        this.protocolInfo = protocolInfo;
        this.duration = duration;
        this.value = value;
    }

    /** The resource's URL. */
    public String getValue() { return value; }
    /** The MIME type of the protocol info, or "" if it has none. */
    public String getContentFormat() {
        String[] parts = protocolInfo == null ? new String[0] : protocolInfo.split(":");
        return parts.length > 2 ? parts[2] : "";
    }
    /** Such as "0:03:25.000", or null. */
    public String getDuration() { return duration; }
}
