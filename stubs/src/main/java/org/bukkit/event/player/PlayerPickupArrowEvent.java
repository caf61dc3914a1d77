/* Stand-in for the server API (see README). */
package org.bukkit.event.player;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's event, it carries no Item or remaining count.
 */
public class PlayerPickupArrowEvent extends PlayerEvent implements Cancellable {
    private final Arrow arrow;

    public PlayerPickupArrowEvent(Player player, Arrow arrow) {
        super(player);
        this.arrow = arrow;
    }

    public Arrow getArrow() { return arrow; }
}
