/* Stand-in for the server API (see README). */
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int amplifier;

    /**
     * Duration and the three flags are dropped.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier,
                        boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getAmplifier()         { return amplifier; }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1);
    }
}
