// Stand-in for the Bukkit API.
package org.bukkit.command;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { StandInServer.out("[console] " + message); }

    /**
     * Grants any node here, even default-false ones.
     */
    @Override
    public boolean hasPermission(String node) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
