/* Stand-in for the server API (see README). */
package org.bukkit.plugin;

public interface Plugin { }
