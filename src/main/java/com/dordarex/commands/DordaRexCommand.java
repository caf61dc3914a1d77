/*
 * Handles every /dordarex sub-command in one pass: the first argument is lower-cased, an unknown
 * or missing one prints the usage lines, then the admin permission is checked, then whether a
 * console sender is asking for something that needs a player, and only then is the work handed to
 * GameManager, MenuManager or ConfigManager. Each path returns true, so Bukkit never prints its
 * own usage text.
 */
package com.dordarex.commands;

import com.dordarex.config.ConfigManager;
import com.dordarex.game.GameManager;
import com.dordarex.gui.MenuManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /dordarex (alias /oa): join and leave for everyone, the rest for dordarex.admin.
 */
public class DordaRexCommand implements CommandExecutor {

    /**
     * Subs needing dordarex.admin; start and stop may still come from the console.
     */
    private static final List<String> ADMIN = List.of("start", "stop", "setarena", "setlobby", "menu");
    /**
     * Subs needing a Player sender; join and leave need no permission.
     */
    private static final List<String> PLAYERS_ONLY = List.of("join", "leave", "setarena", "setlobby", "menu");

    private final GameManager gameManager;
    private final MenuManager menuManager;
    private final ConfigManager config;

    public DordaRexCommand(GameManager gameManager, MenuManager menuManager, ConfigManager config) {
        this.gameManager = gameManager;
        this.menuManager = menuManager;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument gives an empty sub, which is in neither list and so shows the usage.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (!ADMIN.contains(sub) && !PLAYERS_ONLY.contains(sub)) {
            // {label} becomes the name actually typed, so /oa shows "/oa join" and /dordarex shows
            // "/dordarex join".
            config.getMessageList("usage", "{label}", label).forEach(sender::sendMessage);
            return true;
        }
        if (ADMIN.contains(sub) && !sender.hasPermission("dordarex.admin")) {
            sender.sendMessage(config.getMessage("no-permission"));
            return true;
        }
        // After the next check, player is non-null for every case that uses it.
        Player player = sender instanceof Player p ? p : null;
        if (player == null && PLAYERS_ONLY.contains(sub)) {
            sender.sendMessage(config.getMessage("players-only"));
            return true;
        }

        switch (sub) {
            case "join" -> gameManager.joinGame(player);
            case "leave" -> gameManager.leaveGame(player);
            case "start" -> sender.sendMessage(gameManager.startGame());
            case "stop" -> {
                if (!gameManager.isGameActive()) {
                    sender.sendMessage(config.getMessage("no-game-running"));
                    return true;
                }
                gameManager.forceStop();
                sender.sendMessage(config.getMessage("game-stopped"));
            }
            case "setarena" -> {
                // Stores the full position with yaw and pitch and writes config.yml straight away.
                config.setArenaLocation(player.getLocation());
                sender.sendMessage(config.getMessage("arena-set"));
            }
            case "setlobby" -> {
                config.setLobbyLocation(player.getLocation());
                sender.sendMessage(config.getMessage("lobby-set"));
            }
            // Only "menu" reaches here, as every other accepted sub has its own case.
            default -> menuManager.openAdminPanel(player);
        }
        return true;
    }
}
