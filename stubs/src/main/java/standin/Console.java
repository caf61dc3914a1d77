/* Stand-in for the game server's console (see README): does the host's part, one action a line. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupArrowEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Console {

    private final StandInServer server;
    private final Consumer<String> out;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message)   { say("[console] " + message); }
        public boolean hasPermission(String perm) { return true; }
        public String getName()                   { return "console"; }
    };

    public Console(StandInServer server, Consumer<String> out) {
        this.server = server;
        this.out = out;
    }

    /** Reads console lines from standard input; the data folder is server/ under the working directory. */
    public static void main(String[] args) throws IOException {
        Console console = new Console(new StandInServer(new File("server"), System.out::println), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                console.run(line);
            } catch (RuntimeException e) {
                System.out.println("[server] error: " + e);
            }
            System.out.flush();
        }
    }

    public void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.accept("> " + line);
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "connect" -> server.connect(w[1]);
            case "quit"    -> server.quit(online(w[1]));
            case "op"      -> server.player(w[1]).setOp(true);
            case "cmd"     -> server.dispatch(w[1].equals("console") ? console : online(w[1]), w[2],
                                              Arrays.copyOfRange(w, 3, w.length));
            case "tp"      -> online(w[1]).teleport(new Location(server.getWorld("world"),
                                              Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "give"    -> give(online(w[1]), new ItemStack(Material.valueOf(w[2].toUpperCase()),
                                              w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "wait"    -> { for (long i = Long.parseLong(w[1]); i > 0; i--) server.tick(); }
            case "shoot"   -> shoot(online(w[1]), w.length > 2 ? target(w[2]) : null);
            case "attack"  -> server.callEvent(new EntityDamageByEntityEvent(online(w[1]), target(w[2]), DamageCause.ENTITY_ATTACK));
            case "damage"  -> server.callEvent(new EntityDamageEvent(online(w[1]), DamageCause.valueOf(w[2].toUpperCase())));
            case "hunger"  -> hunger(online(w[1]));
            case "drop"    -> drop(online(w[1]));
            case "swap"    -> swap(online(w[1]));
            case "pickup"  -> pickup(online(w[1]));
            case "click"   -> click(online(w[1]), Integer.parseInt(w[2]));
            case "show"    -> show(online(w[1]));
            case "restart" -> server.start();
            default        -> say("[server] unknown action: " + w[0]);
        }
    }

    /* ========================================================= */
    /*  ACTIONS                                                  */
    /* ========================================================= */

    private void shoot(Player shooter, Entity target) {
        PlayerInventory inv = shooter.getInventory();
        ItemStack held = inv.getItemInMainHand();
        int arrowSlot = first(inv, Material.ARROW);
        if (held == null || held.getType() != Material.BOW || arrowSlot < 0) {
            say("[server] " + shooter.getName() + " has no bow and arrow");
            return;
        }
        Arrow arrow = new Arrow(shooter);
        EntityShootBowEvent shot = new EntityShootBowEvent(shooter, arrow);
        server.callEvent(shot);
        if (shot.isCancelled()) return;
        take(inv, arrowSlot);
        if (target != null) server.callEvent(new EntityDamageByEntityEvent(arrow, target, DamageCause.PROJECTILE));
        server.callEvent(new ProjectileHitEvent(arrow, target));
    }

    private void hunger(Player p) {
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(p, p.getFoodLevel() - 1);
        server.callEvent(event);
        if (!event.isCancelled()) p.setFoodLevel(event.getFoodLevel());
    }

    private void drop(Player p) {
        PlayerDropItemEvent event = new PlayerDropItemEvent(p);
        server.callEvent(event);
        // The whole held stack is cleared, where a plain drop in the game throws only one item.
        if (!event.isCancelled()) p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
    }

    private void swap(Player p) {
        PlayerInventory inv = p.getInventory();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p);
        server.callEvent(event);
        if (event.isCancelled()) return;
        ItemStack main = inv.getItemInMainHand();
        inv.setItem(inv.getHeldItemSlot(), inv.getItem(40));
        inv.setItem(40, main);
    }

    private void pickup(Player p) {
        Arrow arrow = new Arrow(p);
        PlayerPickupArrowEvent event = new PlayerPickupArrowEvent(p, arrow);
        server.callEvent(event);
        if (!event.isCancelled()) give(p, new ItemStack(Material.ARROW));
        if (!arrow.isValid()) say("[server] the arrow is removed");
    }

    /** A click that goes through picks the slot's item up onto the cursor. */
    private void click(Player p, int slot) {
        Inventory top = p.getOpenInventory().getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(p, slot);
        server.callEvent(event);
        // A raw slot past the top inventory's size throws here, though in Bukkit it addresses the
        // player's own inventory.
        if (event.isCancelled() || top.getItem(slot) == null) return;
        // Any item already on the cursor is overwritten, not put into the slot as in the game.
        p.setItemOnCursor(top.getItem(slot));
        top.setItem(slot, null);
    }

    private void show(Player p) {
        Map<Integer, ItemStack> items = new LinkedHashMap<>();
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) if (contents[i] != null) items.put(i, contents[i]);
        say("[server] " + p.getName() + ": " + p.getGameMode() + " at " + p.getLocation()
                + ", health " + p.getHealth() + ", food " + p.getFoodLevel() + ", glowing " + p.isGlowing()
                + ", effects " + p.getActivePotionEffects() + ", items " + items
                + ", cursor " + p.getItemOnCursor() + ", open \"" + p.getOpenInventory().getTitle() + "\"");
    }

    /* ========================================================= */
    /*  HELPERS                                                  */
    /* ========================================================= */

    private Player online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** An online player by that name, else a mob standing at the spawn. */
    private Entity target(String name) {
        Player p = server.getPlayerExact(name);
        return p != null ? p : new Entity(UUID.randomUUID(), new Location(server.getWorld("world"), 0, 65, 0));
    }

    /** The first slot holding that material, or the first empty slot when type is null. */
    private static int first(Inventory inv, Material type) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (type == null ? item == null : item != null && item.getType() == type) return i;
        }
        return -1;
    }

    private static void take(Inventory inv, int slot) {
        ItemStack item = inv.getItem(slot);
        if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1);
        else inv.setItem(slot, null);
    }

    private void give(Player p, ItemStack item) {
        // Items never merge into an existing stack of the same type, unlike the game's give
        // command.
        int slot = first(p.getInventory(), null);
        if (slot < 0 || slot >= 36) say("[server] " + p.getName() + "'s inventory is full");
        else p.getInventory().setItem(slot, item);
    }

    private void say(String line) {
        out.accept(line.replaceAll("\u00a7.", ""));
    }
}
