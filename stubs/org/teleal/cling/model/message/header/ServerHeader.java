/* Stand-in for Cling 1.x (UPnP library): the SERVER header: OS and UPnP version tokens. */
package org.teleal.cling.model.message.header;

public class ServerHeader extends UpnpHeader<String> {

    public ServerHeader() {
        setValue(System.getProperty("os.name").replace(' ', '_') + "/" + System.getProperty("os.version").replace(' ', '_') + " UPnP/1.0");
    }
}
