// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    Inventory inventory;
    DoubleChestInventory doubleChest;
    private Block pair;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }

    // A new container starts empty; a chest pairs with an unpaired chest beside it, the smaller x or z being the left side.
    public void setType(Material m) {
        if (m == type) return;
        if (pair != null) {
            pair.pair = null;
            pair.doubleChest = null;
        }
        pair = null;
        doubleChest = null;
        type = m;
        // Materials not listed in this switch get no inventory, even ones that hold items in the
        // game.
        int size = switch (m) {
            case CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX -> 27;
            case DISPENSER, DROPPER -> 9;
            case HOPPER -> 5;
            case FURNACE -> 3;
            default -> 0;
        };
        inventory = size > 0 ? new Inventory(null, size, m.name(), getLocation()) : null;
        // Only CHEST pairs here, while in the game two trapped chests side by side also form a
        // double chest.
        if (m != Material.CHEST) return;
        for (int[] d : new int[][] {{-1, 0}, {0, -1}, {1, 0}, {0, 1}}) {
            Block o = world.getBlockAt(x + d[0], y, z + d[1]);
            if (pair == null && o.type == m && o.pair == null) {
                pair = o;
                o.pair = this;
                doubleChest = o.doubleChest = d[0] + d[1] > 0 ? new DoubleChestInventory(inventory, o.inventory) : new DoubleChestInventory(o.inventory, inventory);
            }
        }
    }

    public BlockState getState() {
        return type == Material.CHEST || type == Material.TRAPPED_CHEST ? new Chest(this) : inventory != null ? new Container(this) : new BlockState(this);
    }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }
}
