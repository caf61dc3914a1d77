/* Stand-in for the server API (see README). */
package org.bukkit.projectiles;

public interface ProjectileSource { }
