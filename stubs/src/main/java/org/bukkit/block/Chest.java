// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends Container {
    Chest(Block block) { super(block); }

    @Override
    public Inventory getInventory() { return block.doubleChest != null ? block.doubleChest : block.inventory; }

    public Inventory getBlockInventory() { return block.inventory; }
}
