/* Stand-in for the server API (see README). */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event implements Cancellable {
    private final Entity entity;
    /**
     * Final, so handlers can't change it as Bukkit's setFoodLevel allows.
     */
    private final int foodLevel;

    public FoodLevelChangeEvent(Entity entity, int foodLevel) {
        this.entity = entity;
        this.foodLevel = foodLevel;
    }

    public Entity getEntity()  { return entity; }
    public int getFoodLevel()  { return foodLevel; }
}
