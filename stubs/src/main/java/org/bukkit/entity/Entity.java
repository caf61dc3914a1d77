/* Stand-in for the server API (see README). */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId;
    protected Location location;
    private boolean removed;

    public Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId()       { return uniqueId; }
    public Location getLocation()   { return location.clone(); }
    public World getWorld()         { return location.getWorld(); }
    public boolean isValid()        { return !removed; }
    public void remove()            { removed = true; }

    /**
     * Always moves and returns true, even after remove(), while Bukkit's teleport can refuse and
     * return false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }
}
