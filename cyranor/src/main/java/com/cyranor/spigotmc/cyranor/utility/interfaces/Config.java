package com.cyranor.spigotmc.cyranor.utility.interfaces;

import java.util.List;

/**
 * A YAML file in the plugin's data folder.
 */
public interface Config {

    /**
     * Copies the jar's resource of the same path into the data folder when the file is missing.
     */
    void copyFromResource();

    /**
     * Copies the file of the same name from a resource folder of the jar when the file is missing.
     * @param folder Resource folder
     */
    void copyFromResource(String folder);

    /**
     * Reads the file again.
     */
    void reload();

    String getString(String path);

    boolean getBoolean(String path);

    int getInt(String path);

    List<String> getList(String path);
}
