package com.cyranor.spigotmc.cateyes.utility;

import com.cyranor.spigotmc.cateyes.Main;

/**
 * Plugin settings from config.yml
 */
public enum Settings {

    DEBUG("debug");


    private final String path;

    Settings(String path) {
        this.path = path;
    }

    /**
     * Gets the setting from the config
     * @return  Setting value
     */
    public boolean getBoolean() {
        return Main.config.getBoolean(this.path);
    }
}
