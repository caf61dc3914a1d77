/*
 * Tests checking the admin panel, the protection of joined players, the join and start limits, the
 * streak speed cap and ConfigManager's colouring and placeholders. Each works through ServerTest's
 * helpers on a fresh data folder; the limits and cap tests first write a config.yml that holds
 * only a settings section, so every other key falls back to the jar's defaults.
 */
package com.dordarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.config.ConfigManager;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 14 (the admin panel), job 15 (protection) and the rules the jobs rest on. */
class RulesTest extends ServerTest {

    @Test
    void panelStartButtonOpensTheLobbyAndItemsStay() {
        run("connect Alice", "connect Bob", "op Alice", "cmd Alice oa menu");
        // The title is the colourised hex and bold menu title, which MenuListener compares
        // against.
        assertEquals("§x§D§6§B§4§F§C§lGame Menu", player("Alice").getOpenInventory().getTitle());
        // Slot 13 is the panel's start button; it starts the same way /oa start does.
        assertTrue(run("click Alice 13").contains("[Alice] One Arrow » Set the arena first"));
        assertTrue(run("cmd Alice oa setarena", "click Alice 13").contains("[Bob] [CLICK TO JOIN]"));
        ItemStack info = player("Alice").getOpenInventory().getTopInventory().getItem(11);
        run("click Alice 11");
        // MenuListener cancels every click in the panel, so nothing lands on the cursor and slot
        // 11 keeps its item.
        assertNull(player("Alice").getItemOnCursor());
        assertEquals(info, player("Alice").getOpenInventory().getTopInventory().getItem(11));
        ItemStack button = player("Alice").getOpenInventory().getTopInventory().getItem(13);
        // Reopened after the start, the button shows that the lobby is already open.
        assertEquals("§c§lForce Start blocked", button.getItemMeta().getDisplayName());
        assertTrue(run("cmd Bob oa menu").contains("You do not have permission"));
    }

    @Test
    void playersInTheGameAreProtected() {
        lobby("Alice", "Bob");
        run("connect Carol", "give Carol BREAD", "give Bob BREAD");
        // Bob is in the lobby, so each of these events is cancelled.
        assertTrue(run("damage Bob FALL").contains("EntityDamageEvent cancelled"));
        String drop = run("drop Bob");
        assertTrue(drop.contains("PlayerDropItemEvent cancelled") && drop.contains("[Bob] One Arrow » You cannot drop items"));
        assertTrue(run("swap Bob").contains("PlayerSwapHandItemsEvent cancelled"));
        assertTrue(run("hunger Bob").contains("FoodLevelChangeEvent cancelled"));
        // Carol never joined, so her drop is allowed.
        assertTrue(run("drop Carol").contains("PlayerDropItemEvent went through"));

        // 420 ticks brings the round past countdown and grace.
        run("cmd Alice oa start", "wait 420");
        assertTrue(run("damage Bob LAVA").contains("EntityDamageEvent cancelled"));
        // Even an outsider cannot hurt a player in the round.
        assertTrue(run("attack Carol Bob").contains("EntityDamageByEntityEvent cancelled"));
        String pickup = run("pickup Bob");
        assertTrue(pickup.contains("PlayerPickupArrowEvent cancelled") && pickup.contains("the arrow is removed"));
        String mob = run("shoot " + holder() + " zombie");
        // An arrow hitting a mob does no damage and counts as a miss.
        assertTrue(mob.contains("EntityDamageByEntityEvent cancelled") && mob.contains("missed!"));
    }

    @Test
    void joinIsRefusedWhenNotOpenAlreadyInFullOrRunning() throws Exception {
        // Only max-players is written; the other settings come from the jar's defaults.
        settings("  max-players: 2\n");
        run("connect Alice", "connect Bob", "connect Carol", "op Alice", "cmd Alice oa setarena");
        // Before any start, no lobby is open.
        assertTrue(run("cmd Bob oa join").contains("The lobby is not open"));
        run("cmd Alice oa start", "cmd Alice oa join", "cmd Bob oa join");
        assertTrue(run("cmd Bob oa join").contains("[Bob] One Arrow » You are already in the game"));
        assertTrue(run("cmd Carol oa join").contains("[Carol] One Arrow » The game is full"));
        // A second start, with the lobby open, begins the countdown.
        run("cmd Alice oa start");
        assertTrue(run("cmd Carol oa join").contains("A game is already in progress"));
    }

    @Test
    void countdownNeedsTheMinimumAndTheConsoleIsToldWhatIsForPlayers() {
        lobby("Alice");
        // The default minimum is 2 and only Alice joined.
        assertTrue(run("cmd Alice oa start").contains("Need at least 2 players (1 joined)"));
        assertTrue(run("cmd console oa join").contains("[console] One Arrow » Only players can do that."));
    }

    @Test
    void streakSpeedStopsAtTheCap() throws Exception {
        // Streak speed on, with its amplifier capped at 0.
        settings("  streak-speed:\n    enabled: true\n    max-amplifier: 0\n");
        round("A", "B", "C", "D");
        String holder = holder();
        for (String victim : List.of("A", "B", "C", "D").stream().filter(n -> !n.equals(holder)).limit(2).toList())
            run("shoot " + holder + " " + victim, "wait 40");
        assertTrue(player(holder).getInventory().getItem(0).getItemMeta().getLore().contains("§8Streak: §f2"));
        // A streak of 2 would go above the cap, so the amplifier stays 0.
        assertEquals(0, player(holder).getActivePotionEffects().iterator().next().getAmplifier());
    }

    @Test
    void colorizeTurnsCodesAndHexAndMessagesFillPlaceholders() {
        assertEquals("§x§D§6§B§4§F§C§lHi §7&z", ConfigManager.colorize("&#D6B4FC&lHi &7&z"));
        DordaRexPlugin plugin = new DordaRexPlugin();
        // A plug-in built by hand reads its configuration from the test's data folder.
        plugin.init("DordaRex", dataFile(""));
        ConfigManager config = new ConfigManager(plugin);
        // "&cBob" stays literal, since values are filled in after colouring.
        assertEquals("§x§D§6§B§4§F§C§lOne Arrow §8» §f&cBob §7joined §8(§f2§8)",
                config.getMessage("join-success", "{player}", "&cBob", "{count}", "2"));
        // The one-extra-string overload uses "&aGO" as the default.
        assertEquals("§aGO", config.getMessage("no-such-key", "&aGO"));
    }
}
