// Stand-in for the Bukkit API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) { this.map = map; }

    /**
     * An empty path gives null here, not the section itself as in Bukkit.
     */
    public Object get(String path) {
        Object o = map;
        for (String k : path.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(k) : null;
        return o;
    }

    public String getString(String path) {
        Object o = get(path);
        return o == null ? null : o.toString();
    }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    public List<String> getStringList(String path) {
        List<String> r = new ArrayList<>();
        // Turns any non-null element into text, while Bukkit keeps only strings and primitive
        // wrappers and skips nested maps or lists.
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) r.add(o.toString());
        return r;
    }

    public boolean contains(String path) { return get(path) != null; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] k = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < k.length - 1; i++) {
            if (!(m.get(k[i]) instanceof Map)) {
                if (value == null) return;
                m.put(k[i], new LinkedHashMap<String, Object>());
            }
            m = (Map<String, Object>) m.get(k[i]);
        }
        if (value == null) m.remove(k[k.length - 1]);
        else m.put(k[k.length - 1], value);
    }

    // Only the top level keys: no caller asks for deep ones.
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
}
