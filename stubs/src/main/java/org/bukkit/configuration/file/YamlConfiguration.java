// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    private static final String ITEM = ItemStack.class.getName();

    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(r);
        } catch (IOException e) {
            // A missing file also ends here and prints an error, while Bukkit passes over a
            // missing file in silence and logs other failures to the server logger rather than to
            // standard error.
            System.err.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration y = new YamlConfiguration();
        try {
            y.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        } catch (InvalidConfigurationException e) {
            System.err.println("Cannot load configuration: " + e);
        }
        return y;
    }

    @SuppressWarnings("unchecked")
    public void loadFromString(String text) throws InvalidConfigurationException {
        Object o;
        try {
            o = in(new Yaml().load(text));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (o != null && !(o instanceof Map)) throw new InvalidConfigurationException("Top level is not a map");
        map.clear();
        if (o != null) map.putAll((Map<String, Object>) o);
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(out(map));
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    // Item stacks are kept as maps with a "==" type key in the text and as ItemStack objects in memory.
    @SuppressWarnings("unchecked")
    private static Object in(Object o) {
        if (o instanceof Map<?, ?> m) {
            Map<String, Object> r = new LinkedHashMap<>();
            m.forEach((k, v) -> r.put(String.valueOf(k), in(v)));
            // Only item stacks are rebuilt from a map with a "==" key; Bukkit rebuilds any
            // registered serializable class this way.
            return ITEM.equals(r.get("==")) ? ItemStack.deserialize(r) : r;
        }
        if (o instanceof List<?> l) return new ArrayList<>(l.stream().map(YamlConfiguration::in).toList());
        return o;
    }

    private static Object out(Object o) {
        if (o instanceof ItemStack i) return i.serialize();
        if (o instanceof Map<?, ?> m) {
            Map<Object, Object> r = new LinkedHashMap<>();
            m.forEach((k, v) -> r.put(k, out(v)));
            return r;
        }
        if (o instanceof List<?> l) return new ArrayList<>(l.stream().map(YamlConfiguration::out).toList());
        return o;
    }
}
