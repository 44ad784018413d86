// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.block.Block;

public class World {
    private final String name;
    public final Map<String, Block> blocks = new LinkedHashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * One shared Block per coordinate; Bukkit makes fresh ones.
     */
    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z)); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
}
