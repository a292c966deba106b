/*
 * Wraps a media server item with its id and a selection flag. Holders are equal when their ids
 * match, so hashed collections treat two wrappers of the same item as one.
 */
package app.audioplayer;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class MediaItemHolder {
    public String id;
    public DIDLObject item;
    public Boolean selected;

    public MediaItemHolder(Item item, Service connectService) {
        this.item = item;
        this.id = item.getId();
        this.selected = false;
    }

    public Item getItem() {
        // Returns null while the holder is selected and the wrapped item otherwise, so callers
        // must handle null.
        return (this.selected) ? null : (Item) item;
    }

    public Boolean getSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MediaItemHolder.class != o.getClass()) return false;

        final MediaItemHolder other = (MediaItemHolder) o;
        // Equality compares ids, and hashCode uses the id too, so equal holders hash alike.
        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // The item's title serves as the holder's text form.
        return item.getTitle();
    }
}
