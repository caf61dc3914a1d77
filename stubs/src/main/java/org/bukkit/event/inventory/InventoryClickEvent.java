/* Stand-in for the server API (see README). */
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
    private final Player whoClicked;
    private final int rawSlot;

    public InventoryClickEvent(Player whoClicked, int rawSlot) {
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
    }

    public Entity getWhoClicked()  { return whoClicked; }
    /**
     * Looked up on each call, not fixed when the event is created as in Bukkit.
     */
    public InventoryView getView() { return whoClicked.getOpenInventory(); }
    public int getRawSlot()        { return rawSlot; }
}
