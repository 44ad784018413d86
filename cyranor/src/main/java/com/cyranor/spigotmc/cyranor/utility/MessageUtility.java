package com.cyranor.spigotmc.cyranor.utility;

import com.cyranor.spigotmc.cyranor.Cyranor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Utility for messages sent to players and the console.
 */
public final class MessageUtility {

    /**
     * Turns the '&' colour codes of a message into colours.
     * @param player    Player the message is for, may be null
     * @param message   Message text
     * @return          Colorized message
     */
    public static String colorizeMessage(Player player, String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Logs an exception, with its stack trace only in debug mode.
     * @param exception Exception to log
     * @param source    Class where it was caught
     * @param log       Logger to write to
     */
    public static void logException(Exception exception, Class<?> source, Logger log) {
        if (Cyranor.isDebug()) {
            log.log(Level.SEVERE, source.getSimpleName() + ": " + exception, exception);
        } else {
            log.severe(source.getSimpleName() + ": " + exception);
        }
    }

    private MessageUtility() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
