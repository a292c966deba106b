/* Stand-in for Cling's DIDL-Lite container (org.teleal.cling.support.model.container.Container). */
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
    protected Integer childCount;

    public Container(String id, String parentID, String title, String clazz, Integer childCount) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.clazz = clazz;
        this.childCount = childCount;
    }

    public Integer getChildCount() { return childCount; }
}
