/*
 * Milk clears every potion effect, so for a player whose saved flag is true, night vision is
 * re-added two ticks after they start drinking a milk bucket.
 */
package com.cyranor.spigotmc.cateyes.events;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cateyes.managers.SavesManager;
import com.cyranor.spigotmc.cateyes.utility.PotionUtility;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;

public class ConsumeEvent implements Listener {
    @EventHandler
    public void consume(PlayerItemConsumeEvent event) {
        // PlayerItemConsumeEvent fires before the milk takes effect. The 2-tick delay (0.1 s at 20
        // ticks per second) lets the clear happen first so the re-add survives.
        if (event.getItem().getType() == Material.MILK_BUCKET && SavesManager.loadFromDatabase(event.getPlayer())) {
            Main.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () -> {
                PotionUtility.addNightVision(event.getPlayer());
            }, 2L);
        }
    }
}
