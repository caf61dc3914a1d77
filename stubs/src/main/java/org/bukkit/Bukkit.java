/* Stand-in for the server API (see README). */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    public static void setServer(Server s)                      { server = s; }
    public static Server getServer()                            { return server; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id)                     { return server.getPlayer(id); }
    public static World getWorld(String name)                   { return server.getWorld(name); }
    public static PluginManager getPluginManager()              { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler()                { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner argument is ignored in this stub, unlike Bukkit, where the inventory's holder
        // is that owner.
        return new Inventory(size, title);
    }
}
