/*
 * Holds one pending player action: the player's name and UUID, the action kind, the kind of block
 * targeted, and either an optional text value or a target block. Its getters only read back what a
 * constructor stored.
 */
package com.cyranor.spigotmc.security.utility.interfaces;

import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.block.Block;

public class QueueUser
{
    private final String name;
    private final UUID uuid;
    private QueueType queueType;
    private final QueueBlockType blockType;
    private String value;
    private Block blockValue;

    /**
     * Text-based form; value may be null, and the block field stays null.
     */
    public QueueUser(final String name, final UUID uuid, final QueueType queueType, final QueueBlockType blockType, final @Nullable String value)
    {
        this.name = name;
        this.uuid = uuid;
        this.queueType = queueType;
        this.blockType = blockType;
        this.value = value;
    }

    /**
     * Block-based form; queueType and value stay null, so getQueueType returns null for objects
     * built here.
     */
    public QueueUser(final String name, final UUID uuid, final QueueBlockType blockType, final Block blockValue)
    {
        this.name = name;
        this.uuid = uuid;
        this.blockType = blockType;
        this.blockValue = blockValue;
    }

    public String getName()
    {
        return this.name;
    }

    public UUID getUuid()
    {
        return this.uuid;
    }

    public QueueType getQueueType()
    {
        return this.queueType;
    }

    public QueueBlockType getBlockType()
    {
         return this.blockType;
    }

    public String getValue()
    {
        return this.value;
    }

    public Block getBlockValue()
    {
        return this.blockValue;
    }

    /**
     * Action kinds a queued entry can request; only the text-based constructor sets one.
     */
    public enum QueueType
    {
        LOCK,
        UNLOCK,
        TRUST,
        UNTRUST,
        INFO,
        ARCHIVE
    }

    public enum QueueBlockType
    {
        CONTAINER,
        OPENABLE
    }
}
