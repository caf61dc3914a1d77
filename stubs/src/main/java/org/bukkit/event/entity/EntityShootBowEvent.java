/* Stand-in for the server API (see README). */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, it gives no bow, force or hand.
 */
public class EntityShootBowEvent extends Event implements Cancellable {
    private final Entity entity, projectile;

    public EntityShootBowEvent(Entity entity, Entity projectile) {
        this.entity = entity;
        this.projectile = projectile;
    }

    public Entity getEntity()     { return entity; }
    public Entity getProjectile() { return projectile; }
}
