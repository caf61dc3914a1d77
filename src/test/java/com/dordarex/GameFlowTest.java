/*
 * Each test starts from a fresh data folder and plays one part of a round through ServerTest's
 * console lines, then checks the printed output, the players' state and the files the plug-in
 * wrote. lobby() connects the named players, lets the first set arena and lobby at the spawn and
 * open the lobby, and joins them all; round() then starts the countdown and waits 420 ticks, which
 * is the 100 of a 5 s countdown, 300 of grace and 20 to spare.
 */
package com.dordarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 13, 16 and 17: a round from loading the plug-in to the inventories given back. */
class GameFlowTest extends ServerTest {

    @Test
    void loadsWithConfigAndCommandUnderBothNames() {
        // saveDefaultConfig wrote the file during enable.
        assertTrue(dataFile("config.yml").isFile());
        run("connect Alice");
        // The usage text carries whichever command name was typed.
        assertTrue(run("cmd Alice oa").contains("/oa join"));
        assertTrue(run("cmd Alice dordarex").contains("/dordarex join"));
    }

    @Test
    void arenaAndLobbyAreSavedAndOutliveARestart() throws Exception {
        // Arena at 5 70 6, lobby at 1 65 2; the YAML on disk then holds "x: 5.0".
        run("connect Alice", "op Alice", "tp Alice 5 70 6", "cmd Alice oa setarena", "tp Alice 1 65 2", "cmd Alice oa setlobby");
        assertTrue(Files.readString(dataFile("config.yml").toPath()).contains("x: 5.0"));
        run("restart", "connect Alice", "connect Bob");
        assertTrue(run("cmd Alice oa start").contains("Lobby opened"));
        run("cmd Bob oa join");
        // Joining sends Bob to the lobby read back from disk after the restart.
        assertEquals("world 1.0 65.0 2.0", player("Bob").getLocation().toString());
    }

    @Test
    void lobbyOpensWithAClickableBroadcastToEveryoneButNotWithoutArena() {
        run("connect Alice", "connect Bob", "op Alice");
        // With no arena saved, start refuses.
        assertTrue(run("cmd Alice oa start").contains("[Alice] One Arrow » Set the arena first"));
        String opened = run("cmd Alice oa setarena", "cmd Alice oa start");
        assertTrue(opened.contains("[Bob] [CLICK TO JOIN]  (click runs /dordarex join)"));
        assertTrue(run("cmd Bob oa join").contains("[Bob] One Arrow » Bob joined (1)"));
    }

    @Test
    void leavingMidRoundEliminatesAndTheOtherWins() {
        run("connect Carol");
        // Carol never joined, so there is nothing to leave.
        assertTrue(run("cmd Carol oa leave").contains("You are not in the game"));
        round("Alice", "Bob");
        String left = run("cmd Bob oa leave");
        // With two players, one leaving leaves a single survivor, who wins at once.
        assertTrue(left.contains("Bob left the game") && left.contains("Alice wins!"));
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
    }

    @Test
    void countdownRunsThenGraceBacksUpAndScatters() {
        lobby("Alice", "Bob");
        run("give Bob DIAMOND_SWORD");
        // One tick in, the action bar shows the 5 s count.
        String count = run("cmd Alice oa start", "wait 1");
        assertTrue(count.contains("[Bob] action bar: Starting in 5") && count.contains("[Bob] sound: BLOCK_NOTE_BLOCK_HAT"));
        assertTrue(run("cmd Alice oa start").contains("already running"));
        // With 1 tick already gone, 101 more passes the 100-tick countdown into the grace period.
        String grace = run("wait 101");
        assertTrue(grace.contains("[Bob] action bar: GO!") && grace.contains("[Bob] action bar: Grace period » 15s"));
        Player bob = player("Bob");
        assertEquals(GameMode.ADVENTURE, bob.getGameMode());
        // The backup was taken and the inventory cleared, so the sword is gone from slot 0.
        assertNull(bob.getInventory().getItem(0));
        assertTrue(dataFile("backups/" + bob.getUniqueId() + ".yml").isFile());
        assertEquals(65.0, bob.getLocation().getY());
        // Scatter points stay within 10 blocks of the arena on x and z at the arena's height; the
        // arena is the spawn at 0 65 0.
        assertTrue(Math.abs(bob.getLocation().getX()) <= 10 && Math.abs(bob.getLocation().getZ()) <= 10);
    }

    @Test
    void roundBeginsWithOneHolderOfBowAndArrow() {
        round("Alice", "Bob");
        Player holder = player(holder());
        // The holder has the bow in slot 0, which holder() looks for, and the arrow in slot 1.
        assertEquals(Material.ARROW, holder.getInventory().getItem(1).getType());
        assertTrue(holder.isGlowing());
        assertTrue(out.contains("[" + holder.getName() + "] title: YOU HAVE THE BOW / One shot. Make it count."));
        assertTrue(out.contains("[Alice] One Arrow » The hunt begins! Players alive: 2"));
    }

    @Test
    void onlyTheHoldersShotGoesOff() {
        round("Alice", "Bob");
        String holder = holder(), other = other(holder, "Alice", "Bob");
        run("give " + other + " BOW", "give " + other + " ARROW");
        // A non-holder with a bow of their own cannot fire it.
        assertTrue(run("shoot " + other).contains("EntityShootBowEvent cancelled"));
        assertTrue(run("shoot " + holder).contains("EntityShootBowEvent went through"));
    }

    @Test
    void aHitEliminatesAndGivesAFreshBowWithTheStreak() {
        round("Alice", "Bob", "Carol");
        String holder = holder(), victim = other(holder, "Alice", "Bob", "Carol");
        String hit = run("shoot " + holder + " " + victim);
        assertEquals(GameMode.SPECTATOR, player(victim).getGameMode());
        // Three players minus the victim leaves 2.
        assertTrue(hit.contains("[" + victim + "] title: ELIMINATED") && hit.contains("Players left: 2"));
        // 40 ticks covers the delay before the killer gets a new bow.
        run("wait 40");
        Player shooter = player(holder);
        assertTrue(shooter.getInventory().getItem(0).getItemMeta().getLore().contains("§8Streak: §f1"));
        PotionEffect speed = shooter.getActivePotionEffects().iterator().next();
        // Streak 1 gives speed amplifier 0; only the first active effect is checked.
        assertEquals(0, speed.getAmplifier());
    }

    @Test
    void aMissTakesTheBowAndHandsItOn() {
        round("Alice", "Bob");
        String holder = holder();
        String miss = run("shoot " + holder);
        assertTrue(miss.contains("[" + holder + "] title: MISSED") && miss.contains(holder + " missed!"));
        // A miss empties slot 0 at once.
        assertNull(player(holder).getInventory().getItem(0));
        run("wait 40");
        // After 40 ticks the bow goes to the only other player.
        assertEquals(other(holder, "Alice", "Bob"), holder());
    }

    @Test
    void theWinnerIsAnnouncedAndEveryoneIsResetAfterwards() {
        run("connect Bob", "give Bob DIAMOND_SWORD");
        round("Alice", "Bob");
        String holder = holder(), loser = other(holder, "Alice", "Bob");
        String won = run("shoot " + holder + " " + loser);
        assertTrue(won.contains(holder + " wins!") && won.contains("[" + holder + "] title: VICTORY"));
        // The loser leaving before the reset neither announces the win again nor resets the next lobby.
        assertFalse(run("wait 20", "cmd " + loser + " oa leave").contains("wins!"));
        // 20 plus 80 ticks, 100 in all, pass the reset after the win.
        run("wait 80");
        // Bob's sword comes back from the backup.
        assertEquals(Material.DIAMOND_SWORD, player("Bob").getInventory().getItem(0).getType());
        assertEquals(GameMode.SURVIVAL, player(loser).getGameMode());
        assertEquals("world 0.0 65.0 0.0", player(holder).getLocation().toString());
        // After the reset no lobby is open.
        assertTrue(run("cmd Bob oa join").contains("The lobby is not open"));
        run("cmd Alice oa start", "cmd Bob oa join", "wait 40");
        // Alice counts as the second joiner, so nothing from the old round changed the new lobby's
        // members during the 40 ticks.
        assertTrue(run("cmd Alice oa join").contains("Alice joined (2)"));
    }

    @Test
    void whoIsLeftAloneInTheGracePeriodWins() {
        lobby("Alice", "Bob");
        // 200 ticks is the 100 of countdown plus 100 of grace when Bob leaves.
        run("cmd Alice oa start", "wait 200", "cmd Bob oa leave");
        // 220 more ticks reach past the 200 left of the grace period.
        assertTrue(run("wait 220").contains("Alice wins!"));
        assertTrue(run("wait 100", "cmd Alice oa start").contains("Lobby opened"));
    }

    @Test
    void forceStopResetsEveryoneAndStopsTheTimers() {
        lobby("Alice", "Bob");
        // 120 ticks puts the round 20 ticks into grace, after the inventories were backed up and
        // cleared.
        run("give Bob DIAMOND", "cmd Alice oa start", "wait 120");
        assertTrue(run("cmd Alice oa stop").contains("[Bob] One Arrow » The game was stopped by an admin."));
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
        // The stop gives Bob's diamond back.
        assertNotNull(player("Bob").getInventory().getItem(0));
        // 400 more ticks would pass the end of grace if its timer were still running.
        assertFalse(run("wait 400").contains("hunt begins"));
        assertTrue(run("cmd Alice oa stop").contains("No game is running"));
    }

    @Test
    void aHolderWhoQuitsHandsTheBowOn() {
        round("Alice", "Bob", "Carol");
        String holder = holder();
        assertTrue(run("quit " + holder).contains(holder + " left the game"));
        assertNotNull(holder());
        // With three players, the bow goes to one of the two who remain.
        assertNotEquals(holder, holder());
    }

    @Test
    void aBackupOutlivesACrashAndIsGivenBackOnJoin() {
        lobby("Alice", "Bob");
        // The restart empties the backup map, so Bob's items must come from the file on his join.
        run("give Bob DIAMOND_SWORD", "cmd Alice oa start", "wait 120", "restart", "connect Bob");
        assertEquals(Material.DIAMOND_SWORD, player("Bob").getInventory().getItem(0).getType());
        // The file goes once it has been restored.
        assertFalse(dataFile("backups/" + player("Bob").getUniqueId() + ".yml").exists());
    }
}
