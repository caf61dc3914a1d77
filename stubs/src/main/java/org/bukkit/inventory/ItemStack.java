/* Stand-in for the server API (see README). */
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Serializable, so the stand-in BukkitObjectOutputStream can write it. */
public class ItemStack implements Serializable {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType()               { return type; }
    public int getAmount()                  { return amount; }
    public void setAmount(int amount)       { this.amount = amount; }
    /**
     * Each item has a meta here, even for types that Bukkit gives none, such as air.
     */
    public ItemMeta getItemMeta()           { return meta.clone(); }
    public void setItemMeta(ItemMeta meta)  { this.meta = meta.clone(); }

    @Override
    public String toString() {
        return type + " x" + amount + meta;
    }
}
