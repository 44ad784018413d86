/*
 * Enforces container locks and runs queued container commands whenever a player interacts with a
 * block. It first cancels access to a locked container for anyone who is not the owner, trusted or
 * holding the bypass permission. Then, for main-hand events only, it takes the player's pending
 * QueueUser from Main's lock queue and applies it to the clicked container: lock, unlock, trust,
 * untrust, info or archive. Lock state lives in the block's DataBlock under the keys locked, owner
 * and trusted, the last stored as a list's string form. World, build and Towny checks run before
 * any queued action, and each failed check drops the pending entry.
 */
package com.cyranor.spigotmc.security.events.block;

import com.cyranor.spigotmc.cyranor.datablocks.DataBlock;
import com.cyranor.spigotmc.cyranor.utility.TextUtility;
import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.utility.ContainerUtility;
import com.cyranor.spigotmc.security.utility.Messages;
import com.cyranor.spigotmc.security.utility.Permissions;
import com.cyranor.spigotmc.security.utility.Settings;
import com.cyranor.spigotmc.security.utility.interfaces.QueueUser;
import com.palmergames.bukkit.towny.TownyAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class Container_InteractEvent implements Listener {

    @EventHandler
    public void interactEvent(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Interactions with no block or with air have nothing to protect or act on.
        if (event.getClickedBlock() == null) return;

        if (event.getClickedBlock().getType() == Material.AIR) return;

        Block block = event.getClickedBlock();
        // Clicking something that is not a container ends most pending commands; ARCHIVE entries
        // and entries whose value is "one" stay queued.
        if (!(block.getState() instanceof Container)) {
            if (Main.getLockQueue().containsKey(player.getName())) {
                player.sendMessage(Messages.NOT_A_CONTAINER.get(player));

                QueueUser queueUser = Main.getLockQueue().get(player.getName());

                boolean one = queueUser.getValue() != null && queueUser.getValue().equals("one");

                if (queueUser.getQueueType() != QueueUser.QueueType.ARCHIVE && !one) Main.getLockQueue().remove(player.getName());

            }
            return;
        }

        // The double-chest lock step runs before the lock state is read, the same call the place
        // listener makes.
        ContainerUtility.placeLockDoubleChest(block);

        DataBlock dataBlock = Main.getDataBlockManager().getDataBlock(block);
        // A container counts as locked whenever the locked key is present, whatever its value.
        if (dataBlock.contains("locked")) {
            if (!dataBlock.getString("owner").equals(player.getUniqueId().toString())) {
                if (!player.hasPermission(Permissions.CONTAINER_BYPASS.get())) {
                    String trustedStringInput = dataBlock.getString("trusted");
                    // trusted is stored as a list's toString, e.g. "[u1, u2]": stripping the
                    // brackets gives "u1, u2" and splitting on ", " gives u1 and u2; the empty
                    // form "[]" yields a single empty string, which never matches a UUID.
                    trustedStringInput = trustedStringInput.substring(1, trustedStringInput.length() - 1);
                    String[] trustedUuidArray = trustedStringInput.split(", ");
                    List<String> trustedUuidList = Arrays.stream(trustedUuidArray).toList();
                    if (!trustedUuidList.contains(player.getUniqueId().toString())) {
                        // Cancelling stops the interaction itself, but the method carries on, so a
                        // queued command can still reach the switch below for this container.
                        event.setCancelled(true);

                        // The event fires once per hand; messages go out only for the main hand so
                        // the player is not told twice.
                        if (event.getHand() == EquipmentSlot.HAND) {
                            if (Main.getLockQueue().containsKey(player.getName())) {
                                // A non-ARCHIVE pending command is dropped with the lock message
                                // and so never reaches the switch; an ARCHIVE entry stays and is
                                // handled below.
                                if (Main.getLockQueue().get(player.getName()).getQueueType() != QueueUser.QueueType.ARCHIVE) {
                                    Main.getLockQueue().remove(player.getName());
                                    player.sendMessage(Messages.LOCKED_BY_OTHER.get(player));
                                }
                            } else player.sendMessage(Messages.LOCKED_BY_OTHER.get(player));
                        }
                    }
                }
            }
        }

        // Queued commands are consumed only by main-hand events, so the off-hand event cannot run
        // an action a second time.
        if (event.getHand() != EquipmentSlot.HAND) return;

        if (Main.getLockQueue().containsKey(player.getName()) && Main.getLockQueue().get(player.getName()).getBlockType() == QueueUser.QueueBlockType.CONTAINER) {
            List<String> blockedWorlds;
            // A null world list from Settings falls back to an empty list, which blocks no world.
            if (Settings.CONTAINER_BLOCK_WORLDS.getList() != null) blockedWorlds = Settings.CONTAINER_BLOCK_WORLDS.getList();
            else blockedWorlds = new ArrayList<>();
            if (blockedWorlds != null && blockedWorlds.size() > 0 && blockedWorlds.contains(block.getWorld().getName())) {
                player.sendMessage(Messages.ALLOWED_WORLD.get(player));
                Main.getLockQueue().remove(player.getName());
                return;
            }

            // The build setting is matched by its text, so one setting value can turn on the
            // CAN_BUILD check and a Towny check together; TOWNY_TOWNS takes precedence over
            // TOWNY_WILD when both appear.
            if (Main.getContainer_buildSetting().toString().contains("CAN_BUILD")) {
                if (!player.hasPermission(Permissions.BUILD_SETTING_BYPASS.get())) {
                    if (!Main.getProtectionLib().canBuild(block.getLocation(), player)) {
                        player.sendMessage(Messages.NO_BUILD.get(player));
                        Main.getLockQueue().remove(player.getName());
                        return;
                    }
                }
            }

            // TOWNY_TOWNS allows queued actions only inside towns and refuses wilderness blocks;
            // the TOWNY_WILD branch below is the reverse.
            if (Main.getContainer_buildSetting().toString().contains("TOWNY_TOWNS")) {
                if (!player.hasPermission(Permissions.BUILD_SETTING_BYPASS.get())) {
                    if (TownyAPI.getInstance().isWilderness(block)) {
                        player.sendMessage(Messages.NO_BUILD.get(player));
                        Main.getLockQueue().remove(player.getName());
                        return;
                    }
                }
            } else if (Main.getContainer_buildSetting().toString().contains("TOWNY_WILD")) {
                if (!player.hasPermission(Permissions.BUILD_SETTING_BYPASS.get())) {
                    if (!TownyAPI.getInstance().isWilderness(block)) {
                        player.sendMessage(Messages.NO_BUILD.get(player));
                        Main.getLockQueue().remove(player.getName());
                        return;
                    }
                }
            }


            QueueUser queueUser = Main.getLockQueue().get(player.getName());
            switch (queueUser.getQueueType()) {
                case LOCK -> {
                    if (dataBlock.contains("locked")) {
                        player.sendMessage(Messages.ALREADY_LOCKED.get(player));
                        break;
                    }

                    if (Main.isVault() && Settings.CONTAINER_LOCK_COST_ENABLED.getBoolean()) {
                        // The cost is compared with the balance before anything is written; e.g. a
                        // cost of 50 against a balance of 49.5 refuses the lock and charges
                        // nothing.
                        if (Settings.CONTAINER_LOCK_COST_COST.getInt() > Main.getEconomy().getBalance(player)) {
                            player.sendMessage(Messages.NO_MONEY.get(player));
                            break;
                        }

                        // Money is taken before the lock is stored, once per successful LOCK
                        // click.
                        Main.getEconomy().withdrawPlayer(player, Settings.CONTAINER_LOCK_COST_COST.getInt());
                        player.sendMessage(Messages.MONEY_TAKEN.get(player, Settings.CONTAINER_LOCK_COST_COST.getInt(), Main.getEconomy().currencyNamePlural()));
                    }


                    dataBlock.setBoolean("locked", true);
                    dataBlock.setString("owner", player.getUniqueId().toString());
                    // An empty list's string form, "[]", matches the format parsed by the access
                    // check above.
                    dataBlock.setString("trusted", new ArrayList<>().toString());

                    // The double-chest step runs again now that this block holds lock data, so it
                    // sees the new lock.
                    ContainerUtility.placeLockDoubleChest(block);

                    player.sendMessage(Messages.LOCKED_CONTAINER.get(player));
                }
                case UNLOCK -> {
                    if (!dataBlock.contains("locked")) {
                        player.sendMessage(Messages.NOT_LOCKED.get(player));
                        break;
                    }
                    if (!isOwnerOrBypass(player, dataBlock)) {
                        player.sendMessage(Messages.LOCKED_BY_OTHER.get(player));
                        break;
                    }
                    // Clearing removes every key, including locked, owner and trusted, so the
                    // container has no lock data left.
                    dataBlock.clear();

                    // Clearing touched only this block's DataBlock, so the double-chest case is
                    // passed to ContainerUtility.
                    ContainerUtility.unlockDoubleChest(block);

                    player.sendMessage(Messages.UNLOCKED_CONTAINER.get(player));
                }
                case TRUST -> {
                    if (!dataBlock.contains("locked")) {
                        player.sendMessage(Messages.NOT_LOCKED.get(player));
                        break;
                    }

                    if (!isOwnerOrBypass(player, dataBlock)) {
                        player.sendMessage(Messages.LOCKED_BY_OTHER.get(player));
                        break;
                    }

                    if (!Settings.CONTAINER_TRUST_ALLOW.getBoolean()) {
                        player.sendMessage(Messages.NO_TRUST.get(player));
                        break;
                    }

                    int trustedAmount = ContainerUtility.getTrustedAmount(dataBlock);
                    // A limit of -1 means unlimited; otherwise, e.g., a limit of 3 refuses once 3
                    // players are trusted.
                    if (Settings.CONTAINER_TRUST_LIMIT.getInt() != -1 && trustedAmount >= Settings.CONTAINER_TRUST_LIMIT.getInt()) {
                        player.sendMessage(Messages.MAX_TRUSTED.get(player));
                        break;
                    }

                    boolean trusted = false;
                    // The value is the target UUID string set by the trust command; a false result
                    // is reported as the target being already trusted.
                    if (ContainerUtility.isDoubleChest(block)) trusted = ContainerUtility.trustToDoubleChest(block, queueUser.getValue());
                    else trusted = ContainerUtility.trustToContainer(dataBlock, queueUser.getValue());

                    if (!trusted) {
                        player.sendMessage(Messages.ALREADY_TRUSTED.get(player, Bukkit.getOfflinePlayer(UUID.fromString(queueUser.getValue())).getName()));
                        break;
                    }
                    player.sendMessage(Messages.TRUSTED_USER.get(player, Bukkit.getOfflinePlayer(UUID.fromString(queueUser.getValue())).getName()));
                }
                case UNTRUST -> {
                    if (!dataBlock.contains("locked")) {
                        player.sendMessage(Messages.NOT_LOCKED.get(player));
                        break;
                    }

                    if (!isOwnerOrBypass(player, dataBlock)) {
                        player.sendMessage(Messages.LOCKED_BY_OTHER.get(player));
                        break;
                    }

                    boolean untrusted = false;
                    // Double chests go through their own helper; a false result is reported as the
                    // target not being trusted.
                    if (ContainerUtility.isDoubleChest(block)) untrusted = ContainerUtility.untrustFromDoubleChest(block, queueUser.getValue());
                    else untrusted = ContainerUtility.untrustFromContainer(dataBlock, queueUser.getValue());

                    if (!untrusted) {
                        player.sendMessage(Messages.NOT_TRUSTED.get(player, Bukkit.getOfflinePlayer(UUID.fromString(queueUser.getValue())).getName()));
                        break;
                    }

                    player.sendMessage(Messages.UNTRUSTED_USER.get(player, Bukkit.getOfflinePlayer(UUID.fromString(queueUser.getValue())).getName()));
                }
                case INFO -> {
                    if (!dataBlock.contains("locked")) {
                        player.sendMessage(Messages.INFO_NOT_LOCKED.get(player));
                        break;
                    }

                    OfflinePlayer owner = Bukkit.getOfflinePlayer(UUID.fromString(dataBlock.getString("owner")));
                    // Ownership here is decided by comparing names, not UUIDs.
                    boolean you = Objects.equals(owner.getName(), player.getName());
                    String[] trustedNames = ContainerUtility.getTrustedNames(dataBlock);

                    // Trusted names are shown only to the owner or to holders of
                    // VIEW_TRUSTED_OTHER, while others see just the owner; with no trusted
                    // players, everyone sees the short form.
                    if (ContainerUtility.getTrustedAmount(dataBlock) > 0) {
                        if (you || player.hasPermission(Permissions.VIEW_TRUSTED_OTHER.get()))
                            player.sendMessage(Messages.INFO_LOCKED_WITH_TRUSTED.get(player, you ? Messages.YOU.get(player) : owner.getName(), TextUtility.readableJoin(Messages.AND.get(player), trustedNames)));
                        else
                            player.sendMessage(Messages.INFO_LOCKED_BY.get(player, owner.getName()));
                    } else player.sendMessage(Messages.INFO_LOCKED_BY.get(player, you ? Messages.YOU.get(player) : owner.getName()));

                }
                case ARCHIVE -> {
                    // The container stays closed during an archive click, even for players allowed
                    // to open it.
                    event.setCancelled(true);
                    if (!dataBlock.contains("locked")) {
                        player.sendMessage(Messages.INFO_NOT_LOCKED.get(player));
                        break;
                    }

                    if (!player.hasPermission(Permissions.ARCHIVE.get())) {
                        player.sendMessage(Messages.NO_PERMISSION.get(player));
                        break;
                    }

                    OfflinePlayer owner = Bukkit.getOfflinePlayer(UUID.fromString(dataBlock.getString("owner")));
                    // Archiving one's own container also needs ARCHIVE_SELF.
                    if (Objects.equals(owner.getName(), player.getName()) && !player.hasPermission(Permissions.ARCHIVE_SELF.get())) {
                        player.sendMessage(Messages.NO_PERMISSION.get(player));
                        break;
                    }

                    // Replaces any earlier pending archive, so confirm acts on the most recently
                    // clicked container.
                    Main.getArchiveQueue().remove(player.getName());
                    Main.getArchiveQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueBlockType.CONTAINER, block));
                    ComponentBuilder acceptHover = new ComponentBuilder();
                    ComponentBuilder cancelHover = new ComponentBuilder();
                    acceptHover.append(Messages.ARCHIVE_ACCEPT_HOVER.get(player));
                    cancelHover.append(Messages.ARCHIVE_CANCEL_HOVER.get(player));
                    ComponentBuilder componentBuilder = new ComponentBuilder();
                    componentBuilder.append(Messages.ARCHIVE_ARE_YOU_SURE.get(player));
                    componentBuilder.append("\n");
                    componentBuilder.append(Messages.ARCHIVE_FRAME.get(player));
                    // Clicking these parts runs the confirm or cancel subcommand for the player,
                    // and those read the archive-queue entry stored above.
                    componentBuilder.append(Messages.ARCHIVE_ACCEPT.get(player)).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, acceptHover.create())).event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/container archive confirm"));
                    componentBuilder.append(Messages.ARCHIVE_MIDDLE.get(player));
                    componentBuilder.append(Messages.ARCHIVE_CANCEL.get(player)).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, cancelHover.create())).event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/container archive cancel"));
                    componentBuilder.append(Messages.ARCHIVE_FRAME.get(player));

                    player.spigot().sendMessage(componentBuilder.create());
                }
            }

            // After the switch, every non-ARCHIVE entry is used up; an ARCHIVE entry is removed
            // only when its value is "one", while the toggle's "-" keeps it for the next click.
            boolean one = queueUser.getValue() != null && queueUser.getValue().equals("one");

            if (queueUser.getQueueType() != QueueUser.QueueType.ARCHIVE) Main.getLockQueue().remove(player.getName());
            else if (one) Main.getLockQueue().remove(player.getName());
        }
    }

    /**
     * True when the player's UUID matches the stored owner or the player has the container bypass
     * permission; unlock, trust and untrust all require it.
     */
    private boolean isOwnerOrBypass(Player player, DataBlock dataBlock) {
        return player.getUniqueId().toString().equals(dataBlock.getString("owner")) || player.hasPermission(Permissions.CONTAINER_BYPASS.get());
    }
}
