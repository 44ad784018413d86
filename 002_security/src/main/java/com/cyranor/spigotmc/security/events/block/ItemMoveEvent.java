/*
 * Stops automatic item moves, such as those made by hoppers, from taking items out of a locked
 * container unless the receiving block is locked by the same owner. Moves into a locked container
 * from an unlocked source are not checked.
 */
package com.cyranor.spigotmc.security.events.block;

import com.cyranor.spigotmc.cyranor.datablocks.DataBlock;
import com.cyranor.spigotmc.security.Main;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;

public class ItemMoveEvent implements Listener {

    @EventHandler
    public void itemMoveEvent(InventoryMoveItemEvent event) {
        // Both locations are resolved in the destination's world.
        World world = event.getDestination().getLocation().getWorld();

        final DataBlock source = Main.getDataBlockManager().getDataBlock(world.getBlockAt(event.getSource().getLocation()));
        final DataBlock destination = Main.getDataBlockManager().getDataBlock(world.getBlockAt(event.getDestination().getLocation()));

        // If Source is Locked
        if (source.contains("locked")) {
            // If Destination is not locked
            if (!destination.contains("locked")) {
                event.setCancelled(true);
                return;
            }

            // If the destination's owner differs from the source's owner
            if (!source.getString("owner").equals(destination.getString("owner"))) {
                // E.g. a hopper locked by the chest's owner may drain it, while one locked by
                // another player is blocked.
                event.setCancelled(true);
            }
        }
    }
}
