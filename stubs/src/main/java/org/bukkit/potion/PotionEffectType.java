/* Stand-in for the server API (see README). */
package org.bukkit.potion;

public enum PotionEffectType { SPEED }
