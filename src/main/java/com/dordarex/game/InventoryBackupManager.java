/*
 * saveInventory keeps the player's contents in a map and also writes them as Base64 of a Bukkit
 * object stream into a per-player YAML file. restoreInventory prefers the map, falls back to the
 * file after a restart has emptied the map, and then deletes the file. hasBackup answers from
 * either place, so it stays true for a player whose file was written before a restart.
 */
package com.dordarex.game;

import com.dordarex.DordaRexPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Keeps the inventory each player had before a round, in memory and in backups/UUID.yml in the data
 * folder, so a backup outlives a crash or restart and can be given back when the player joins.
 */
public class InventoryBackupManager {

    private final DordaRexPlugin plugin;
    private final File folder;
    private final Map<UUID, ItemStack[]> backups = new HashMap<>();

    public InventoryBackupManager(DordaRexPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "backups");
    }

    public void saveInventory(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        // The same array goes into the map and into the file.
        backups.put(player.getUniqueId(), contents);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream flushes it before toByteArray is read.
            try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
                out.writeObject(contents);
            }
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("inventory", Base64.getEncoder().encodeToString(bytes.toByteArray()));
            // Bukkit's save creates the backups folder on first use.
            yaml.save(file(player.getUniqueId()));
        } catch (IOException e) {
            // The in-memory backup still serves until a restart.
            plugin.getLogger().warning("Could not save the inventory of " + player.getName() + ": " + e);
        }
    }

    public boolean hasBackup(UUID uuid) {
        return backups.containsKey(uuid) || file(uuid).exists();
    }

    /**
     * Gives the backup back and removes it, from memory and from disk.
     */
    public void restoreInventory(Player player) {
        UUID uuid = player.getUniqueId();
        // Removed first, so a second restore finds nothing in memory.
        ItemStack[] contents = backups.remove(uuid);
        File file = file(uuid);
        // Disk is read only when memory has no copy.
        if (contents == null && file.exists()) {
            String data = YamlConfiguration.loadConfiguration(file).getString("inventory", "");
            try (BukkitObjectInputStream in = new BukkitObjectInputStream(
                    new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
                contents = (ItemStack[]) in.readObject();
            } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
                plugin.getLogger().warning("Could not read the inventory backup of " + player.getName() + ": " + e);
                // Returns before the delete, so an unreadable file stays on disk.
                return;
            }
        }
        // Deletes the file even when the memory copy was used, so the next join cannot restore the
        // same items twice.
        file.delete();
        // With neither copy, the player's inventory is left as it is.
        if (contents == null) return;
        player.getInventory().setContents(contents);
        player.updateInventory();
    }

    private File file(UUID uuid) {
        return new File(folder, uuid + ".yml");
    }
}
