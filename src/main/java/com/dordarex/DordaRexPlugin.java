/*
 * Runs once when the server enables the plug-in: it builds the config reader, the inventory backup
 * store, the game manager and the menu manager, then wires them into three listeners and the
 * /dordarex executor. Only the backup manager is kept in a field; code that holds the plug-in (the
 * game manager and the player listener both get it) can reach it through the getter.
 */
package com.dordarex;

import com.dordarex.commands.DordaRexCommand;
import com.dordarex.config.ConfigManager;
import com.dordarex.game.GameManager;
import com.dordarex.game.InventoryBackupManager;
import com.dordarex.gui.MenuManager;
import com.dordarex.listeners.ArrowListener;
import com.dordarex.listeners.MenuListener;
import com.dordarex.listeners.PlayerListener;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Creates the managers, hands them to the listeners and the command, and registers those.
 */
public class DordaRexPlugin extends JavaPlugin {

    private InventoryBackupManager inventoryBackupManager;

    @Override
    public void onEnable() {
        // Copies the jar's config.yml into the data folder only when no file is there yet, so
        // edited settings and saved locations are kept across restarts.
        saveDefaultConfig();
        ConfigManager config = new ConfigManager(this);
        // Assigned before GameManager is built, so the getter already returns it while that
        // constructor runs.
        inventoryBackupManager = new InventoryBackupManager(this);
        GameManager gameManager = new GameManager(this, config);
        MenuManager menuManager = new MenuManager(gameManager, config);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerListener(this, gameManager, config), this);
        pm.registerEvents(new ArrowListener(gameManager), this);
        pm.registerEvents(new MenuListener(gameManager, menuManager), this);

        // getCommand gives null for a command that plugin.yml does not declare, so the name must
        // match that file.
        getCommand("dordarex").setExecutor(new DordaRexCommand(gameManager, menuManager, config));
    }

    public InventoryBackupManager getInventoryBackupManager() {
        return inventoryBackupManager;
    }
}
