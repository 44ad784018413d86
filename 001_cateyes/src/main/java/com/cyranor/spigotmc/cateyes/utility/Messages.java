package com.cyranor.spigotmc.cateyes.utility;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;

import org.bukkit.entity.Player;

/**
 * Plugin messages
 */
public enum Messages {

    PREFIX("plugin.prefix"),
    RELOADED("plugin.reloaded"),
    NO_PERMISSION("general_no.permission"),
    CONSOLE("general_no.console"),
    NIGHTVISION_ACTIVATED("nightvision.activated"),
    NIGHTVISION_DEACTIVATED("nightvision.deactivated"),
    NIGHTVISION_ACTIVATED_OTHER("nightvision.activated_other"),
    NIGHTVISION_DEACTIVATED_OTHER("nightvision.deactivated_other"),
    NOT_A_PLAYER("not_a.player");


    private final String path;

    Messages(String path) {
        this.path = path;
    }

    /**
     * Left uncolored so the prefix is colorized together with the message it is inserted into.
     */
    private String getRaw() {
        return Main.getLanguageManager().getString(this.path);
    }

    /**
     * Gets colorized message from the language manager to send to a player.
     * @param player    Player to format message
     * @return          Formatted message text
     */
    public String get(Player player) {
        return MessageUtility.colorizeMessage(player, Main.getLanguageManager().getString(this.path).replace("{prefix}", PREFIX.getRaw()));
    }

    /**
     * Gets colorized message from the language manager to send to a player.
     * Message text is formatted with new values.
     * @param player    Player to format text
     * @param args      New values for message
     * @return          Formatted message
     */
    public String get(Player player, Object... args) {
        // The prefix is inserted before String.format runs, so a literal % in the prefix must be
        // written as %%.
        return MessageUtility.colorizeMessage(player, String.format(Main.getLanguageManager().getString(this.path).replace("{prefix}", PREFIX.getRaw()), args));
    }
}
