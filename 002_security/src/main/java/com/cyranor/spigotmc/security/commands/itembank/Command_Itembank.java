/*
 * Item bank commands: open registers the player in Main's item bank queue with their saved items
 * loaded from the database and then shows the item bank GUI, while count only loads the saved
 * items and reports how many there are.
 */
package com.cyranor.spigotmc.security.commands.itembank;

import com.cyranor.spigotmc.cyranor.commands.builder.CommandHookExecutor;
import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.gui.itembank.Gui_ItemBank;
import com.cyranor.spigotmc.security.managers.SavesManager;
import com.cyranor.spigotmc.security.utility.Messages;
import com.cyranor.spigotmc.security.utility.interfaces.ItembankQueueUser;

import java.util.Objects;

import org.bukkit.entity.Player;

public class Command_Itembank {

    @CommandHookExecutor("itembank_open")
    public void open(Player player) {
        // A player who already has an item bank entry cannot open a second one.
        if (Main.getItembankQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        // The player's own UUID fills both UUID positions, and the items are read from the
        // database now, before the GUI is built.
        ItembankQueueUser itembankQueueUser = new ItembankQueueUser(player.getName(), player.getUniqueId(), player.getUniqueId(), SavesManager.loadFromDatabase(player));
        Main.getItembankQueue().put(player.getName(), itembankQueueUser);

        Gui_ItemBank itemBank = new Gui_ItemBank(player);
        itemBank.open(player);
    }

    @CommandHookExecutor("itembank_count")
    public void count(Player player) {
        // A null result from the load throws a NullPointerException here instead of being reported
        // as zero.
        int count = Objects.requireNonNull(SavesManager.loadFromDatabase(player)).size();

        // Only a count of exactly 1 selects the singular word; 0 and anything above 1 use the
        // plural.
        player.sendMessage(Messages.ITEMBANK_COUNT.get(player, count, count == 1 ? Messages.ITEMBANK_ON_JOIN_ITEM.get(player) : Messages.ITEMBANK_ON_JOIN_ITEMS_PLURAL.get(player)));
    }
}
