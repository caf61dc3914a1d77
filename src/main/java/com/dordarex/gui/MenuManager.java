/*
 * Builds and opens a three-row chest inventory that shows an admin the game's state and setup, and
 * offers a start control. openAdminPanel reads the state and player count from GameManager, and
 * the minimum player count and the arena and lobby flags from ConfigManager. It fills every slot
 * with glass panes, then puts three dye items in the middle row whose names and lore depend on
 * those values. Each call builds a new inventory from the values read at that moment.
 */
package com.dordarex.gui;

import com.dordarex.config.ConfigManager;
import com.dordarex.game.GameManager;
import com.dordarex.game.GameState;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuManager {

    private final GameManager gameManager;
    private final ConfigManager config;

    /**
     * Title in the same &-code form as the other strings here; openAdminPanel passes it through
     * config.colorize before using it as the inventory title.
     */
    public static final String MENU_TITLE_RAW =
            "&#D6B4FC&lGame Menu";

    public MenuManager(GameManager gameManager, ConfigManager config) {
        this.gameManager = gameManager;
        this.config = config;
    }

    public void openAdminPanel(Player player) {
        String title = config.colorize(MENU_TITLE_RAW);
        // No holder is given. Size 27 means three rows of nine, and every slot number used below
        // (0 to 26) relies on that size.
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Both fillers use a single space as the name and no lore. The same ItemStack instance is
        // reused for every slot of its kind.
        ItemStack borderFiller = createItem(Material.MAGENTA_STAINED_GLASS_PANE, " ", null);
        ItemStack centerFiller = createItem(Material.WHITE_STAINED_GLASS_PANE, " ", null);

        for (int i = 0; i < 27; i++) {
            // The top row (0 to 8), the bottom row (18 to 26) and the two ends of the middle row
            // (9 and 17) get the border pane, so only slots 10 to 16 get the white pane. For
            // example, slot 9 is border and slot 10 is centre.
            if (i < 9 || i >= 18 || i == 9 || i == 17) {
                inv.setItem(i, borderFiller);
            } else {
                inv.setItem(i, centerFiller);
            }
        }

        // Get state text
        String stateTextFormatted;
        // Any state not listed here, including ACTIVE, falls through to the Active label.
        if (gameManager.getState() == GameState.WAITING) {
            stateTextFormatted = "&e&lWaiting";
        } else if (gameManager.getState() == GameState.LOBBY) {
            stateTextFormatted = "&a&lLobby";
        } else if (gameManager.getState() == GameState.COUNTDOWN) {
            stateTextFormatted = "&6&lStarting";
        } else if (gameManager.getState() == GameState.GRACE_PERIOD) {
            stateTextFormatted = "&b&lGrace Period";
        } else {
            stateTextFormatted = "&c&lActive";
        }

        // Read once and reused by both the info item and the start item's threshold check.
        int playerCount = gameManager.getPlayers().size();
        int minPlayers = config.getMinPlayers();

        // 1. Game Info Slot (Slot 11) - showing game stats & setup status
        ItemStack info = createItem(
                Material.PURPLE_DYE,
                config.colorize("&#D6B4FC&lGame Info"),
                Arrays.asList(
                        "",
                        config.colorize("&7Status &f» " + stateTextFormatted),
                        config.colorize("&7Players &f» &#D6B4FC" + playerCount),
                        config.colorize("&7Min required &f» &#D6B4FC" + minPlayers),
                        config.colorize("&7Arena set &f» " + (config.isArenaSet() ? "&a&lYes" : "&c&lNo")),
                        config.colorize("&7Lobby set &f» " + (config.isLobbySet() ? "&a&lYes" : "&c&lNo")),
                        ""
                )
        );
        // Slots 11, 13 and 15 lie in the middle row, so these items replace white centre panes set
        // by the loop.
        inv.setItem(11, info);

        // 2. Start Slot (Slot 13), depending on the current state
        ItemStack startItem;
        if (gameManager.getState() == GameState.WAITING) {
            // In WAITING the green item depends only on the arena flag. The lobby flag appears in
            // the info item but is not checked here.
            if (config.isArenaSet()) {
                startItem = createItem(
                        Material.GREEN_DYE,
                        config.colorize("&a&lStart Phase 1"),
                        Arrays.asList(
                                "",
                                config.colorize("&7Action &f» &a&lOpen Queue"),
                                config.colorize("&7Players can join"),
                                ""
                        )
                );
            } else {
                startItem = createItem(
                        Material.GRAY_DYE,
                        config.colorize("&c&lStart Phase 1 blocked"),
                        Arrays.asList(
                                "",
                                config.colorize("&c&lError &f» &7Please set the arena"),
                                config.colorize("&7Command &f» &f/oa setarena"),
                                ""
                        )
                );
            }
        } else if (gameManager.getState() == GameState.LOBBY) {
            // At least the minimum is needed. With a minimum of 2, two players give the green
            // Force Start item and one player gives the grey blocked one.
            if (playerCount >= minPlayers) {
                startItem = createItem(
                        Material.GREEN_DYE,
                        config.colorize("&a&lForce Start Match"),
                        Arrays.asList(
                                "",
                                config.colorize("&7Action &f» &a&lLaunch Game"),
                                config.colorize("&7Initiates match countdown"),
                                ""
                        )
                );
            } else {
                startItem = createItem(
                        Material.GRAY_DYE,
                        config.colorize("&c&lForce Start blocked"),
                        Arrays.asList(
                                "",
                                config.colorize("&c&lWarning &f» &7Need at least &e" + minPlayers + " &7players"),
                                config.colorize("&7Joined &f» &e" + playerCount + " &7currently"),
                                ""
                        )
                );
            }
        } else {
            // Reached for every state other than WAITING and LOBBY, so COUNTDOWN and GRACE_PERIOD
            // also show Match Running with the Active label.
            startItem = createItem(
                    Material.GRAY_DYE,
                    config.colorize("&7&lMatch Running"),
                    Arrays.asList(
                            "",
                            config.colorize("&7State &f» &c&lActive"),
                            ""
                    )
            );
        }
        inv.setItem(13, startItem);

        // 3. Settings / Info Slot (Slot 15)
        ItemStack settings = createItem(
                Material.ORANGE_DYE,
                config.colorize("&#D6B4FC&lSettings"),
                Arrays.asList(
                        "",
                        config.colorize("&7Config &f» &e&lEdit config files"),
                        ""
                )
        );
        inv.setItem(15, settings);

        player.openInventory(inv);
    }

    /**
     * When getItemMeta yields null, the item is returned with no name or lore. A null lore leaves
     * the lore unset, as happens for the glass fillers.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
