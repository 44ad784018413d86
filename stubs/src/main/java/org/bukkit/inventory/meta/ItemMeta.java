// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Unlike Bukkit, where ItemMeta is an interface the server implements, this stub is a concrete
 * class tests can construct.
 */
public class ItemMeta {
    private String name;
    private List<String> lore;

    public String getDisplayName() { return name == null ? "" : name; }

    public void setDisplayName(String name) { this.name = name == null || name.isEmpty() ? null : name; }

    public boolean hasDisplayName() { return name != null; }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    @Override
    public ItemMeta clone() {
        ItemMeta c = new ItemMeta();
        c.name = name;
        c.lore = lore;
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore); }

    @Override
    public int hashCode() { return Objects.hash(name, lore); }
}
