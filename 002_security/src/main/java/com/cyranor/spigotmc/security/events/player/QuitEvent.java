/*
 * Drops a quitting player's name from the lock and archive queues held on Main. Removing a name
 * that is not present changes nothing.
 */
package com.cyranor.spigotmc.security.events.player;

import com.cyranor.spigotmc.security.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitEvent implements Listener {

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        /* Remove player from the lock and archive queues */
        Main.getLockQueue().remove(event.getPlayer().getName());
        Main.getArchiveQueue().remove(event.getPlayer().getName());
    }
}
