/*
 * Carries the player who closed an InventoryGui and is fired by that class's listener after every
 * close. Bukkit requires the static getHandlerList to return the same list as getHandlers so it
 * can register listeners for this event.
 */
package com.cyranor.spigotmc.cyranor.utility.inventorygui;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player closes an InventoryGui.
 */
public class GuiCloseEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;

    public GuiCloseEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
