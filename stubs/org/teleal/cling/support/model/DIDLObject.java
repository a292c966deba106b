/* Stand-in for Cling's DIDL-Lite object model (org.teleal.cling.support.model): what the browse code reads. */
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
    protected String id;
    protected String title;
    protected List<Res> resources = new ArrayList<Res>();

    public String getId() { return id; }
    public String getTitle() { return title; }
    public List<Res> getResources() { return resources; }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }
}
