/*
 * Keeps one block's values in an in-memory YAML tree, tagged with its location key.
 * DataBlockManager creates these objects, fills the tree from the database and writes it back
 * through getData.
 */
package com.cyranor.spigotmc.cyranor.datablocks;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Key-value data attached to a block.
 */
public class DataBlock {

    /**
     * Key of the form world,x,y,z, such as world,10,64,-3, used for both the map entry and the
     * table row.
     */
    private final String location;
    private YamlConfiguration data = new YamlConfiguration();

    DataBlock(String location) {
        this.location = location;
    }

    public boolean contains(String key) {
        return data.contains(key);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public void setString(String key, String value) {
        data.set(key, value);
    }

    public boolean getBoolean(String key) {
        return data.getBoolean(key);
    }

    public void setBoolean(String key, boolean value) {
        data.set(key, value);
    }

    /**
     * Removes every key of the block
     */
    public void clear() {
        // Swaps in a new empty tree, so the next saveAll finds no keys and deletes this block's
        // row.
        data = new YamlConfiguration();
    }

    String getLocation() {
        return location;
    }

    YamlConfiguration getData() {
        return data;
    }
}
