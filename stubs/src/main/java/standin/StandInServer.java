/* Stand-in for the game server that loads the plug-in (see README); not the real thing. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in named by plugin.yml, keeps the players (online or not), calls events on the
 * registered handlers in priority order, runs the scheduler one tick at a time and dispatches
 * commands. Time passes only through tick().
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private record Handler(Listener listener, Method method, EventPriority priority) { }

    private static final class Task {
        final Runnable task;
        final long period;
        long next;

        Task(Runnable task, long next, long period) { this.task = task; this.next = next; this.period = period; }
    }

    private final File root;
    private final Consumer<String> out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** root is the server folder: the plug-in's data folder is root/plugins/NAME. */
    public StandInServer(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        start();
    }

    /* ========================================================= */
    /*  LOADING                                                  */
    /* ========================================================= */

    /** Starts (or, after a crash, restarts) the server: everyone offline, the plug-in loaded anew. */
    @SuppressWarnings("unchecked")
    public void start() {
        handlers.clear();
        tasks.clear();
        commands.clear();
        for (Player p : players.values()) { p.setOnline(false); p.closeInventory(); }

        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            String name = (String) description.get("name");
            var declared = (Map<String, Map<String, Object>>) description.get("commands");
            for (var entry : declared.entrySet()) {
                PluginCommand command = new PluginCommand(entry.getKey());
                commands.put(entry.getKey(), command);
                Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
                if (aliases instanceof List<?> list) for (Object alias : list) commands.put(alias.toString(), command);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                    .getDeclaredConstructor().newInstance();
            plugin.init(name, new File(root, "plugins/" + name));
            plugin.onEnable();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the plug-in", e);
        }
    }

    /* ========================================================= */
    /*  PLAYERS                                                  */
    /* ========================================================= */

    /** The player by that name, made when first seen; offline until connect. */
    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 65, 0), out));
    }

    public void connect(String name) {
        Player p = player(name);
        if (p.isOnline()) return;
        p.setOnline(true);
        callEvent(new PlayerJoinEvent(p));
    }

    /** The player is still online while the quit event runs, as on a real server. */
    public void quit(Player p) {
        callEvent(new PlayerQuitEvent(p));
        p.closeInventory();
        p.setOnline(false);
    }

    public Player getPlayerExact(String name) {
        // Names match exactly here, unlike Bukkit, where getPlayerExact ignores case.
        Player p = players.get(name);
        return p != null && p.isOnline() ? p : null;
    }

    @Override
    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /* ========================================================= */
    /*  COMMANDS                                                 */
    /* ========================================================= */

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public void dispatch(CommandSender sender, String label, String[] args) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + label);
            return;
        }
        // The boolean from onCommand is dropped in this stub, unlike Bukkit, which sends the
        // command's usage message when the executor returns false.
        command.getExecutor().onCommand(sender, command, label, args);
    }

    /* ========================================================= */
    /*  EVENTS                                                   */
    /* ========================================================= */

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1)
                handlers.add(new Handler(listener, method, handler.priority()));
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** A handler gets the event when its parameter type is the event's class or a superclass. */
    @Override
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            // Handlers marked ignoreCancelled still run here on an event that is already
            // cancelled, unlike Bukkit, which skips them.
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // A failing handler stops the whole call here and the exception reaches the
                // caller, unlike Bukkit, which logs the error and goes on to the remaining
                // handlers.
                throw new IllegalStateException(event.getEventName() + " handler failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Bukkit writes no such line; the stub reports each cancellable event's outcome to the
        // output consumer.
        if (event instanceof Cancellable c)
            out.accept("[server] " + event.getEventName() + (c.isCancelled() ? " cancelled" : " went through"));
    }

    /* ========================================================= */
    /*  SCHEDULER                                                */
    /* ========================================================= */

    @Override
    public BukkitScheduler getScheduler() { return this; }

    /** A delay of 0 runs on the next tick. */
    @Override
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    public void tick() {
        currentTick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (cancelled(t)) { tasks.remove(t); continue; }
            if (t.next > currentTick) continue;
            t.task.run();
            if (t.period > 0 && !cancelled(t)) t.next += t.period;
            else tasks.remove(t);
        }
    }

    private static boolean cancelled(Task t) {
        return t.task instanceof BukkitRunnable r && r.isCancelled();
    }
}
