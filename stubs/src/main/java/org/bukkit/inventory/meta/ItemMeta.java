/* Stand-in for the server API (see README). */
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemMeta implements Serializable, Cloneable {
    private String displayName;
    private List<String> lore;
    private boolean unbreakable;

    public boolean hasDisplayName()                 { return displayName != null; }
    public String getDisplayName()                  { return displayName; }
    public void setDisplayName(String name)         { displayName = name; }
    /**
     * Returns the stored list itself, so edits change this meta, while Bukkit returns a new list.
     */
    public List<String> getLore()                   { return lore; }
    public void setLore(List<String> lore)          { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** How the console's show command names the item. */
    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (lore == null ? "" : " " + lore);
    }
}
