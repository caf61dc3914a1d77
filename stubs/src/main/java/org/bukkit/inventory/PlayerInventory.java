/* Stand-in for the server API (see README). */
package org.bukkit.inventory;

/** Slots 0-35 hold items (0-8 the hotbar), 36-39 the armour and 40 the offhand. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory() { super(41, "Crafting"); }

    public int getHeldItemSlot()                  { return heldItemSlot; }
    public void setHeldItemSlot(int slot)         { heldItemSlot = slot; }
    public ItemStack getItemInMainHand()          { return items[heldItemSlot]; }
    public void setArmorContents(ItemStack[] armor) { System.arraycopy(armor, 0, items, 36, 4); }
    public void setExtraContents(ItemStack[] extra) { System.arraycopy(extra, 0, items, 40, 1); }
}
