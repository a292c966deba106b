/* Stand-in for Cling's DIDL-Lite container (org.teleal.cling.support.model.container.Container). */
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
    public Container(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
