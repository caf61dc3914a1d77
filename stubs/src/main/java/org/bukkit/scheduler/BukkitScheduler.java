/* Stand-in for the server API (see README). */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** A period of -1 runs the task once. */
    void runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
