// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {
    Container(Block block) { super(block); }

    public Inventory getInventory() { return block.inventory; }
}
