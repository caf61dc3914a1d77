/* Stand-in for the server API (see README). */
package org.bukkit;

import org.bukkit.entity.Player;

/** A flat world: the highest block is at y 64 everywhere. */
public class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName()                      { return name; }
    public int getHighestBlockYAt(Location loc)  { return 64; }

    // Particles are neither seen nor printed.
    public void spawnParticle(Particle particle, Location loc, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) { }

    /** Reaches every online player in this world. */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getWorld() == this) p.playSound(loc, sound, volume, pitch);
    }
}
