// Stand-in for Towny's API: town land is what the stand-in server's "claim" lines made.
package com.palmergames.bukkit.towny;

import org.bukkit.block.Block;
import standin.StandInServer;

public class TownyAPI {
    private static final TownyAPI INSTANCE = new TownyAPI();

    public static TownyAPI getInstance() { return INSTANCE; }

    public boolean isWilderness(Block b) { return !StandInServer.get().towns.contains(b.getWorld().getName() + "," + (b.getX() >> 4) + "," + (b.getZ() >> 4)); }
}
