/*
 * Restores saved night vision for a joining player, applying the effect and the activation message
 * after a short delay.
 */
package com.cyranor.spigotmc.cateyes.events;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cateyes.managers.SavesManager;
import com.cyranor.spigotmc.cateyes.utility.Messages;
import com.cyranor.spigotmc.cateyes.utility.PotionUtility;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {
    @EventHandler
    public void join(PlayerJoinEvent event) {
        if (SavesManager.loadFromDatabase(event.getPlayer())) {
            // The flag is checked at join time, not inside the task. The 15-tick delay is about
            // 0.75 s at 20 ticks per second.
            Main.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () -> {
                PotionUtility.addNightVision(event.getPlayer());
                event.getPlayer().sendMessage(Messages.NIGHTVISION_ACTIVATED.get(event.getPlayer()));
            }, 15L);
        }
    }
}
