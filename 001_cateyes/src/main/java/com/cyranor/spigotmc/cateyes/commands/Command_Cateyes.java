/*
 * Two command hooks are bound by name through CommandHookExecutor. cateyes_info sends the sender a
 * framed block with the plugin's name, version, description and authors. cateyes_reload calls
 * Main.reload and confirms with a message. Both read the static values that Main sets in onEnable.
 */
package com.cyranor.spigotmc.cateyes.commands;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cateyes.utility.Messages;
import com.cyranor.spigotmc.cyranor.commands.builder.CommandHookExecutor;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;

import org.bukkit.command.CommandSender;

public class Command_Cateyes {

    /**
     * Send information about this plugin to command sender
     * @param sender Command sender
     */
    @CommandHookExecutor("cateyes_info")
    public void sendInfo(CommandSender sender) {
        pluginInfo(sender);
    }

    /**
     * Reload configs and file language
     * @param sender Command sender
     */
    @CommandHookExecutor("cateyes_reload")
    public void reload(CommandSender sender) {
        Main.reload();
        // The confirmation is built after the reload so it uses the freshly loaded language text.
        // null is passed as the player context because the sender may be the console.
        sender.sendMessage(Messages.RELOADED.get(null, Main.getPluginName(), Main.getPluginVersion()));
    }

    /**
     * Send plugin information to command sender
     * @param sender Command sender
     */
    private void pluginInfo(CommandSender sender) {
        // String.format fills the four %s slots in order with name, version, description and
        // authors. colorizeMessage then turns the & codes into colours, with no player context.
        String information = MessageUtility.colorizeMessage(
                null,
                String.format(
                        """
                                \n&5&l~~~~~~~~~~~~~~~~~~~~
                                &d%s v%s
                                &d%s
                                &dDeveloped by %s from Example Studio
                                &l
                                &5&l~~~~~~~~~~~~~~~~~~~~
                                """,
                        Main.getPluginName(),
                        Main.getPluginVersion(),
                        Main.getPluginDescription(),
                        Main.getPluginAuthors()
                )
        );
        sender.sendMessage(information);
    }
}
