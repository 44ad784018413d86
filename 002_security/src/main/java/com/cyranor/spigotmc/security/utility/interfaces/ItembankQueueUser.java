/*
 * Holds what one player sees of an item bank: whose bank it is, the owner's items, and a growing
 * list of the indexes already claimed from those items.
 */
package com.cyranor.spigotmc.security.utility.interfaces;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A player viewing an item bank: the owner's items and the indexes claimed from them so far.
 */
public class ItembankQueueUser
{
    private final String name;
    private final UUID uuid;
    private final UUID owner;
    private final List<ItemStack> items;
    /**
     * Starts empty, and getRemoved hands out this same list, so callers record claims by changing
     * it in place.
     */
    private final List<Integer> removed = new ArrayList<>();

    public ItembankQueueUser(final String name, final UUID uuid, final UUID owner, final List<ItemStack> items)
    {
        this.name = name;
        this.uuid = uuid;
        this.owner = owner;
        // Keeps the caller's list itself rather than a copy, so changes made through getItems
        // reach the caller.
        this.items = items;
    }

    public UUID getOwner()
    {
        return this.owner;
    }

    public List<ItemStack> getItems()
    {
        return this.items;
    }

    public List<Integer> getRemoved()
    {
        return this.removed;
    }
}
