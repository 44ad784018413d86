/*
 * Handles the container subcommands by queueing the player for a later click instead of acting at
 * once. Lock, unlock, trust, untrust, info and archive each store a QueueUser keyed by player name
 * in Main's lock queue, and the block interact listener applies it to the next container the
 * player clicks. Trust and untrust look the target up among known offline players and carry their
 * UUID string as the entry's value. Archive confirm and cancel read Main's archive queue instead,
 * which the interact listener fills after an archive click, so they only work after that click.
 */
package com.cyranor.spigotmc.security.commands.container;

import com.cyranor.spigotmc.cyranor.commands.builder.CommandHookExecutor;
import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.utility.ContainerUtility;
import com.cyranor.spigotmc.security.utility.Messages;
import com.cyranor.spigotmc.security.utility.interfaces.QueueUser;

import java.util.Arrays;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Command_Container {

    @CommandHookExecutor("container_lock")
    public void lock(Player player) {
        // Only one pending action per player: a second command is refused rather than replacing
        // the queued one, because the queue is keyed by player name.
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        player.sendMessage(Messages.CLICK_TO_LOCK.get(player));
        // The value is null because locking needs no extra data; the entry waits until the
        // interact listener consumes it on a click.
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.LOCK, QueueUser.QueueBlockType.CONTAINER, null));
    }

    @CommandHookExecutor("container_unlock")
    public void unlock(Player player) {
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        player.sendMessage(Messages.CLICK_TO_UNLOCK.get(player));
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.UNLOCK, QueueUser.QueueBlockType.CONTAINER, null));
    }

    @CommandHookExecutor("container_trust")
    public void trust(Player player, String targetName) {
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        // Matches the exact, case-sensitive name against every offline player the server knows and
        // takes the first match; a name never seen on this server gives an empty result.
        Optional<OfflinePlayer> target = Arrays.stream(Bukkit.getOfflinePlayers()).filter(offlinePlayer -> targetName.equals(offlinePlayer.getName())).findFirst();
        if (!target.isPresent()) {
            player.sendMessage(Messages.IS_NOT_PLAYER.get(player, targetName));
            return;
        }

        // Names are compared, so a player cannot queue a trust for themselves.
        if (target.get().getName().equals(player.getName())) {
            player.sendMessage(Messages.NO_TRUST_SELF.get(player));
            return;
        }

        player.sendMessage(Messages.CLICK_TO_TRUST.get(player, target.get().getName()));
        // The target's UUID string is carried as the value so the interact listener can write it
        // into the container's trusted list.
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.TRUST, QueueUser.QueueBlockType.CONTAINER, target.get().getUniqueId().toString()));
    }

    @CommandHookExecutor("container_untrust")
    public void untrust(Player player, String targetName) {
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        Optional<OfflinePlayer> target = Arrays.stream(Bukkit.getOfflinePlayers()).filter(offlinePlayer -> targetName.equals(offlinePlayer.getName())).findFirst();
        if (target.isEmpty()) {
            player.sendMessage(Messages.IS_NOT_PLAYER.get(player, targetName));
            return;
        }

        if (target.get().getName().equals(player.getName())) {
            player.sendMessage(Messages.NO_TRUST_SELF.get(player));
            return;
        }

        player.sendMessage(Messages.CLICK_TO_UNTRUST.get(player, target.get().getName()));
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.UNTRUST, QueueUser.QueueBlockType.CONTAINER, target.get().getUniqueId().toString()));

    }

    @CommandHookExecutor("container_info")
    public void info(Player player) {
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        player.sendMessage(Messages.CLICK_TO_INFO.get(player));
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.INFO, QueueUser.QueueBlockType.CONTAINER, null));
    }

    @CommandHookExecutor("container_archive")
    public void archive(Player player) {
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.ALREADY_IN_QUEUE.get(player));
            return;
        }

        player.sendMessage(Messages.CLICK_TO_ARCHIVE.get(player));
        // The value "one" marks a single-use archive request: the interact listener drops the
        // lock-queue entry after the archive click, unlike the toggle below.
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.ARCHIVE, QueueUser.QueueBlockType.CONTAINER, "one"));
    }

    @CommandHookExecutor("container_archive_toggle")
    public void archiveToggle(Player player) {
        // Works as a toggle: if any entry of any type is already queued, it is removed and the
        // player is told they left the queue, instead of being refused.
        if (Main.getLockQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.NOT_IN_QUEUE_ANYMORE.get(player));
            Main.getLockQueue().remove(player.getName());
            return;
        }

        player.sendMessage(Messages.CLICK_TO_ARCHIVE.get(player));
        // The value "-" keeps the ARCHIVE entry queued after each click, so the player can archive
        // several containers in a row until toggling off.
        Main.getLockQueue().put(player.getName(), new QueueUser(player.getName(), player.getUniqueId(), QueueUser.QueueType.ARCHIVE, QueueUser.QueueBlockType.CONTAINER, "-"));
    }

    @CommandHookExecutor("container_archive_confirm")
    public void archiveConfirm(Player player) {
        // Reads the archive queue, which is filled only after an archive click on a locked
        // container, not the lock queue.
        if (!Main.getArchiveQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.NOT_IN_QUEUE.get(player));
            return;
        }


        // Archives the block stored with the pending entry and reports whether ContainerUtility
        // succeeded.
        if (ContainerUtility.archiveContainer(Main.getArchiveQueue().get(player.getName()).getBlockValue())) {
            player.sendMessage(Messages.ARCHIVED_CONTAINER.get(player));
        } else {
            player.sendMessage(Messages.NOT_ARCHIVED.get(player));
        }


        // The entry is removed whether or not archiving worked, so a failed attempt needs a fresh
        // archive click.
        Main.getArchiveQueue().remove(player.getName());
    }

    @CommandHookExecutor("container_archive_cancel")
    public void archiveCancel(Player player) {
        if (!Main.getArchiveQueue().containsKey(player.getName())) {
            player.sendMessage(Messages.NOT_IN_QUEUE.get(player));
            return;
        }

        // Cancelling only drops the pending entry; the container itself is not changed.
        player.sendMessage(Messages.NOT_ARCHIVED.get(player));
        Main.getArchiveQueue().remove(player.getName());
    }
}
