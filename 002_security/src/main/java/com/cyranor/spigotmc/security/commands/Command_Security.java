/*
 * Command hooks for security_info and security_reload, bound by their CommandHookExecutor names
 * and registered through CommandBuilder in Main.onEnable; reload delegates to Main.reload before
 * confirming to the sender.
 */
package com.cyranor.spigotmc.security.commands;

import com.cyranor.spigotmc.cyranor.commands.builder.CommandHookExecutor;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;
import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.utility.Messages;

import org.bukkit.command.CommandSender;

public class Command_Security
{
    private Main main = Main.getInstance();

    @CommandHookExecutor(value = "security_info")
    public void sendInfo(CommandSender sender)
    {
        pluginInfo(sender);
    }

    @CommandHookExecutor(value = "security_reload")
    public void reload(CommandSender sender)
    {
        Main.reload();

        // Name and version come from metadata cached at enable, which reload does not change.
        sender.sendMessage(Messages.RELOADED.get(null, Main.getPluginName(), Main.getPluginVersion()));
    }

    /**
     * Send information about the plugin
     *
     * @param sender - CommandSender
     */
    private boolean pluginInfo(CommandSender sender)
    {
        // The & colour codes in the framed template are converted by
        // MessageUtility.colorizeMessage, and the four %s slots take name, version, description
        // and joined authors in that order.
        sender.sendMessage(MessageUtility.colorizeMessage(null
                , String.format("\n&5&l~~~~~~~~~~~~~~~~~~~~"
                        + "\n&d%s v%s"
                        + "\n&d%s"
                        + "\n&dDeveloped by %s from Acme Studios"
                        + "\n&l"
                        + "\n&5&l~~~~~~~~~~~~~~~~~~~~\n"
                , Main.getPluginName()
                , Main.getPluginVersion()
                , Main.getPluginDescription()
                , Main.getPluginAuthors())));

        return true;
    }
}
