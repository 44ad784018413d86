// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = StandInServer.loading;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = new Logger(description.getName(), null) {
        @Override
        public void log(LogRecord r) {
            StandInServer.out("[" + getName() + "] " + r.getMessage());
            if (r.getThrown() != null) r.getThrown().printStackTrace();
        }
    };

    protected JavaPlugin() {
        description.getCommands().forEach((n, c) -> commands.put(n, new PluginCommand(n, c == null ? null : (String) c.get("usage"))));
    }

    @SuppressWarnings("unchecked")
    public static <T extends JavaPlugin> T getProvidingPlugin(Class<?> c) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (p.getClass().getClassLoader() == c.getClassLoader()) return (T) p;
        throw new IllegalArgumentException(c + " is not from a plugin");
    }

    @Override
    public String getName() { return description.getName(); }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    /**
     * Creates the folder on each call; Bukkit's only returns it.
     */
    public File getDataFolder() {
        File f = new File(StandInServer.get().folder, "plugins/" + getName());
        f.mkdirs();
        return f;
    }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public Logger getLogger() { return logger; }

    public Server getServer() { return Bukkit.getServer(); }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}
}
