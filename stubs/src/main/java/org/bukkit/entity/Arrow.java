/* Stand-in for the server API (see README). */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.projectiles.ProjectileSource;

/**
 * Unlike Bukkit's Arrow interface, a class whose shooter is always a player.
 */
public class Arrow extends Entity {
    private final ProjectileSource shooter;

    public Arrow(Player shooter) {
        super(UUID.randomUUID(), shooter.getLocation());
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
