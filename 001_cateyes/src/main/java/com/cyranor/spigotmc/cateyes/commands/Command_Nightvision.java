/*
 * Toggles the night-vision flag that SavesManager persists, for either the sender or a named
 * player, and applies or removes the live effect to match. The direction of the toggle comes from
 * the saved flag, not from whether the effect is currently active. The listeners in the events
 * package read the same flag to re-apply the effect, so the order of saving and removing matters
 * here.
 */
package com.cyranor.spigotmc.cateyes.commands;

import com.cyranor.spigotmc.cateyes.managers.SavesManager;
import com.cyranor.spigotmc.cateyes.utility.Messages;
import com.cyranor.spigotmc.cateyes.utility.PotionUtility;
import com.cyranor.spigotmc.cyranor.commands.builder.CommandHookExecutor;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class Command_Nightvision {
    /**
     * Receive or remove night vision from command sender
     * @param sender Command sender
     */
    @CommandHookExecutor("nightvision_self")
    public void self(CommandSender sender) {
        // Only players can toggle; a console sender gets the CONSOLE message and nothing is saved.
        if (sender instanceof Player player) {
            if (SavesManager.loadFromDatabase(player)) {
                // The flag is saved as false before the effect is removed. Otherwise PotionEvent
                // would see true on the REMOVED action and re-add night vision two ticks later.
                SavesManager.saveToDatabase(player, false);
                player.removePotionEffect(PotionEffectType.NIGHT_VISION);
                player.sendMessage(Messages.NIGHTVISION_DEACTIVATED.get(player));
            } else {
                SavesManager.saveToDatabase(player, true);
                PotionUtility.addNightVision(player);
                player.sendMessage(Messages.NIGHTVISION_ACTIVATED.get(player));
            }

        } else {
            sender.sendMessage(Messages.CONSOLE.get(null));
        }
    }

    /**
     * Receive or remove night vision of offline player by their name
     * @param sender Command sender
     * @param targetName Target name
     */
    @CommandHookExecutor("nightvision_other")
    public void other(CommandSender sender, String targetName) {
        if (sender instanceof Player player) {
            // Search target
            Optional<OfflinePlayer> target = Arrays.stream(Bukkit.getOfflinePlayers()).filter(offlinePlayer -> Objects.equals(offlinePlayer.getName(), targetName)).findFirst();
            // If player could not find
            if (target.isEmpty()) {
                player.sendMessage(Messages.NOT_A_PLAYER.get(player, targetName));
                return;
            }

            // If targeted himself
            if (Objects.equals(target.get().getName(), player.getName())) {
                // A self-target goes through self() so the same save-then-remove order and sender
                // messages apply.
                self(sender);
                return;
            }

            // Check if target has night vision
            if (SavesManager.loadFromDatabase(target.get())) {
                // Saved first so the removal below is not undone by PotionEvent
                SavesManager.saveToDatabase(target.get(), false);
                // If they are online
                if (target.get().isOnline()) {
                    // isOnline is checked first, so getPlayer is expected to be non-null here. An
                    // offline target only has its flag changed, and JoinEvent applies the effect
                    // on their next join.
                    Objects.requireNonNull(target.get().getPlayer()).removePotionEffect(PotionEffectType.NIGHT_VISION);
                    Objects.requireNonNull(target.get().getPlayer()).sendMessage(Messages.NIGHTVISION_DEACTIVATED.get(target.get().getPlayer()));
                }
                player.sendMessage(Messages.NIGHTVISION_DEACTIVATED_OTHER.get(player, target.get().getName()));
            } else {
                // If they are online
                if (target.get().isOnline()) {
                    PotionUtility.addNightVision(Objects.requireNonNull(target.get().getPlayer()));
                    Objects.requireNonNull(target.get().getPlayer()).sendMessage(Messages.NIGHTVISION_ACTIVATED.get(target.get().getPlayer()));
                }
                player.sendMessage(Messages.NIGHTVISION_ACTIVATED_OTHER.get(player, target.get().getName()));
                // Saving after adding the effect is harmless here, because PotionEvent reacts only
                // to removals, not additions.
                SavesManager.saveToDatabase(target.get(), true);
            }
        } else {
            sender.sendMessage(Messages.CONSOLE.get(null));
        }
    }
}
