/* Stand-in for Cling's DIDL-Lite item (org.teleal.cling.support.model.item.Item). */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
    public Item(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
