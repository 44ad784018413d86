/*
 * Caches one Config per data-folder path and creates it lazily: the first getConfig for a path
 * builds a FileConfig that reads the file at once, and later calls return that same object.
 * copyFromResource writes the jar's file only when the data-folder file is missing and then
 * rereads it, so callers that want defaults call it after getConfig. A missing file reads as an
 * empty YAML, so the getters then give null, false, 0 or an empty list.
 */
package com.cyranor.spigotmc.cyranor.managers;

import com.cyranor.spigotmc.cyranor.utility.MessageUtility;
import com.cyranor.spigotmc.cyranor.utility.interfaces.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the plugin's YAML files, one Config per path in the data folder.
 */
public class ConfigManager {

    private final JavaPlugin plugin;
    private final Map<String, Config> configs = new HashMap<>();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Gets the config of a file in the data folder, read when first asked for.
     * @param path  Path in the data folder
     * @return      Config of that file
     */
    public Config getConfig(String path) {
        // The key is the path string as given, so two spellings of one file get two separate
        // Configs.
        return configs.computeIfAbsent(path, FileConfig::new);
    }

    private class FileConfig implements Config {

        private final String path;
        private final File file;
        private YamlConfiguration yaml;

        FileConfig(String path) {
            this.path = path;
            this.file = new File(plugin.getDataFolder(), path);
            reload();
        }

        @Override
        public void copyFromResource() {
            copy(path);
        }

        @Override
        public void copyFromResource(String folder) {
            // Only the file's own name is kept: for path languages/en.yml and folder defaults, the
            // resource read is defaults/en.yml.
            copy(folder + "/" + file.getName());
        }

        private void copy(String resource) {
            // An existing file is never overwritten. A resource that the jar lacks leaves the file
            // missing, and the config stays empty.
            if (!file.exists()) {
                try (InputStream in = plugin.getResource(resource)) {
                    if (in != null) {
                        // Files.copy fails when the parent folder is missing, as languages/ is on
                        // first run.
                        file.getParentFile().mkdirs();
                        Files.copy(in, file.toPath());
                    }
                } catch (Exception e) {
                    MessageUtility.logException(e, ConfigManager.class, plugin.getLogger());
                }
            }
            // Rereads even when nothing was copied, so this call also picks up changes made on
            // disk.
            reload();
        }

        @Override
        public void reload() {
            yaml = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        }

        @Override
        public String getString(String path) {
            return yaml.getString(path);
        }

        @Override
        public boolean getBoolean(String path) {
            return yaml.getBoolean(path);
        }

        @Override
        public int getInt(String path) {
            return yaml.getInt(path);
        }

        @Override
        public List<String> getList(String path) {
            return yaml.getStringList(path);
        }
    }
}
