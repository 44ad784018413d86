/*
 * When the library's inventory GUI closes, applies and saves the closing player's pending itembank
 * claims, then drops their queue entry.
 */
package com.cyranor.spigotmc.security.gui.itembank.gui;

import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.managers.SavesManager;

import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class GuiCloseEvent implements Listener {

    @EventHandler
    public void closeEvent(com.cyranor.spigotmc.cyranor.utility.inventorygui.GuiCloseEvent event) {
        if (Main.getItembankQueue().containsKey(event.getPlayer().getName())) {
            List<Integer> removed = Main.getItembankQueue().get(event.getPlayer().getName()).getRemoved();
            // Removing from the highest index first keeps the lower indices valid. With removed
            // [1, 3] on [a, b, c, d], removing index 3 and then 1 leaves [a, c]; ascending order
            // would fail on index 3.
            removed.sort(Comparator.reverseOrder());

            removed.forEach(x -> Main.getItembankQueue().get(event.getPlayer().getName()).getItems().remove((int) x));

            SavesManager.saveToDatabase(Bukkit.getOfflinePlayer(Main.getItembankQueue().get(event.getPlayer().getName()).getOwner()), Main.getItembankQueue().get(event.getPlayer().getName()).getItems());
            Main.getItembankQueue().remove(event.getPlayer().getName());
        }
    }
}
