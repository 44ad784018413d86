package com.cyranor.spigotmc.cateyes.utility;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manager for potions effects.
 */
public final class PotionUtility {

    /**
     * Add Night Vision potion to player
     * @param player    {@link Player}
     */
    public static void addNightVision(Player player) {
        // 9999999 ticks is about 139 hours at 20 ticks per second. Amplifier 2 is level III.
        // Ambient and particles are off.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.NIGHT_VISION,
                9999999,
                2,
                false,
                false));
    }

    private PotionUtility() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
