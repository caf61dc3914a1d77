/*
 * Runs one last-player-standing round in which at most one alive player at a time carries a bow
 * with a single arrow. The first startGame call opens the lobby. A second call starts a
 * once-per-second countdown, then a grace period that copies the joined players into the alive
 * set, backs up and clears their inventories and scatters them around the arena, and then ACTIVE
 * play. Callers report shots through onArrowHit and onArrowMiss. A hit eliminates the victim and
 * gives the bow back to the shooter after a delay, and a miss passes it to another random alive
 * player. checkWinCondition ends the round at one or zero alive, and endGame or forceStop restore
 * every joined player and clear the shared sets and maps back to WAITING.
 */
package com.dordarex.game;

import com.dordarex.DordaRexPlugin;
import com.dordarex.config.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class GameManager {

    private final DordaRexPlugin plugin;
    private final ConfigManager config;

    /**
     * Lifecycle phase. Scheduled tasks compare it before acting, so moving it elsewhere, for
     * example through forceStop, makes pending countdown, grace, bow and end tasks do nothing.
     */
    private GameState state = GameState.WAITING;

    /**
     * Everyone who joined, in join order, including eliminated spectators. Messages, sounds,
     * action bars and the end-of-round reset all go to this set.
     */
    private final Set<UUID> players = new LinkedHashSet<>();
    /**
     * Players still in the round. It is filled from players when the grace period begins and
     * shrinks through eliminations and leaves.
     */
    private final Set<UUID> alivePlayers = new LinkedHashSet<>();

    /**
     * Current carrier of the bow. It is null after a miss until the delayed handover, or after the
     * holder is eliminated.
     */
    private UUID bowHolder = null;
    /**
     * Consecutive kills per player. A miss sets it back to zero, and it drives the bow lore and
     * the speed level.
     */
    private final Map<UUID, Integer> killStreaks = new HashMap<>();
    /**
     * Kills over the whole round, shown in the victory message. A miss does not reset it.
     */
    private final Map<UUID, Integer> totalKills = new HashMap<>();
    /** Set once checkWinCondition ends the round, so a later leave cannot decide it again. */
    private boolean roundDecided = false;

    public GameManager(DordaRexPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    /* ========================================================= */
    /*  PLAYER MANAGEMENT                                        */
    /* ========================================================= */

    public boolean joinGame(Player player) {
        // Joining works only while the lobby is open. WAITING and each running phase are refused
        // with different messages, and every refusal returns false.
        if (state == GameState.WAITING) {
            player.sendMessage(prefixed(config.getMessage("join-not-open")));
            return false;
        }
        if (state != GameState.LOBBY) {
            player.sendMessage(prefixed(config.getMessage("join-game-active")));
            return false;
        }
        if (players.contains(player.getUniqueId())) {
            player.sendMessage(prefixed(config.getMessage("join-already-in")));
            return false;
        }
        // A maximum of zero or less means no cap. For example, with a maximum of 8 and 8 already
        // joined, the ninth player is refused.
        int max = config.getMaxPlayers();
        if (max > 0 && players.size() >= max) {
            player.sendMessage(prefixed(config.getMessage("join-full")));
            return false;
        }

        // The player goes only into players. alivePlayers is filled from this set later, when the
        // grace period begins.
        players.add(player.getUniqueId());
        broadcastToPlayers(prefixed(config.getMessage("join-success",
                "{player}", player.getName(),
                "{count}", String.valueOf(players.size()))));

        if (config.isTeleportOnJoin() && config.isLobbySet()) {
            Location lobby = config.getLobbyLocation();
            if (lobby != null) player.teleport(lobby);
        }
        return true;
    }

    /**
     * Allowed in any phase. Outside ACTIVE play it only removes the player from the collections
     * and restores their inventory.
     */
    public boolean leaveGame(Player player) {
        UUID uuid = player.getUniqueId();
        if (!players.contains(uuid)) {
            player.sendMessage(prefixed(config.getMessage("leave-not-in")));
            return false;
        }

        // Read before eliminatePlayer runs, because that call clears bowHolder when the leaver
        // held it.
        boolean heldBow = uuid.equals(bowHolder);
        // A voluntary elimination skips the particle, sound and title effects but still switches
        // the player to spectator; resetPlayer below then sets survival.
        if (state == GameState.ACTIVE && alivePlayers.contains(uuid)) {
            eliminatePlayer(uuid, null, true);
        }

        // The leaver is removed from every collection before the broadcast, so the leave message
        // reaches only those who remain.
        players.remove(uuid);
        alivePlayers.remove(uuid);
        killStreaks.remove(uuid);
        totalKills.remove(uuid);

        resetPlayer(player);
        broadcastToPlayers(prefixed(config.getMessage("leave-success",
                "{player}", player.getName())));

        // The win check runs first. With two alive and the holder leaving, one remains and the
        // round ends instead of the bow being passed on.
        if (state == GameState.ACTIVE) {
            // A holder who leaves a round that goes on hands the bow to another alive player.
            if (!checkWinCondition() && heldBow) assignBowToRandomExcluding(uuid);
        }

        return true;
    }

    /* ========================================================= */
    /*  GAME FLOW                                                */
    /* ========================================================= */

    public String startGame() {
        // Returns a message for the caller to show instead of sending one. A running round is
        // refused first, then a missing arena.
        if (state == GameState.ACTIVE || state == GameState.COUNTDOWN || state == GameState.GRACE_PERIOD) {
            return config.getMessage("game-already-running");
        }
        if (!config.isArenaSet()) {
            return config.getMessage("no-arena");
        }

        // If still WAITING, open the lobby first
        if (state == GameState.WAITING) {
            state = GameState.LOBBY;
            broadcastToServer();
            return config.getMessage("lobby-opened");
        }

        // Now in LOBBY - actually start the countdown
        if (players.size() < config.getMinPlayers()) {
            return config.getMessage("not-enough-players",
                    "{min}", String.valueOf(config.getMinPlayers()),
                    "{count}", String.valueOf(players.size()));
        }

        // COUNTDOWN is set before scheduling so the task can stop itself once anything moves state
        // away.
        state = GameState.COUNTDOWN;
        final int countdownSecs = config.getCountdownSeconds();

        // Runs every 20 ticks, one second at normal speed, starting at once. With countdownSecs 5
        // the runs show 5, 4, 3, 2 and 1, and the sixth run shows GO and starts the grace period.
        new BukkitRunnable() {
            int countdown = countdownSecs;
            @Override
            public void run() {
                if (state != GameState.COUNTDOWN) { cancel(); return; }
                if (countdown <= 0) {
                    cancel();
                    sendActionBarToPlayers(config.getMessage("countdown-go", "&a&lGO!"));
                    beginGracePeriod();
                    return;
                }
                // The number is supplied under three placeholder keys, so the configured message
                // is filled whichever one it uses.
                sendActionBarToPlayers(config.getMessage("countdown-actionbar",
                        "%secconds%", String.valueOf(countdown),
                        "%seconds%", String.valueOf(countdown),
                        "{seconds}", String.valueOf(countdown)));
                playSoundToPlayers("countdown-tick");
                countdown--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        return config.getMessage("game-started");
    }

    /**
     * Goes to every online player, not just those who joined. Lines containing the click marker
     * become clickable and run the join command.
     */
    private void broadcastToServer() {
        List<String> lines = config.getMessageList("broadcast",
                "{count}", String.valueOf(players.size()),
                "{seconds}", String.valueOf(config.getCountdownSeconds()));

        for (Player online : Bukkit.getOnlinePlayers()) {
            for (String line : lines) {
                if (line.contains("[CLICK TO JOIN]")) {
                    TextComponent tc = new TextComponent(line);
                    tc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/dordarex join"));
                    tc.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new Text(ConfigManager.colorize("&#D6B4FCClick to join One Arrow"))));
                    online.spigot().sendMessage(tc);
                } else {
                    online.sendMessage(line);
                }
            }
            if (config.isSoundEnabled("game-announce")) {
                online.playSound(online.getLocation(),
                        config.getSound("game-announce"),
                        config.getSoundVolume("game-announce"),
                        config.getSoundPitch("game-announce"));
            }
        }
    }

    private void beginGracePeriod() {
        // The counters and roundDecided are reset here so that each round can be decided exactly
        // once.
        state = GameState.GRACE_PERIOD;

        alivePlayers.clear();
        alivePlayers.addAll(players);
        killStreaks.clear();
        totalKills.clear();
        roundDecided = false;

        Location arenaCenter = config.getArenaLocation();
        double scatter = config.getArenaScatterRadius();

        // An explicit iterator lets offline players be removed from alivePlayers during the loop.
        // They stay in players, so they still receive messages and the final reset.
        Iterator<UUID> it = alivePlayers.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                // Only online players get their counters seeded and their inventory backed up and
                // cleared.
                killStreaks.put(uuid, 0);
                totalKills.put(uuid, 0);
                preparePlayer(p);

                if (arenaCenter != null) {
                    // Each horizontal axis is offset by a uniform value in [-scatter, scatter).
                    // For example, scatter 10 and a random value of 0.25 gives (0.25 - 0.5) * 10 *
                    // 2 = -5 blocks.
                    Location scattered = arenaCenter.clone().add(
                            (Math.random() - 0.5) * scatter * 2,
                            0,
                            (Math.random() - 0.5) * scatter * 2
                    );
                    // Y is replaced with one above the highest block in that column, so the player
                    // lands on top of the terrain.
                    scattered.setY(arenaCenter.getWorld().getHighestBlockYAt(scattered) + 1);
                    p.teleport(scattered);
                }
            } else {
                it.remove();
            }
        }

        // Runs once a second: 15 runs show 15 down to 1, and the sixteenth starts play, about 15
        // seconds after GO.
        new BukkitRunnable() {
            int grace = 15;
            @Override
            public void run() {
                if (state != GameState.GRACE_PERIOD) { cancel(); return; }
                if (grace <= 0) {
                    cancel();
                    beginGame();
                    return;
                }
                sendActionBarToPlayers(config.getMessage("grace-period-actionbar",
                        "%secconds%", String.valueOf(grace),
                        "%seconds%", String.valueOf(grace),
                        "{seconds}", String.valueOf(grace)));
                // The tick sound is hard-wired rather than read from config, and it goes to every
                // joined player who is online.
                for (UUID uuid : players) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.isOnline())
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.5f);
                }
                grace--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void beginGame() {
        state = GameState.ACTIVE;
        // Everyone but one may have left during the grace period.
        if (checkWinCondition()) return;
        // Runs only after the win check, so no bow is handed out in a round that is already
        // decided.
        assignBowToRandom();
        List<String> beginLines = config.getMessageList("game-begin",
                "{count}", String.valueOf(alivePlayers.size()));
        for (String line : beginLines) broadcastToPlayers(line);
        playSoundToPlayers("game-start");
    }

    /**
     * Works from any phase except WAITING, including LOBBY and COUNTDOWN, and reports nothing back
     * to the caller.
     */
    public void forceStop() {
        if (state == GameState.WAITING) return;
        broadcastToPlayers(prefixed(config.getMessage("game-force-stopped")));
        // Players are reset and teleported before the sets are cleared, because this loop reads
        // players.
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                resetPlayer(p);
                if (config.isTeleportOnEnd() && config.isLobbySet()) {
                    Location lobby = config.getLobbyLocation();
                    if (lobby != null) p.teleport(lobby);
                }
            }
        }
        bowHolder = null;
        alivePlayers.clear();
        killStreaks.clear();
        totalKills.clear();
        players.clear();
        state = GameState.WAITING;
    }

    /* ========================================================= */
    /*  BOW MANAGEMENT                                           */
    /* ========================================================= */

    private void assignBowToRandom() {
        // With no one alive there is no one to pick. Otherwise any online current holder loses the
        // bow first, and the new holder is chosen uniformly among the alive players.
        if (alivePlayers.isEmpty()) return;
        if (bowHolder != null) {
            Player prev = Bukkit.getPlayer(bowHolder);
            if (prev != null && prev.isOnline()) removeBowFromPlayer(prev);
        }
        // Copied into a list so that a random index can select from it.
        List<UUID> alive = new ArrayList<>(alivePlayers);
        giveBow(alive.get(new Random().nextInt(alive.size())));
    }

    public void assignBowToRandomExcluding(UUID exclude) {
        // The excluded player, the one who missed or left, is removed from a copy, so alivePlayers
        // stays unchanged.
        List<UUID> candidates = new ArrayList<>(alivePlayers);
        candidates.remove(exclude);
        // With no other player alive, the win check decides the round instead of handing out a
        // bow.
        if (candidates.isEmpty()) { checkWinCondition(); return; }
        giveBow(candidates.get(new Random().nextInt(candidates.size())));
    }

    private void giveBow(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        // For an offline target it returns before setting bowHolder, so the previous value stays.
        if (player == null || !player.isOnline()) return;
        bowHolder = uuid;
        killStreaks.putIfAbsent(uuid, 0);

        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        meta.setDisplayName(ConfigManager.colorize("&#D6B4FC&lOne Arrow"));
        // The lore shows the holder's current streak, so the bow is rebuilt each time it is handed
        // over.
        meta.setLore(Arrays.asList(
                ConfigManager.colorize("&7One shot. Make it count."),
                ConfigManager.colorize("&8Streak: &f" + killStreaks.getOrDefault(uuid, 0))
        ));
        meta.setUnbreakable(true);
        bow.setItemMeta(meta);

        // Clearing first leaves only the bow in slot 0 and one arrow in slot 1, with slot 0
        // selected.
        player.getInventory().clear();
        player.getInventory().setItem(0, bow);
        player.getInventory().setItem(1, new ItemStack(Material.ARROW, 1));
        player.getInventory().setHeldItemSlot(0);

        if (config.isBowHolderGlow()) player.setGlowing(true);
        if (config.isStreakSpeedEnabled()) applyStreakSpeed(player, killStreaks.getOrDefault(uuid, 0));

        broadcastToPlayers(prefixed(config.getMessage("bow-assigned", "{player}", player.getName())));
        // Title timings are in ticks: 5 to fade in, 30 to stay and 10 to fade out.
        player.sendTitle(config.getMessage("bow-title"), config.getMessage("bow-subtitle"), 5, 30, 10);
        playSoundToPlayers("bow-given");
    }

    private void removeBowFromPlayer(Player player) {
        // Clears the whole inventory, not just the bow, and also removes glowing and speed.
        player.getInventory().clear();
        player.setGlowing(false);
        player.removePotionEffect(PotionEffectType.SPEED);
    }

    /* ========================================================= */
    /*  HIT / MISS HANDLING                                      */
    /* ========================================================= */

    public void onArrowHit(UUID shooterUUID, UUID victimUUID) {
        // Ignored outside ACTIVE play, for any shooter other than the current holder, and for
        // victims who are already out.
        if (state != GameState.ACTIVE) return;
        if (!Objects.equals(bowHolder, shooterUUID)) return;
        if (!alivePlayers.contains(victimUUID)) return;

        Player shooter = Bukkit.getPlayer(shooterUUID);
        Player victim  = Bukkit.getPlayer(victimUUID);
        if (shooter == null || victim == null) return;

        // The elimination comes first, so the remaining count below already excludes the victim.
        eliminatePlayer(victimUUID, shooterUUID, false);

        // For example, a holder on a streak of 2 who hits moves to 3, and the streak message is
        // sent because the streak is above 1.
        int streak = killStreaks.getOrDefault(shooterUUID, 0) + 1;
        killStreaks.put(shooterUUID, streak);
        totalKills.merge(shooterUUID, 1, Integer::sum);

        broadcastToPlayers(prefixed(config.getMessage("kill-announce",
                "{victim}", victim.getName(), "{killer}", shooter.getName())));
        if (streak > 1)
            broadcastToPlayers(prefixed(config.getMessage("kill-streak",
                    "{player}", shooter.getName(), "{streak}", String.valueOf(streak))));
        broadcastToPlayers(prefixed(config.getMessage("kill-remaining",
                "{count}", String.valueOf(alivePlayers.size()))));
        playSoundToPlayers("kill");

        // If only the shooter is left, the round ends here and no bow is handed back.
        if (checkWinCondition()) return;

        // bowHolder still names the shooter during the delay. The task rebuilds the bow and arrow
        // only if play continues and the shooter is still alive.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (state != GameState.ACTIVE) return;
                if (alivePlayers.contains(shooterUUID)) giveBow(shooterUUID);
            }
        }.runTaskLater(plugin, config.getKillBowDelayTicks());
    }

    public void onArrowMiss(UUID shooterUUID) {
        if (state != GameState.ACTIVE) return;
        if (!Objects.equals(bowHolder, shooterUUID)) return;

        Player shooter = Bukkit.getPlayer(shooterUUID);
        // The streak is set to zero even when the shooter is offline.
        killStreaks.put(shooterUUID, 0);

        if (shooter != null && shooter.isOnline()) {
            removeBowFromPlayer(shooter);
            shooter.sendTitle(config.getMessage("miss-title"), config.getMessage("miss-subtitle"), 5, 25, 10);
        }
        broadcastToPlayers(prefixed(config.getMessage("miss-announce",
                "{player}", shooter != null ? shooter.getName() : "???")));
        playSoundToPlayers("miss");
        // Cleared after the messages. A second miss report during the delay then fails the holder
        // check above.
        bowHolder = null;

        // After the configured delay the bow goes to a random other alive player, or the win check
        // runs if no one else is left.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (state != GameState.ACTIVE) return;
                assignBowToRandomExcluding(shooterUUID);
            }
        }.runTaskLater(plugin, config.getMissBowDelayTicks());
    }

    /* ========================================================= */
    /*  ELIMINATION & WIN CHECK                                  */
    /* ========================================================= */

    private void eliminatePlayer(UUID uuid, UUID killerUUID, boolean voluntary) {
        // The player is removed from alivePlayers before the lookup, so an offline player still
        // counts as out.
        alivePlayers.remove(uuid);
        Player player = Bukkit.getPlayer(uuid);
        if (player == null) return;

        // bowHolder is cleared only when the eliminated player held it.
        if (Objects.equals(bowHolder, uuid)) bowHolder = null;

        removeBowFromPlayer(player);
        player.getInventory().clear();
        // Armour and the extra slots are emptied with fresh arrays of 4 and 1 entries.
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setExtraContents(new ItemStack[1]);
        player.setGameMode(GameMode.SPECTATOR);

        // Players who leave skip the particles, sound and title.
        if (!voluntary) {
            player.getWorld().spawnParticle(Particle.POOF,
                    player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.05);
            if (config.isSoundEnabled("player-eliminated")) {
                player.getWorld().playSound(player.getLocation(),
                        config.getSound("player-eliminated"),
                        config.getSoundVolume("player-eliminated"),
                        config.getSoundPitch("player-eliminated"));
            }
            player.sendTitle(config.getMessage("eliminated-title"),
                    config.getMessage("eliminated-subtitle"), 10, 40, 20);
        }
    }

    /**
     * Returns true when the round is over. With more than one alive it returns false and changes
     * nothing.
     */
    private boolean checkWinCondition() {
        // Repeated calls return true without broadcasting again or scheduling another endGame.
        if (roundDecided) return true;
        if (alivePlayers.size() > 1) return false;
        roundDecided = true;

        // One alive is a win. Zero alive, for example when every player was offline as the grace
        // period began, gets the draw message.
        if (alivePlayers.size() == 1) {
            UUID winnerUUID = alivePlayers.iterator().next();
            Player winner = Bukkit.getPlayer(winnerUUID);
            String winnerName = winner != null ? winner.getName() : "Unknown";
            int kills = totalKills.getOrDefault(winnerUUID, 0);

            List<String> victoryLines = config.getMessageList("victory",
                    "{player}", winnerName, "{kills}", String.valueOf(kills));
            for (String line : victoryLines) broadcastToPlayers(line);

            if (winner != null) {
                winner.sendTitle(config.getMessage("victory-title"),
                        config.getMessage("victory-subtitle"), 10, 60, 20);
                // Five delayed bursts at 0, 15, 30, 45 and 60 ticks, each checking that the winner
                // is still online.
                for (int i = 0; i < 5; i++) {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (!winner.isOnline()) return;
                            if (config.isSoundEnabled("victory-firework"))
                                winner.getWorld().playSound(winner.getLocation(),
                                        config.getSound("victory-firework"),
                                        config.getSoundVolume("victory-firework"),
                                        config.getSoundPitch("victory-firework"));
                            winner.getWorld().spawnParticle(Particle.FIREWORK,
                                    winner.getLocation().add(0, 2, 0), 20, 1, 1, 1, 0.1);
                        }
                    }.runTaskLater(plugin, i * 15L);
                }
            }
            playSoundToPlayers("victory");
        } else {
            broadcastToPlayers(prefixed(config.getMessage("draw")));
        }

        // Players get 100 ticks, five seconds at normal speed, to see the result before they are
        // reset.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A stop in the meantime has already reset the game, and a new lobby may be open.
                if (state == GameState.ACTIVE) endGame();
            }
        }.runTaskLater(plugin, 100L);

        return true;
    }

    private void endGame() {
        // The same cleanup as forceStop, without the stop message. roundDecided stays set until
        // the next grace period clears it.
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                resetPlayer(p);
                if (config.isTeleportOnEnd() && config.isLobbySet()) {
                    Location lobby = config.getLobbyLocation();
                    if (lobby != null) p.teleport(lobby);
                }
            }
        }
        bowHolder = null;
        alivePlayers.clear();
        killStreaks.clear();
        totalKills.clear();
        players.clear();
        state = GameState.WAITING;
    }

    /* ========================================================= */
    /*  HELPERS                                                  */
    /* ========================================================= */
    
    private void preparePlayer(Player player) {
        // Backup EXACT inventory
        plugin.getInventoryBackupManager().saveInventory(player);

        // CLEAR LOGIC ONLY (NO GIVING ITEMS)
        player.setGameMode(GameMode.ADVENTURE);
        // Armour and the extra slots are emptied too, after the backup, so nothing from the
        // player's own inventory can be used during the round.
        player.getInventory().clear();
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setExtraContents(new ItemStack[1]);
        player.setItemOnCursor(null);

        // Reset player state
        player.setHealth(20);
        player.setFoodLevel(20);
        player.setSaturation(20);
        player.setGlowing(false);
        player.setFireTicks(0);
        player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));

        // Pushes the changed inventory to the client.
        player.updateInventory();
    }

    /**
     * Clears only bows whose display name contains the marker, plus every arrow stack, and leaves
     * other items where they are.
     */
    private void removeCustomItems(Player player) {
        ItemStack[] contents = player.getInventory().getContents();

        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null) continue;

            // Remove ONLY our custom bow
            if (item.getType() == Material.BOW) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.hasDisplayName()
                        && meta.getDisplayName().contains("One Arrow")) {
                    // Slots are cleared by index through setItem, so the loop keeps walking the
                    // array it read before it started.
                    player.getInventory().setItem(i, null);
                }
            }

            // Remove any arrows
            if (item.getType() == Material.ARROW) {
                player.getInventory().setItem(i, null);
            }
        }

        // Clear cursor item
        player.setItemOnCursor(null);
        player.updateInventory();
    }

    /**
     * Without a backup the player only gets survival mode and has fire and effects cleared. With a
     * backup, the inventory, health and food are reset first and the backup is then restored over
     * them.
     */
    private void resetPlayer(Player player) {
        // Always remove OUR custom items
        player.setGlowing(false);
        player.removePotionEffect(PotionEffectType.SPEED);
        removeCustomItems(player);

        // If no backup exists, nothing to restore - just stop here
        if (!plugin.getInventoryBackupManager().hasBackup(player.getUniqueId())) {
            player.setGameMode(GameMode.SURVIVAL);
            player.setFireTicks(0);
            player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));
            return;
        }

        // Backup exists -> restore old survival state
        player.setGameMode(GameMode.SURVIVAL);
        player.getInventory().clear();
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setExtraContents(new ItemStack[1]);
        player.setFireTicks(0);
        player.setHealth(20);
        player.setFoodLevel(20);
        player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));

        // The restore runs last, so the clears above cannot wipe the saved contents.
        plugin.getInventoryBackupManager().restoreInventory(player);
    }

    private void applyStreakSpeed(Player player, int streak) {
        // Any existing speed is removed first, so a streak of 0 leaves the player with none.
        player.removePotionEffect(PotionEffectType.SPEED);
        if (streak > 0) {
            // A streak of 1 gives amplifier 0 (Speed I), and a streak of 3 gives 2 unless the
            // configured maximum is lower. For example, a maximum of 1 caps it at 1.
            int amp = Math.min(streak - 1, config.getStreakSpeedMaxAmplifier());
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                    Integer.MAX_VALUE, amp, false, true, true));
        }
    }

    private void broadcastToPlayers(String message) {
        // Offline or unknown players in the set are skipped.
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) p.sendMessage(message);
        }
    }

    private void playSoundToPlayers(String key) {
        // Settings are read once and reused for each player, and a disabled key plays nothing.
        if (!config.isSoundEnabled(key)) return;
        Sound sound = config.getSound(key);
        float vol   = config.getSoundVolume(key);
        float pitch = config.getSoundPitch(key);
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) p.playSound(p.getLocation(), sound, vol, pitch);
        }
    }

    private String prefixed(String msg) {
        // Chat messages are sent as-is from config (include their own formatting)
        return msg;
    }

    public void sendActionBarToPlayers(String message) {
        // Action-bar text goes only to joined players who are online, wrapped as a single
        // component.
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline())
                p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));
        }
    }

    /* ========================================================= */
    /*  ACCESSORS                                                */
    /* ========================================================= */

    public boolean isGameActive()            { return state != GameState.WAITING; }
    public GameState getState()              { return state; }
    /**
     * Read-only views over the live sets, so later changes show through them.
     */
    public Set<UUID> getPlayers()            { return Collections.unmodifiableSet(players); }
    public Set<UUID> getAlivePlayers()       { return Collections.unmodifiableSet(alivePlayers); }
    public UUID getBowHolder()               { return bowHolder; }
    public boolean isPlayerInGame(UUID uuid) { return players.contains(uuid); }
    public boolean isPlayerAlive(UUID uuid)  { return alivePlayers.contains(uuid); }
    /**
     * Returns zero for players without an entry, for example after the round has been cleared.
     */
    public int getKillStreak(UUID uuid)      { return killStreaks.getOrDefault(uuid, 0); }
    public int getTotalKills(UUID uuid)      { return totalKills.getOrDefault(uuid, 0); }
}
