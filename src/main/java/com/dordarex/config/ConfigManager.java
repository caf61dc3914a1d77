/*
 * Every getter reads through config(), so each value comes from the plug-in's loaded configuration
 * at the moment it is asked for. Message getters colour the text first and fill placeholders
 * afterwards, settings come back as plain numbers and flags, and the arena and lobby positions are
 * stored as six keys under one path. Only the two location setters write, and each writes
 * config.yml to disk at once.
 */
package com.dordarex.config;

import com.dordarex.DordaRexPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads the plug-in's config.yml: settings, the arena and lobby locations, messages and sounds.
 * Keys missing from the data folder's file fall back to the defaults in the jar's config.yml.
 */
public class ConfigManager {

    /**
     * Matches "&#" followed by exactly six hex digits; group 1 holds the digits without the "#".
     */
    private static final Pattern HEX = Pattern.compile("&#([0-9A-Fa-f]{6})");

    private final DordaRexPlugin plugin;

    public ConfigManager(DordaRexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Fetched on each call rather than kept in a field, so a reloadConfig on the plug-in is seen
     * by every later read.
     */
    private FileConfiguration config() {
        return plugin.getConfig();
    }

    /* ========================================================= */
    /*  MESSAGES                                                 */
    /* ========================================================= */

    /**
     * Turns "&#RRGGBB" into a hex colour and "&x" into a legacy code.
     */
    public static String colorize(String text) {
        // Null becomes an empty string instead of an exception.
        if (text == null) return "";
        // Hex codes are replaced first, then the '&' codes; for example "&#D6B4FC&lHi &7&z" gives
        // "§x§D§6§B§4§F§C§lHi §7&z", where "&z" stays because z is no colour code.
        Matcher m = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, ChatColor.of("#" + m.group(1)).toString());
        // Copies the text after the last hex match.
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /**
     * Replacements come in pairs: placeholder, then value. A missing key shows the key itself.
     */
    public String getMessage(String key, String... replacements) {
        return replace(colorize(config().getString("messages." + key, key)), replacements);
    }

    /**
     * A call with exactly one extra string binds here rather than to the varargs overload, so that
     * string is the default, and it is coloured too: "&aGO" for a missing key gives "§aGO".
     */
    public String getMessage(String key, String def) {
        return colorize(config().getString("messages." + key, def));
    }

    public List<String> getMessageList(String key, String... replacements) {
        List<String> lines = new ArrayList<>();
        // A key that is missing or not a list gives no lines at all.
        for (String line : config().getStringList("messages." + key)) lines.add(replace(colorize(line), replacements));
        return lines;
    }

    // Values are put in after colouring, so a name cannot carry colour codes.
    private static String replace(String text, String[] replacements) {
        // Works through the array two at a time; a trailing value without a partner is ignored,
        // and ("{player}", "&cBob", "{count}", "2") makes two replacements that leave "&cBob"
        // uncoloured.
        for (int i = 0; i + 1 < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        return text;
    }

    /* ========================================================= */
    /*  SETTINGS                                                 */
    /* ========================================================= */

    public int getMinPlayers()                { return config().getInt("settings.min-players"); }
    public int getMaxPlayers()                { return config().getInt("settings.max-players"); }
    public int getCountdownSeconds()          { return config().getInt("settings.countdown-seconds"); }
    public double getArenaScatterRadius()     { return config().getDouble("settings.scatter-radius"); }
    public boolean isTeleportOnJoin()         { return config().getBoolean("settings.teleport-on-join"); }
    public boolean isTeleportOnEnd()          { return config().getBoolean("settings.teleport-on-end"); }
    public boolean isBowHolderGlow()          { return config().getBoolean("settings.bow-holder-glow"); }
    public boolean isStreakSpeedEnabled()     { return config().getBoolean("settings.streak-speed.enabled"); }
    public int getStreakSpeedMaxAmplifier()   { return config().getInt("settings.streak-speed.max-amplifier"); }
    /**
     * Read as an int and widened to long, as the scheduler takes tick counts as long.
     */
    public long getKillBowDelayTicks()        { return config().getInt("settings.kill-bow-delay-ticks"); }
    public long getMissBowDelayTicks()        { return config().getInt("settings.miss-bow-delay-ticks"); }

    /* ========================================================= */
    /*  ARENA & LOBBY                                            */
    /* ========================================================= */

    public boolean isArenaSet()               { return config().isSet("arena.world"); }
    public Location getArenaLocation()        { return readLocation("arena"); }
    public void setArenaLocation(Location l)  { writeLocation("arena", l); }
    /**
     * Only the world key is checked, so this can be true while getLobbyLocation returns null
     * because that world is not loaded.
     */
    public boolean isLobbySet()               { return config().isSet("lobby.world"); }
    public Location getLobbyLocation()        { return readLocation("lobby"); }
    public void setLobbyLocation(Location l)  { writeLocation("lobby", l); }

    /**
     * Null when the saved world is not loaded.
     */
    private Location readLocation(String path) {
        World world = Bukkit.getWorld(config().getString(path + ".world", ""));
        if (world == null) return null;
        // Yaw and pitch come back as doubles and are narrowed to float.
        return new Location(world,
                config().getDouble(path + ".x"), config().getDouble(path + ".y"), config().getDouble(path + ".z"),
                (float) config().getDouble(path + ".yaw"), (float) config().getDouble(path + ".pitch"));
    }

    private void writeLocation(String path, Location loc) {
        // The location must have a world, because its name is what readLocation looks the world up
        // by.
        config().set(path + ".world", loc.getWorld().getName());
        config().set(path + ".x", loc.getX());
        config().set(path + ".y", loc.getY());
        config().set(path + ".z", loc.getZ());
        // Widened to double to match readLocation, which reads these with getDouble.
        config().set(path + ".yaw", (double) loc.getYaw());
        config().set(path + ".pitch", (double) loc.getPitch());
        // Writes the whole configuration to the data folder's file, which is why a set arena
        // outlives a restart.
        plugin.saveConfig();
    }

    /* ========================================================= */
    /*  SOUNDS                                                   */
    /* ========================================================= */

    public boolean isSoundEnabled(String key) { return config().getBoolean("sounds." + key + ".enabled"); }
    /**
     * The configured text must be the exact Sound constant name, such as BLOCK_NOTE_BLOCK_HAT;
     * nothing here changes its case or checks it first.
     */
    public Sound getSound(String key)         { return Sound.valueOf(config().getString("sounds." + key + ".sound")); }
    public float getSoundVolume(String key)   { return (float) config().getDouble("sounds." + key + ".volume"); }
    public float getSoundPitch(String key)    { return (float) config().getDouble("sounds." + key + ".pitch"); }
}
