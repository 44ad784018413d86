// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta m) {
        meta = m == null ? null : m.clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && Objects.equals(getItemMeta(), o.getItemMeta()); }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta;
        return c;
    }

    /**
     * Name and lore sit at the top level of the map, where Bukkit nests them in a meta entry and
     * adds a data version.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("==", ItemStack.class.getName());
        r.put("type", type.name());
        r.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) r.put("name", meta.getDisplayName());
        if (meta != null && meta.getLore() != null) r.put("lore", meta.getLore());
        return r;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> m) {
        ItemStack s = new ItemStack(Material.valueOf((String) m.get("type")), ((Number) m.get("amount")).intValue());
        ItemMeta meta = s.getItemMeta();
        meta.setDisplayName((String) m.get("name"));
        meta.setLore((List<String>) m.get("lore"));
        s.setItemMeta(meta);
        return s;
    }
}
