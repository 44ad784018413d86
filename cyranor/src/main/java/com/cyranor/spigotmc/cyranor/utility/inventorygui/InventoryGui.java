/*
 * Builds a chest-style menu that is its own inventory holder, and that is how the shared listener
 * tells menu clicks and closes apart from other inventories. setItem stores an item and a click
 * handler for a slot. The first open registers one listener for all menus, under the plugin that
 * loaded this class. A click is cancelled for UNEDITABLE menus and then runs the handler of its
 * raw slot, if one exists, and a close fires GuiCloseEvent.
 */
package com.cyranor.spigotmc.cyranor.utility.inventorygui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A chest-like inventory whose slots run handlers when clicked. Closing it fires GuiCloseEvent.
 */
public class InventoryGui implements InventoryHolder {

    /**
     * Static, so one listener serves every menu. Without this flag, each open would add another
     * listener and each click would run its handler several times.
     */
    private static boolean listening;

    private final Inventory inventory;
    private final GUIType type;
    private final Map<Integer, BiConsumer<Player, InventoryClickEvent>> handlers = new HashMap<>();

    public InventoryGui(int size, String title, GUIType type) {
        this.inventory = Bukkit.createInventory(this, size, title);
        this.type = type;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Puts an item in a slot
     * @param slot      Slot
     * @param item      Item
     * @param handler   Runs with the clicking player and the click event when the slot is clicked
     */
    public void setItem(int slot, ItemStack item, BiConsumer<Player, InventoryClickEvent> handler) {
        inventory.setItem(slot, item);
        // A later call for the same slot replaces the handler. A null handler leaves the slot
        // doing nothing when clicked.
        handlers.put(slot, handler);
    }

    /**
     * Shows the inventory to a player
     * @param player Player
     */
    public void open(Player player) {
        if (!listening) {
            Bukkit.getPluginManager().registerEvents(new GuiListener(), JavaPlugin.getProvidingPlugin(InventoryGui.class));
            listening = true;
        }
        player.openInventory(inventory);
    }

    public enum GUIType {
        UNEDITABLE
    }

    private static class GuiListener implements Listener {

        @EventHandler
        public void click(InventoryClickEvent event) {
            if (event.getInventory().getHolder() instanceof InventoryGui gui) {
                if (gui.type == GUIType.UNEDITABLE) {
                    // The click is cancelled before the handler runs, so the handler still gets
                    // the event and can change that.
                    event.setCancelled(true);
                }
                // Raw slots number the menu from 0 and then carry on into the player's own
                // inventory, so clicks there get numbers from the menu's size upward.
                BiConsumer<Player, InventoryClickEvent> handler = gui.handlers.get(event.getRawSlot());
                if (handler != null) {
                    handler.accept((Player) event.getWhoClicked(), event);
                }
            }
        }

        @EventHandler
        public void close(InventoryCloseEvent event) {
            if (event.getInventory().getHolder() instanceof InventoryGui) {
                // Listeners get only the player, not which menu was closed.
                Bukkit.getPluginManager().callEvent(new GuiCloseEvent((Player) event.getPlayer()));
            }
        }
    }
}
