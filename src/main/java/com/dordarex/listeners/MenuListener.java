package com.dordarex.listeners;

import com.dordarex.config.ConfigManager;
import com.dordarex.game.GameManager;
import com.dordarex.gui.MenuManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Handles clicks in the admin panel, which it knows by its title.
 */
public class MenuListener implements Listener {

    private static final int START_SLOT = 13;

    private final GameManager gameManager;
    private final MenuManager menuManager;

    public MenuListener(GameManager gameManager, MenuManager menuManager) {
        this.gameManager = gameManager;
        this.menuManager = menuManager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(ConfigManager.colorize(MenuManager.MENU_TITLE_RAW))) return;
        // Every click is cancelled, so the panel's items cannot be taken.
        event.setCancelled(true);
        if (event.getRawSlot() != START_SLOT || !(event.getWhoClicked() instanceof Player player)) return;

        // The same start as /oa start; the panel is opened again to show the new state.
        player.sendMessage(gameManager.startGame());
        menuManager.openAdminPanel(player);
    }
}
