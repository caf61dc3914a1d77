/* Stand-in for the server API (see README). */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** The scheduler drops a task once it is cancelled. */
public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void cancel()         { cancelled = true; }

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        Bukkit.getScheduler().runTaskTimer(plugin, this, delay, -1);
    }
}
