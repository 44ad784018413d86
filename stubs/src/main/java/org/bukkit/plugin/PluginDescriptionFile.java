// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * No checks: a missing name, version or main gives null, where Bukkit rejects the file.
     */
    public PluginDescriptionFile(Reader reader) { map = new Yaml().load(reader); }

    public String getName() { return get("name"); }

    public String getVersion() { return get("version"); }

    public String getDescription() { return get("description"); }

    public String getMain() { return get("main"); }

    public List<String> getAuthors() {
        List<String> r = new ArrayList<>();
        if (map.get("author") != null) r.add(get("author"));
        if (map.get("authors") instanceof List<?> l) l.forEach(a -> r.add(String.valueOf(a)));
        return r;
    }

    public Map<String, Map<String, Object>> getCommands() { return section("commands"); }

    // Unlike the real API: each node with its plugin.yml settings, such as "default".
    public Map<String, Map<String, Object>> getPermissions() { return section("permissions"); }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) { return (Map<String, Map<String, Object>>) map.getOrDefault(key, Map.of()); }

    private String get(String key) {
        Object o = map.get(key);
        return o == null ? null : o.toString();
    }
}
