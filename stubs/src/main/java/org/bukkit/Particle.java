/* Stand-in for the server API (see README). */
package org.bukkit;

public enum Particle { POOF, FIREWORK }
