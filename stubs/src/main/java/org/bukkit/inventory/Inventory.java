// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final Location location;

    public Inventory(InventoryHolder holder, int size, String title, Location location) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.location = location;
    }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone(); }

    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int k = 0; k < add.length; k++) {
            int n = add[k].getAmount();
            for (int i = 0; i < getSize() && n > 0; i++) {
                ItemStack s = getItem(i);
                // Every material stacks to 64 here, where Bukkit caps each stack at the material's
                // own maximum, such as 16 or 1.
                if (s != null && s.isSimilar(add[k]) && s.getAmount() < 64) {
                    int m = Math.min(n, 64 - s.getAmount());
                    s.setAmount(s.getAmount() + m);
                    n -= m;
                }
            }
            for (int i = 0; i < getSize() && n > 0; i++) {
                if (getItem(i) == null) {
                    setItem(i, add[k]);
                    getItem(i).setAmount(Math.min(n, 64));
                    n -= getItem(i).getAmount();
                }
            }
            if (n > 0) {
                ItemStack rest = add[k].clone();
                rest.setAmount(n);
                left.put(k, rest);
            }
        }
        return left;
    }

    public int firstEmpty() {
        for (int i = 0; i < getSize(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    public ItemStack[] getContents() {
        ItemStack[] r = new ItemStack[getSize()];
        for (int i = 0; i < r.length; i++) r[i] = getItem(i);
        return r;
    }

    public void clear() {
        for (int i = 0; i < getSize(); i++) setItem(i, null);
    }

    public InventoryHolder getHolder() { return holder; }

    public Location getLocation() { return location; }

    public String getTitle() { return title; }

    @Override
    public String toString() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < getSize(); i++) {
            ItemStack s = getItem(i);
            if (s != null) r.add(i + "=" + s.getType() + " x" + s.getAmount() + (s.getItemMeta().hasDisplayName() ? " \"" + s.getItemMeta().getDisplayName() + "\"" : ""));
        }
        return r.isEmpty() ? "empty" : String.join(", ", r);
    }
}
