/* Stand-in for Cling 1.x (UPnP library): the search target "ssdp:all". */
package org.teleal.cling.model.message.header;

public class STAllHeader extends UpnpHeader<String> {

    public STAllHeader() {
        setValue("ssdp:all");
    }
}
