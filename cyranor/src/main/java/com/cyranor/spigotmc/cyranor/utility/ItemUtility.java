package com.cyranor.spigotmc.cyranor.utility;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Utility for item stacks.
 */
public final class ItemUtility {

    /**
     * Gives an item a display name and lore.
     * @param item  Item to change
     * @param name  Display name
     * @param lore  Lore lines
     * @return      The changed item
     */
    public static ItemStack createItem(ItemStack item, String name, List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemUtility() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
