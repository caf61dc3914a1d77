/* Stand-in for the server API (see README). */
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    protected final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle()                     { return title; }
    public int getSize()                         { return items.length; }
    public ItemStack getItem(int slot)           { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents()             { return items.clone(); }
    public void clear()                          { Arrays.fill(items, null); }

    public void setContents(ItemStack[] contents) {
        clear();
        // Entries past the size are dropped silently, where Bukkit throws
        // IllegalArgumentException.
        System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
    }
}
