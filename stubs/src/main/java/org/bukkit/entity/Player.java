/* Stand-in for the server API (see README). */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/** Prints what reaches the player as "[NAME] ...", with colour codes removed. */
public class Player extends Entity implements CommandSender, ProjectileSource {
    private final String name;
    private final Consumer<String> out;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Spigot spigot = new Spigot();
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openInventory;
    private ItemStack cursor;
    private boolean online, op, glowing;
    private double health = 20;
    private int foodLevel = 20;

    public Player(String name, Location location, Consumer<String> out) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), location);
        this.name = name;
        this.out = out;
    }

    public String getName()                       { return name; }
    public boolean isOnline()                     { return online; }
    public void setOnline(boolean online)         { this.online = online; }
    public void setOp(boolean op)                 { this.op = op; }
    /**
     * Every permission follows the op flag alone, while Bukkit also weighs each permission's
     * default and any attachments.
     */
    public boolean hasPermission(String perm)     { return op; }
    public PlayerInventory getInventory()         { return inventory; }
    public GameMode getGameMode()                 { return gameMode; }
    public void setGameMode(GameMode mode)        { gameMode = mode; }
    public boolean isGlowing()                    { return glowing; }
    public void setGlowing(boolean glowing)       { this.glowing = glowing; }
    public double getHealth()                     { return health; }
    /**
     * Any value is kept, while Bukkit throws IllegalArgumentException for a value outside zero to
     * the maximum health.
     */
    public void setHealth(double health)          { this.health = health; }
    public int getFoodLevel()                     { return foodLevel; }
    public void setFoodLevel(int foodLevel)       { this.foodLevel = foodLevel; }
    /**
     * Saturation, fire ticks and inventory resends do nothing in this stub, though Bukkit applies
     * each.
     */
    public void setSaturation(float saturation)   { }
    public void setFireTicks(int ticks)           { }
    public ItemStack getItemOnCursor()            { return cursor; }
    public void setItemOnCursor(ItemStack item)   { cursor = item; }
    public void updateInventory()                 { }
    public void closeInventory()                  { openInventory = null; }
    public Spigot spigot()                        { return spigot; }

    public InventoryView openInventory(Inventory inv) { return openInventory = new InventoryView(inv); }

    /** With nothing open, the player's own inventory is the one in view. */
    public InventoryView getOpenInventory() {
        return openInventory != null ? openInventory : new InventoryView(inventory);
    }

    public Collection<PotionEffect> getActivePotionEffects()   { return new ArrayList<>(effects.values()); }
    public boolean addPotionEffect(PotionEffect effect)       { effects.put(effect.getType(), effect); return true; }
    public void removePotionEffect(PotionEffectType type)     { effects.remove(type); }

    public void sendMessage(String message) { print(message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title: " + title + " / " + subtitle);
    }

    /**
     * Location, volume and pitch are ignored, and only the sound's name is printed.
     */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        print("sound: " + sound);
    }

    private void print(String text) {
        out.accept("[" + name + "] " + text.replaceAll("\u00a7.", ""));
    }

    public class Spigot {
        public void sendMessage(BaseComponent component) {
            String click = component.getClickEvent() == null ? "" : "  (click runs " + component.getClickEvent().getValue() + ")";
            print(component.toPlainText() + click);
        }

        public void sendMessage(ChatMessageType type, BaseComponent component) {
            if (type == ChatMessageType.ACTION_BAR) print("action bar: " + component.toPlainText());
            else sendMessage(component);
        }
    }
}
