// Stand-in for the Bukkit API.
package org.bukkit.inventory;

public class DoubleChestInventory extends Inventory {
    private final Inventory left, right;

    public DoubleChestInventory(Inventory left, Inventory right) {
        // getHolder gives null here; in Bukkit it gives the DoubleChest.
        super(null, 0, "Large chest", left.getLocation());
        this.left = left;
        this.right = right;
    }

    public Inventory getLeftSide() { return left; }

    public Inventory getRightSide() { return right; }

    @Override
    public int getSize() { return left.getSize() + right.getSize(); }

    @Override
    public ItemStack getItem(int slot) { return slot < left.getSize() ? left.getItem(slot) : right.getItem(slot - left.getSize()); }

    @Override
    public void setItem(int slot, ItemStack item) {
        if (slot < left.getSize()) left.setItem(slot, item);
        else right.setItem(slot - left.getSize(), item);
    }
}
