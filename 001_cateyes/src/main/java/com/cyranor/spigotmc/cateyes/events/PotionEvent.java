/*
 * Re-adds night vision to a player whose saved flag is true whenever one of their potion effects
 * is removed or cleared. This keeps the effect persistent, and it is why Command_Nightvision saves
 * false before removing the effect.
 */
package com.cyranor.spigotmc.cateyes.events;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cateyes.managers.SavesManager;
import com.cyranor.spigotmc.cateyes.utility.PotionUtility;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;

public class PotionEvent implements Listener {
    @EventHandler
    public void potionRemoveEvent(EntityPotionEffectEvent event) {
        // Any effect type counts, not just night vision. For example, when a different potion is
        // removed the flag is still checked and night vision is re-added.
        if (event.getEntity() instanceof Player player && (event.getAction() == EntityPotionEffectEvent.Action.REMOVED || event.getAction() == EntityPotionEffectEvent.Action.CLEARED)) {
            if (SavesManager.loadFromDatabase(Objects.requireNonNull(player.getPlayer()))) {
                // Re-adding inside the same event could be overridden by the pending removal, so
                // the task runs two ticks later. It fetches the player again at that point.
                Main.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () -> {
                    PotionUtility.addNightVision(Objects.requireNonNull(player.getPlayer()));
                }, 2L);
            }
        }
    }
}
