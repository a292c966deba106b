/* Stand-in for Cling 1.x (UPnP library): the empty EXT header of UPnP responses. */
package org.teleal.cling.model.message.header;

public class EXTHeader extends UpnpHeader<String> {

    public EXTHeader() {
        setValue("");
    }
}
