/* Stand-in for the server API (see README). */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {
    private final Entity entity, hitEntity;

    /** hitEntity is null when the projectile lands on a block. */
    public ProjectileHitEvent(Entity entity, Entity hitEntity) {
        this.entity = entity;
        this.hitEntity = hitEntity;
    }

    public Entity getEntity()    { return entity; }
    public Entity getHitEntity() { return hitEntity; }
}
