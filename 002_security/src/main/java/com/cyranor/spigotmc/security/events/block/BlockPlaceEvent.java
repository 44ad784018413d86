/*
 * After a block is placed, waits five server ticks, then runs the double-chest lock step on it and
 * sends the lock-extended message when ContainerUtility reports true.
 */
package com.cyranor.spigotmc.security.events.block;

import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.utility.ContainerUtility;
import com.cyranor.spigotmc.security.utility.Messages;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class BlockPlaceEvent implements Listener {

    @EventHandler
    public void blockPlaceEvent(org.bukkit.event.block.BlockPlaceEvent event) {
        // The check runs later on the main thread, so it sees the block as it is five ticks after
        // the event rather than during it.
        Main.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), () -> {
            if (ContainerUtility.placeLockDoubleChest(event.getBlock()))
                event.getPlayer().sendMessage(Messages.LOCK_EXTENDED.get(event.getPlayer()));

        }, 5L);

    }
}
