// Stand-in for the Bukkit API.
package org.bukkit.potion;

public enum PotionEffectType {
    NIGHT_VISION, SPEED, SLOWNESS, REGENERATION, INVISIBILITY, BLINDNESS;

    public String getName() { return name(); }
}
