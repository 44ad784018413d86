/*
 * Re-applies saved night vision after a player respawns, since the effect does not survive death.
 */
package com.cyranor.spigotmc.cateyes.events;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cateyes.managers.SavesManager;
import com.cyranor.spigotmc.cateyes.utility.PotionUtility;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

public class RespawnEvent implements Listener {
    @EventHandler
    public void death(PlayerRespawnEvent event) {
        if (SavesManager.loadFromDatabase(event.getPlayer())) {
            // The respawn event fires before the player is placed back in the world, so the effect
            // is added five ticks (0.25 s) later.
            Main.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () -> {
                PotionUtility.addNightVision(event.getPlayer());
            }, 5L);
        }
    }
}
