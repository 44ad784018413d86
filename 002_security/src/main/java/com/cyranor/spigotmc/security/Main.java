/*
 * Entry point of the Bukkit plugin: it sets up the container-security features when the plugin is
 * enabled and saves their state when it is disabled. onEnable records the plugin's metadata and
 * detects the optional Vault, ProtectionLib and Towny plugins. It then loads config.yml and the
 * language file, opens either a MySQL or a local saves.db database, and creates three in-memory
 * queues. Last, it resolves the container build setting and registers command hooks and event
 * listeners. All state lives in static fields behind static getters, so other classes read it
 * through Main once onEnable has run; reload refreshes only config, language, debug and the build
 * setting.
 */
package com.cyranor.spigotmc.security;

import com.cyranor.spigotmc.cyranor.Cyranor;
import com.cyranor.spigotmc.cyranor.commands.builder.CommandBuilder;
import com.cyranor.spigotmc.cyranor.database.DatabaseManager;
import com.cyranor.spigotmc.cyranor.datablocks.DataBlockManager;
import com.cyranor.spigotmc.cyranor.managers.ConfigManager;
import com.cyranor.spigotmc.cyranor.managers.LanguageManager;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;
import com.cyranor.spigotmc.cyranor.utility.TextUtility;
import com.cyranor.spigotmc.cyranor.utility.interfaces.Config;
import com.cyranor.spigotmc.security.commands.Command_Security;
import com.cyranor.spigotmc.security.commands.container.Command_Container;
import com.cyranor.spigotmc.security.commands.itembank.Command_Itembank;
import com.cyranor.spigotmc.security.events.block.BlockPlaceEvent;
import com.cyranor.spigotmc.security.events.block.Container_InteractEvent;
import com.cyranor.spigotmc.security.events.block.ItemMoveEvent;
import com.cyranor.spigotmc.security.events.player.JoinEvent;
import com.cyranor.spigotmc.security.events.player.QuitEvent;
import com.cyranor.spigotmc.security.gui.itembank.gui.GuiCloseEvent;
import com.cyranor.spigotmc.security.managers.SavesManager;
import com.cyranor.spigotmc.security.utility.Settings;
import com.cyranor.spigotmc.security.utility.interfaces.ItembankQueueUser;
import com.cyranor.spigotmc.security.utility.interfaces.QueueUser;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import de.Ste3et_C0st.ProtectionLib.main.ProtectionLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin
{
    private static final Logger log = Logger.getLogger(Main.class.getName());

    private static String pluginName;
    private static String pluginVersion;
    private static String pluginDescription;
    private static String pluginAuthors;

    private static Main instance;

    private static ConfigManager configManager;
    private static LanguageManager languageManager;
    public static Config config;

    /**
     * Three maps keyed by a String, created empty in onEnable; the itembank map's entries are
     * written back to the database in onDisable.
     */
    private static HashMap<String, QueueUser> lockQueue;
    private static HashMap<String, QueueUser> archiveQueue;
    private static HashMap<String, ItembankQueueUser> itembankQueue;

    private static DatabaseManager databaseManager;
    private static DataBlockManager dataBlockManager;

    private static Economy economy;

    /**
     * Each flag is set only when the matching plugin is found in onEnable; createBuildSetting
     * reads protlib and towny to downgrade settings that need a missing plugin.
     */
    private static boolean vault;
    private static boolean protlib;
    private static boolean towny;

    private static ProtectionLib protectionLib;

    /**
     * The container setting is resolved by createBuildSetting at enable and again on every reload.
     */
    private static Settings.BuildSetting container_buildSetting;
    private static Settings.BuildSetting openable_buildSetting;

    public void onEnable()
    {
        pluginName = this.getDescription().getName();
        pluginVersion = this.getDescription().getVersion();
        pluginDescription = this.getDescription().getDescription();
        // Authors are joined into one readable string here so the info command can print it
        // directly.
        pluginAuthors = TextUtility.readableJoin(this.getDescription().getAuthors().toArray(new String[0]));

        // Set before anything that calls Main.getInstance(), such as the DatabaseManager
        // construction below.
        instance = this;

        // If Vault or its economy provider is missing, vault stays false and economy may remain
        // null.
        if(setupEconomy())
        {
            clog("Successfully connected to Vault.");
            vault = true;
        }

        // ProtectionLib is optional; its instance is fetched only when the plugin is installed, so
        // getProtectionLib returns null otherwise.
        if(getServer().getPluginManager().getPlugin("ProtectionLib") != null)
        {
            protlib = true;
            protectionLib = ProtectionLib.getInstance();
            clog("Successfully connected to ProtectionLib.");
        }

        if(getServer().getPluginManager().getPlugin("Towny") != null)
        {
            towny = true;
        }

        clog("Loading config.yml...");

        configManager = new ConfigManager(this);
        configManager.getConfig("config.yml").copyFromResource();

        config = configManager.getConfig("config.yml");

        clog("Loading language file...");

        languageManager = new LanguageManager(this, config);

        // With MySQL enabled, the database name, host, credentials and port come from the
        // settings; otherwise a local file named saves.db is used.
        if(Settings.MYSQL.getBoolean())
        {
            databaseManager = new DatabaseManager(
                    Main.getInstance(),
                    Settings.DATABASE_DATABASE.getString(),
                    Settings.DATABASE_HOST.getString(),
                    Settings.DATABASE_USERNAME.getString(),
                    Settings.DATABASE_PASSWORD.getString(),
                    Settings.DATABASE_PORT.getInt()
            );
        }

        else
        {
            databaseManager = new DatabaseManager(Main.getInstance(), "saves.db");
        }

        SavesManager.init();

        dataBlockManager = new DataBlockManager(databaseManager);

        // The queues are created before commands and listeners are registered, so the static
        // getters return non-null maps once enabling finishes.
        lockQueue = new HashMap<>();
        archiveQueue = new HashMap<>();
        itembankQueue = new HashMap<>();

        // Must run after the protlib and towny flags are set above, because its fallback logic
        // reads them.
        container_buildSetting = createBuildSetting();

        // Command definitions come from commands/commands.yml, and all three hook objects are
        // added before build() is called.
        CommandBuilder commandBuilder = new CommandBuilder(this);
        commandBuilder.load("commands/commands.yml");

        commandBuilder.addCommandHook(new Command_Security());
        commandBuilder.addCommandHook(new Command_Container());
        commandBuilder.addCommandHook(new Command_Itembank());

        commandBuilder.build();

        getServer().getPluginManager().registerEvents(new BlockPlaceEvent(), this);
        getServer().getPluginManager().registerEvents(new Container_InteractEvent(), this);
        getServer().getPluginManager().registerEvents(new ItemMoveEvent(), this);
        getServer().getPluginManager().registerEvents(new QuitEvent(), this);
        getServer().getPluginManager().registerEvents(new JoinEvent(), this);
        getServer().getPluginManager().registerEvents(new GuiCloseEvent(), this);

        clog("Successfully enabled Security v" + pluginVersion + "!");

        Cyranor.setDebug(Settings.DEBUG.getBoolean());
    }

    public void onDisable()
    {
        clog("Saving data...");
        // Data blocks are saved first, then each queued itembank user's pending removals are
        // applied and the result written out.
        dataBlockManager.saveAll();
        itembankQueue.forEach((name, user) ->
        {
            List<Integer> removed = user.getRemoved();
            // Remove by index, highest first so earlier indices stay valid
            removed.sort(Comparator.reverseOrder());
            removed.forEach(x -> user.getItems().remove((int) x));

            // The trimmed item list is saved under the owner's offline player record.
            SavesManager.saveToDatabase(Bukkit.getOfflinePlayer(user.getOwner()), user.getItems());
        });
        clog("Data saved successfully!");
    }

    public static void reload()
    {
        // The database connection, queues, commands and listeners are left as they are; only
        // config, language, the debug flag and the container build setting are refreshed.
        config.reload();
        languageManager.reload();

        Cyranor.setDebug(Settings.DEBUG.getBoolean());

        container_buildSetting = getInstance().createBuildSetting();
    }

    private boolean setupEconomy()
    {
        // Returns true only when the Vault plugin is present, an Economy service is registered and
        // its provider is non-null.
        if(getServer().getPluginManager().getPlugin("Vault") == null)
        {
            return false;
        }

        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null)
        {
            return false;
        }

        economy = rsp.getProvider();
        return economy != null;
    }

    private Settings.BuildSetting createBuildSetting()
    {
        // valueOf throws IllegalArgumentException if the configured string does not exactly match
        // a constant name.
        Settings.BuildSetting buildSetting = Settings.BuildSetting.valueOf(Settings.CONTAINER_BUILD_SETTING.getString());
        String message = "";

        if (!buildSetting.equals(Settings.BuildSetting.EVERYWHERE))
        {
            // Without ProtectionLib the CAN_BUILD part is stripped: CAN_BUILD alone becomes an
            // empty string and falls back to EVERYWHERE, while a name such as TOWNY_CAN_BUILD
            // becomes TOWNY_, loses its trailing underscore and is looked up as TOWNY.
            if (buildSetting.toString().contains("CAN_BUILD") && !protlib)
            {
                String setting = buildSetting.toString();
                String settingUntouched = buildSetting.toString();

                setting = setting.replace("CAN_BUILD", "");
                if (setting.endsWith("_"))
                {
                    setting = setting.substring(0, setting.length() - 1);
                }

                if (Strings.isNullOrEmpty(setting))
                {
                    buildSetting = Settings.BuildSetting.EVERYWHERE;
                }
                else
                {
                    // The stripped name must itself be a constant, or valueOf throws.
                    buildSetting = Settings.BuildSetting.valueOf(setting);
                }

                message += ChatColor.RED + "Could not use '" + settingUntouched + "' because ProtectionLib is not present!";
            }

            // This check sees the result of the ProtectionLib step, so a setting already
            // downgraded there can still fall back to EVERYWHERE here when Towny is absent.
            if (buildSetting.toString().contains("TOWNY") && !towny)
            {
                String settingUntouched = buildSetting.toString();

                buildSetting = Settings.BuildSetting.EVERYWHERE;

                message += ChatColor.RED + "Could not use '" + settingUntouched + "' because TownyAdvanced is not present!";
            }
        }

        // Warnings are logged only when at least one fallback happened.
        if(!Strings.isNullOrEmpty(message))
        {
            getLogger().info(message);
        }

        clog("lock_setting set to '" + buildSetting.toString() + "'");

        return buildSetting;
    }

    /**
     * Saves the file from resources to plugin data folder.
     *
     * @param name Name of the file.
     * @param folder Folder of the file in resources.
     */
    private void createInfoFile(String name, String folder)
    {
        File file = Paths.get(this.getDataFolder().toString(), name).toFile();

        file.delete();
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if(file.length() <= 0)
        {
            try (InputStream in = this.getResource(folder + "/" + file.getName()); OutputStream out = new FileOutputStream(file))
            {
                ByteStreams.copy(in, out);
            }
            catch (Exception e)
            {
                MessageUtility.logException(e, this.getClass(), log);
            }
        }
    }

    private void clog(String text)
    {
        // Prefixes the ANSI escape for a light grey foreground to each console line.
        this.getLogger().info("\u001B[37m" + text);
    }

    //// BOILERPLATE ////

    public static String getPluginName()
    {
        return pluginName;
    }

    public static String getPluginVersion()
    {
        return pluginVersion;
    }

    public static String getPluginDescription()
    {
        return pluginDescription;
    }

    public static String getPluginAuthors()
    {
        return pluginAuthors;
    }

    public static Main getInstance()
    {
        return instance;
    }

    public static ConfigManager getConfigManager()
    {
        return configManager;
    }

    public static LanguageManager getLanguageManager()
    {
        return languageManager;
    }

    public static HashMap<String, QueueUser> getLockQueue()
    {
        return lockQueue;
    }

    public static HashMap<String, QueueUser> getArchiveQueue()
    {
        return archiveQueue;
    }

    public static HashMap<String, ItembankQueueUser> getItembankQueue()
    {
        return itembankQueue;
    }

    public static DatabaseManager getDatabaseManager()
    {
        return databaseManager;
    }

    public static DataBlockManager getDataBlockManager()
    {
        return dataBlockManager;
    }

    public static Economy getEconomy()
    {
        return economy;
    }

    public static boolean isVault()
    {
        return vault;
    }

    public static boolean isProtlib()
    {
        return protlib;
    }

    public static boolean isTowny()
    {
        return towny;
    }

    public static ProtectionLib getProtectionLib()
    {
        return protectionLib;
    }

    public static Settings.BuildSetting getContainer_buildSetting()
    {
        return container_buildSetting;
    }

    public static Settings.BuildSetting getOpenable_buildSetting()
    {
        return openable_buildSetting;
    }
}
