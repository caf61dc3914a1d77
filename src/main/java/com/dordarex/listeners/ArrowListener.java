package com.dordarex.listeners;

import com.dordarex.game.GameManager;
import com.dordarex.game.GameState;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerPickupArrowEvent;

/**
 * Listener that enforces the bow rules of the game.
 *
 * <p>Only the current bow holder may shoot. Arrows shot by the holder are tracked,
 * and when they land the game is told whether a living opponent was hit or the shot missed.
 */
public class ArrowListener implements Listener {

    private final GameManager gameManager;
    /**
     * UUIDs of arrows fired by the bow holder during ACTIVE. An entry is removed only when its
     * arrow lands while the state is still ACTIVE.
     */
    private final Set<UUID> trackedArrows = new HashSet<>();

    public ArrowListener(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    // ──────────────────────────────────────────────────────────
    // Event Handlers
    // ──────────────────────────────────────────────────────────

    /**
     * Cancel shots from in-game players outside the active phase and from anyone
     * who is not the bow holder; track arrows shot by the bow holder.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBowShoot(EntityShootBowEvent event) {
        // Outside ACTIVE only in-game shooters are blocked, so other players and mobs shoot
        // normally.
        if (gameManager.getState() != GameState.ACTIVE) {
            if (event.getEntity() instanceof Player shooter
                    && gameManager.isPlayerInGame(shooter.getUniqueId())) {
                event.setCancelled(true);
            }
            return;
        }

        if (!(event.getEntity() instanceof Player shooter)) return;
        // Projectiles other than arrows are neither cancelled nor tracked.
        if (!(event.getProjectile() instanceof Arrow arrow)) return;

        // Enforce: only the bow owner can shoot
        if (!shooter.getUniqueId().equals(gameManager.getBowHolder())) {
            event.setCancelled(true);
            return;
        }

        // Track this arrow so we can detect hits
        trackedArrows.add(arrow.getUniqueId());
    }

    /**
     * Resolve a tracked arrow when it lands: a hit on a living opponent is reported
     * as a hit, anything else except the shooter itself is reported as a miss.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onProjectileHit(ProjectileHitEvent event) {
        if (gameManager.getState() != GameState.ACTIVE) return;

        if (!(event.getEntity() instanceof Arrow arrow)) return;

        // Only process arrows we tracked (shot by the bow holder)
        if (!trackedArrows.remove(arrow.getUniqueId())) return;

        // Check who shot the arrow (required for hit/miss logic)
        if (!(arrow.getShooter() instanceof Player shooter)) {
            // Fallback cleanup
            arrow.remove();
            return;
        }
        UUID shooterUUID = shooter.getUniqueId();

        // Arrows landing on blocks or non-player entities skip this branch and count as a miss.
        if (event.getHitEntity() instanceof Player victim) {
            UUID victimUUID = victim.getUniqueId();

            // A self-hit removes the arrow but reports neither a hit nor a miss.
            if (victimUUID.equals(shooterUUID)) {
                arrow.remove();
                return;
            }

            // A hit on a player who is not alive falls through and counts as a miss.
            if (gameManager.isPlayerAlive(victimUUID)) {
                // Valid hit on a living opponent — remove arrow & trigger hit logic
                arrow.remove();
                gameManager.onArrowHit(shooterUUID, victimUUID);
                return;
            }
        }

        // MISS — remove arrow & trigger miss logic
        arrow.remove();
        gameManager.onArrowMiss(shooterUUID);
    }

    /**
     * Cancel melee damage between players, and arrow damage dealt by in-game
     * shooters to entities that are not players.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (gameManager.getState() != GameState.ACTIVE) return;

        // Direct melee between players is cancelled, while projectile damage is handled below.
        if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
            event.setCancelled(true);
        }

        // Arrows from in-game shooters do no damage to non-player entities. Arrow damage to
        // players is left as is.
        if (event.getDamager() instanceof Arrow arrow) {
            if (arrow.getShooter() instanceof Player shooter) {
                if (gameManager.isPlayerInGame(shooter.getUniqueId())
                        && !(event.getEntity() instanceof Player)) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Prevent in-game players from picking up arrows and remove the arrow.
     */
    @EventHandler
    public void onArrowPickup(PlayerPickupArrowEvent event) {
        // The arrow is also removed, so nobody can pick it up afterwards.
        if (gameManager.isPlayerInGame(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getArrow().remove();
        }
    }
}
