/*
 * Bootstraps the plugin. On enable it caches descriptor values and itself in static fields, loads
 * config.yml and a language file, and opens the saves database. It then registers two command hook
 * classes against commands/commands.yml and four event listeners, and finally sets the library
 * debug flag. Other classes reach this shared state only through the static getters, so those
 * getters return null until onEnable has run. reload() lets commands re-read config and language
 * data without a restart, and the debug flag is re-read after each reload so it follows the fresh
 * config.
 */
package com.cyranor.spigotmc.cateyes;

import com.cyranor.spigotmc.cateyes.commands.Command_Cateyes;
import com.cyranor.spigotmc.cateyes.commands.Command_Nightvision;
import com.cyranor.spigotmc.cateyes.events.ConsumeEvent;
import com.cyranor.spigotmc.cateyes.events.JoinEvent;
import com.cyranor.spigotmc.cateyes.events.PotionEvent;
import com.cyranor.spigotmc.cateyes.events.RespawnEvent;
import com.cyranor.spigotmc.cateyes.managers.SavesManager;
import com.cyranor.spigotmc.cateyes.utility.Settings;
import com.cyranor.spigotmc.cyranor.Cyranor;
import com.cyranor.spigotmc.cyranor.commands.builder.CommandBuilder;
import com.cyranor.spigotmc.cyranor.database.DatabaseManager;
import com.cyranor.spigotmc.cyranor.managers.ConfigManager;
import com.cyranor.spigotmc.cyranor.managers.LanguageManager;
import com.cyranor.spigotmc.cyranor.utility.TextUtility;
import com.cyranor.spigotmc.cyranor.utility.interfaces.Config;

import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
    // Static fields.
    private static String pluginName;
    private static String pluginVersion;
    private static String pluginDescription;
    private static String pluginAuthors;
    private static Main instance;
    private static ConfigManager configManager;
    private static LanguageManager languageManager;
    private static DatabaseManager databaseManager;

    // Config
    public static Config config;

    /**
     * Executes on plugin enable
     */
    @Override
    public void onEnable() {
        pluginName = this.getDescription().getName();
        pluginVersion = this.getDescription().getVersion();
        pluginDescription = this.getDescription().getDescription();
        // The author list is copied into a String array because readableJoin takes an array.
        pluginAuthors = TextUtility.readableJoin(this.getDescription().getAuthors().toArray(new String[0]));
        // The instance must be set before the database manager is built, because that constructor
        // call receives getInstance() rather than this.
        instance = this;

        clog("Loading config.yml...");
        configManager = new ConfigManager(this);
        // The bundled config.yml is copied out before the config object is stored and handed to
        // LanguageManager, which needs it at construction.
        configManager.getConfig("config.yml").copyFromResource();
        config = configManager.getConfig("config.yml");

        clog("Loading language file...");
        languageManager = new LanguageManager(this, config);
        // The Swedish language file is copied into a languages subfolder, separate from
        // config.yml.
        configManager.getConfig("languages/swedish.yml").copyFromResource("languages");

        // Load database
        databaseManager = new DatabaseManager(getInstance(), "saves.db");
        // SavesManager is initialised only after databaseManager is assigned, so
        // getDatabaseManager() returns the new instance from here on.
        SavesManager.init();

        // Load commands
        CommandBuilder commandBuilder = new CommandBuilder(this);
        // The command definitions must be loaded before hooks are attached, and build() comes last
        // so it sees both hook objects.
        commandBuilder.load("commands/commands.yml");
        commandBuilder.addCommandHook(new Command_Nightvision());
        commandBuilder.addCommandHook(new Command_Cateyes());
        commandBuilder.build();

        // Load events
        getServer().getPluginManager().registerEvents(new JoinEvent(), this);
        getServer().getPluginManager().registerEvents(new RespawnEvent(), this);
        getServer().getPluginManager().registerEvents(new PotionEvent(), this);
        getServer().getPluginManager().registerEvents(new ConsumeEvent(), this);

        clog("Successfully enabled " + pluginName + " v" + pluginVersion + "!");

        // The debug flag is set last, once the config it reads from has been loaded.
        Cyranor.setDebug(Settings.DEBUG.getBoolean());
    }

    /**
     * Executes on plugin disable
     */
    @Override
    public void onDisable() {
        // These are the same steps as reload(): re-read config and language data, then reapply the
        // debug flag.
        config.reload();
        languageManager.reload();

        Cyranor.setDebug(Settings.DEBUG.getBoolean());
    }

    /**
     * Reloads configs and language file
     */
    public static void reload() {
        // This is static so command hooks can call it without holding the plugin instance;
        // Command_Cateyes calls it from its reload hook.
        config.reload();
        languageManager.reload();

        Cyranor.setDebug(Settings.DEBUG.getBoolean());
    }

    /**
     * Fancy console text
     * @param text Text to display
     */
    private void clog(String text){
        // The text is prefixed with an escape sequence and logged at info level through the plugin
        // logger.
        this.getLogger().info("\u001B[37m" + text);
    }

    // Method for getting plugin name.
    public static String getPluginName() { return pluginName; }

    // Method for getting plugin version.
    public static String getPluginVersion() { return pluginVersion; }

    // Method for getting plugin description.
    public static String getPluginDescription() { return pluginDescription; }

    // Method for getting plugin authors.
    public static String getPluginAuthors() { return pluginAuthors; }

    // Method for getting plugin instance.
    public static Main getInstance() { return instance; }

    // Method for getting plugin configManager.
    public static ConfigManager getConfigManager() { return configManager; }

    // Method for getting plugin languageManager.
    public static LanguageManager getLanguageManager() { return languageManager; }

    // Method for getting plugin databaseManager.
    public static DatabaseManager getDatabaseManager() { return databaseManager; }
}
