/*
 * When the join notice is turned on in settings, tells a joining player how many items are waiting
 * in their itembank.
 */
package com.cyranor.spigotmc.security.events.player;

import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.managers.SavesManager;
import com.cyranor.spigotmc.security.utility.Messages;
import com.cyranor.spigotmc.security.utility.Settings;

import java.util.List;
import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (Settings.ITEMBANK_ON_JOIN.getBoolean()) {
            // A failed load returns null, which counts as zero items, so no message is sent.
            int count = Objects.requireNonNullElse(SavesManager.loadFromDatabase(event.getPlayer()), List.of()).size();
            if (count > 0) {
                // Sent 10 ticks later on the main thread. The count fills the message along with
                // the singular word for exactly one item, or the plural word otherwise.
                Main.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () ->
                        event.getPlayer().sendMessage(Messages.ITEMBANK_ON_JOIN_MESSAGE.get(event.getPlayer(), count, count == 1 ? Messages.ITEMBANK_ON_JOIN_ITEM.get(event.getPlayer()) : Messages.ITEMBANK_ON_JOIN_ITEMS_PLURAL.get(event.getPlayer()))),
                        10);
            }
        }
    }
}
