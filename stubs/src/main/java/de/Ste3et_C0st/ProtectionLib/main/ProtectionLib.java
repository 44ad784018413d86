// Stand-in for ProtectionLib's API: a block is protected by the stand-in server's "protect" lines.
package de.Ste3et_C0st.ProtectionLib.main;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import standin.StandInServer;

public class ProtectionLib {
    private static final ProtectionLib INSTANCE = new ProtectionLib();

    public static ProtectionLib getInstance() { return INSTANCE; }

    public boolean canBuild(Location l, Player p) {
        String owner = StandInServer.get().protections.get(l.getWorld().getBlockAt(l));
        return owner == null || owner.equals(p.getName());
    }
}
