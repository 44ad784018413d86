package com.cyranor.spigotmc.cyranor.commands.builder;

import com.cyranor.spigotmc.cyranor.managers.LanguageManager;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Builds the plugin's commands from a commands file. Each entry of the file is keyed by its hook
 * id and has the command's words ("container trust <player>", a word in <> takes what the sender
 * types there) and an optional permission.
 */
public class CommandBuilder {

    private final JavaPlugin plugin;
    private final List<Entry> entries = new ArrayList<>();
    private final Map<String, Hook> hooks = new HashMap<>();

    public CommandBuilder(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the command entries from a resource of the jar
     * @param resource Path of the commands file in the jar
     */
    public void load(String resource) {
        try (InputStream in = plugin.getResource(resource)) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String id : yaml.getKeys(false)) {
                entries.add(new Entry(id, yaml.getString(id + ".command").split(" "), yaml.getString(id + ".permission")));
            }
        } catch (Exception e) {
            MessageUtility.logException(e, CommandBuilder.class, plugin.getLogger());
        }
        // Entries with fewer typed arguments match first, so a word such as "reload" wins over a "<player>" in its place.
        entries.sort(Comparator.comparingLong(entry -> Arrays.stream(entry.words).filter(CommandBuilder::isArgument).count()));
    }

    /**
     * Adds the methods marked with CommandHookExecutor of an object
     * @param object Object holding the hooks
     */
    public void addCommandHook(Object object) {
        for (Method method : object.getClass().getMethods()) {
            CommandHookExecutor executor = method.getAnnotation(CommandHookExecutor.class);
            if (executor != null) {
                hooks.put(executor.value(), new Hook(object, method));
            }
        }
    }

    /**
     * Sets the executors of the plugin's commands that have entries
     */
    public void build() {
        entries.stream().map(entry -> entry.words[0]).distinct().forEach(name -> plugin.getCommand(name).setExecutor((sender, command, label, args) -> execute(sender, command.getName(), args)));
    }

    private boolean execute(CommandSender sender, String name, String[] args) {
        for (Entry entry : entries) {
            if (!entry.words[0].equals(name) || entry.words.length != args.length + 1) {
                continue;
            }
            List<Object> values = new ArrayList<>(List.of(sender));
            for (int i = 0; i < args.length && values != null; i++) {
                if (isArgument(entry.words[i + 1])) {
                    values.add(args[i]);
                } else if (!entry.words[i + 1].equalsIgnoreCase(args[i])) {
                    values = null;
                }
            }
            if (values != null) {
                run(sender, entry, values);
                return true;
            }
        }
        return false;
    }

    private void run(CommandSender sender, Entry entry, List<Object> values) {
        Hook hook = hooks.get(entry.id);
        if (entry.permission != null && !sender.hasPermission(entry.permission)) {
            sender.sendMessage(message(sender, "general_no.permission"));
        } else if (hook.method.getParameterTypes()[0] == Player.class && !(sender instanceof Player)) {
            sender.sendMessage(message(sender, "general_no.console"));
        } else {
            try {
                hook.method.invoke(hook.object, values.toArray());
            } catch (Exception e) {
                MessageUtility.logException(e, CommandBuilder.class, plugin.getLogger());
            }
        }
    }

    private String message(CommandSender sender, String path) {
        LanguageManager languageManager = LanguageManager.of(plugin);
        return MessageUtility.colorizeMessage(sender instanceof Player player ? player : null, languageManager.getString(path).replace("{prefix}", languageManager.getString("plugin.prefix")));
    }

    private static boolean isArgument(String word) {
        return word.startsWith("<") && word.endsWith(">");
    }

    private record Entry(String id, String[] words, String permission) {
    }

    private record Hook(Object object, Method method) {
    }
}
