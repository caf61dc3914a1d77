package com.dordarex.listeners;

import com.dordarex.DordaRexPlugin;
import com.dordarex.config.ConfigManager;
import com.dordarex.game.GameManager;
import com.dordarex.game.GameState;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Listener for player connection, item, damage and hunger restrictions.
 */
public class PlayerListener implements Listener {

    private final DordaRexPlugin plugin;
    private final GameManager gameManager;
    private final ConfigManager config;

    public PlayerListener(DordaRexPlugin plugin, GameManager gameManager, ConfigManager config) {
        this.plugin = plugin;
        this.gameManager = gameManager;
        this.config = config;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Restores a stored inventory for a player rejoining with a backup.
        if (plugin.getInventoryBackupManager().hasBackup(player.getUniqueId())) {
            plugin.getInventoryBackupManager().restoreInventory(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // A quitting player is taken out of the game through leaveGame, the same path as leaving
        // normally.
        if (gameManager.isPlayerInGame(event.getPlayer().getUniqueId())) {
            gameManager.leaveGame(event.getPlayer());
        }
    }

    /**
     * Prevent players from dropping items (including their bow) while in-game.
     */
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        if (gameManager.isPlayerInGame(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(config.getMessage("no-drop"));
        }
    }

    /**
     * Prevent swapping items to the offhand (locks their equipment during game).
     */
    @EventHandler
    public void onHandSwap(PlayerSwapHandItemsEvent event) {
        if (gameManager.isPlayerInGame(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Let only projectile damage reach in-game players, and only while the game is active.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!gameManager.isPlayerInGame(player.getUniqueId())) return;
        
        // Outside ACTIVE, in-game players take no damage at all.
        if (gameManager.getState() != GameState.ACTIVE) {
            event.setCancelled(true);
            return;
        }
        
        // Allow projectile damage (arrows)
        if (event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) {
            return;
        }
        
        // Cancel any other damage types (PVP, lava, falling, etc.)
        event.setCancelled(true);
    }

    /**
     * Prevent all hunger depletion for players in the game.
     */
    @EventHandler
    public void onHunger(FoodLevelChangeEvent event) {
        // Food changes of non-player entities are never touched.
        if (!(event.getEntity() instanceof Player player)) return;
        if (gameManager.isPlayerInGame(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
