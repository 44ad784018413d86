/*
 * Shows a player's pending itembank items in a 54-slot inventory GUI and lets them claim items by
 * clicking. The items come from that player's entry in Main's itembank queue, which is keyed by
 * name. Claimed slots are recorded as indices in the entry's removed list rather than deleted at
 * once. This keeps slot numbers matching list indices until GuiCloseEvent prunes and saves the
 * list on close.
 */
package com.cyranor.spigotmc.security.gui.itembank;

import com.cyranor.spigotmc.cyranor.utility.ItemUtility;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;
import com.cyranor.spigotmc.cyranor.utility.inventorygui.InventoryGui;
import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.utility.Messages;

import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Gui_ItemBank extends InventoryGui {

    private static final Logger log = Logger.getLogger(Gui_ItemBank.class.getName());

    private final Player player;

    public Gui_ItemBank(Player player) {
        super(54, Messages.ITEMBANK_GUI_TITLE.get(player, player.getName()), InventoryGui.GUIType.UNEDITABLE);
        this.player = player;
    }

    public void updateItems() {
        try {
            getInventory().clear();

            // Only the first 54 items fit in the grid. Any beyond that stay in the list and are
            // not shown.
            int size = Main.getItembankQueue().get(player.getName()).getItems().size();
            if (size > 54) {
                size = 54;
            }
            for (int i = 0; i < size; i++) {
                ItemStack rawDisplayItem = Main.getItembankQueue().get(player.getName()).getItems().get(i).clone();
                // The slot shows a clone with its display name, a blank line and the claim hint.
                // requireNonNull throws for a stack without meta, which ends the loop through the
                // catch below.
                ItemStack displayItem = ItemUtility.createItem(
                        rawDisplayItem.clone(), Objects.requireNonNull(rawDisplayItem.getItemMeta()).getDisplayName(),
                        Arrays.asList("", Messages.ITEMBANK_GUI_CLICK_TO_CLAIM.get(player)));

                int finalI = i;
                setItem(i, displayItem, (clickPlayer, inventoryClickEvent) -> {
                    if (getInventory().getItem(finalI) != null) {
                        if (clickPlayer.getInventory().firstEmpty() != -1) {
                            // The stored stack, not the display copy, goes to the clicker. Its
                            // index is then recorded for removal on close, and the slot is
                            // emptied.
                            clickPlayer.getInventory().addItem(Main.getItembankQueue().get(player.getName()).getItems().get(finalI));
                            Main.getItembankQueue().get(player.getName()).getRemoved().add(finalI);
                            getInventory().setItem(finalI, new ItemStack(Material.AIR));
                        } else {
                            // With no free slot the click is cancelled and nothing is recorded.
                            inventoryClickEvent.setCancelled(true);
                            clickPlayer.sendMessage(Messages.NO_INVENTORY_SPACE.get(player));
                        }
                    } else {
                        inventoryClickEvent.setCancelled(true);
                    }
                });
            }
        } catch (Exception exception) {
            MessageUtility.logException(exception, this.getClass(), log);
        }
    }

    @Override
    public void open(Player player) {
        // Refills from the queue on each open. The items always come from the constructor's
        // player, not from the one passed here.
        updateItems();
        super.open(player);
    }
}
