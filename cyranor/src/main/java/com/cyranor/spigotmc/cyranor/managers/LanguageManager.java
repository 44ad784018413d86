package com.cyranor.spigotmc.cyranor.managers;

import com.cyranor.spigotmc.cyranor.utility.interfaces.Config;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Messages of the language named by "language" in the config, from languages/<language>.yml.
 */
public class LanguageManager {

    private static final Map<JavaPlugin, LanguageManager> managers = new HashMap<>();

    private final ConfigManager configManager;
    private final Config config;
    private Config language;

    public LanguageManager(JavaPlugin plugin, Config config) {
        this.configManager = new ConfigManager(plugin);
        this.config = config;
        managers.put(plugin, this);
        reload();
    }

    /**
     * Gets a message of the language file
     * @param path  Path of the message
     * @return      The message, or the path when the file has none
     */
    public String getString(String path) {
        String text = language.getString(path);
        return text == null ? path : text;
    }

    /**
     * Loads the language that the config names, copied from the jar when missing.
     */
    public void reload() {
        language = configManager.getConfig("languages/" + config.getString("language") + ".yml");
        language.copyFromResource();
    }

    /**
     * @param plugin    Plugin
     * @return          The plugin's language manager, null before it has one
     */
    public static LanguageManager of(JavaPlugin plugin) {
        return managers.get(plugin);
    }
}
