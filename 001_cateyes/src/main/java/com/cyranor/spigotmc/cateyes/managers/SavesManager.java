package com.cyranor.spigotmc.cateyes.managers;

import com.cyranor.spigotmc.cateyes.Main;
import com.cyranor.spigotmc.cyranor.database.DatabaseValues;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;

import java.sql.ResultSet;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;

/**
 * Saves manager for previously saved user's states to the database
 */
public final class SavesManager {

    /**
     * Used by MessageUtility.logException when a database read fails.
     */
    private static final Logger log = Logger.getLogger(SavesManager.class.getName());

    /**
     * Stays null until init() runs, so init() must be called before any save or load.
     */
    private static String table;

    
    // Plugin methods //
    
    /**
     * Creates the database players table
     */
    public static void init() {
        table = "cateyes_players";
        // `user` is the primary key, so each player UUID has at most one row.
        Main.getDatabaseManager().createTable(table, "`user` " + DatabaseValues.VARCHAR.get(200) + DatabaseValues.PRIMARY_KEY.get() + ", `username` " + DatabaseValues.VARCHAR.get(36) + ", `nightvision` " + DatabaseValues.INT_LIMITED.get(1));
    }
    
    // Database methods //

    /**
     * Saves player's changes to players table in the database
     * @param player                Player's data to save
     * @param nightvision           Player nightvision
     */
    public static void saveToDatabase(OfflinePlayer player, boolean nightvision) {
        int value = nightvision ? 1 : 0;
        // Double quotes are doubled so a name cannot break out of the quoted value
        String name = player.getName() == null ? null : player.getName().replace("\"", "\"\"");
        // INSERT OR REPLACE relies on the `user` primary key, so saving an already stored player
        // overwrites that row.
        Main.getDatabaseManager().execute("INSERT OR REPLACE INTO `" + table + "` (user, username, nightvision) VALUES (\"" + player.getUniqueId().toString() + "\", \"" + name + "\", \"" + value + "\");");
    }

    /**
     * Loads player from player table in the database
     * @param player                Player whose data is loaded
     * @return                      Whether the player has nightvision saved as enabled
     */
    public static boolean loadFromDatabase(OfflinePlayer player) {
        // Looks the row up by the same UUID string that saveToDatabase writes as the key.
        ResultSet result = Main.getDatabaseManager().executeQuery("SELECT * FROM `" + table + "` WHERE `user`=\"" + player.getUniqueId().toString() + "\";");
        try {
            if (result.next()) {
                // Only a stored 1 counts as enabled; any other value reads as disabled.
                return result.getInt("nightvision") == 1;
            }
        } catch (Exception e) {
            // A read failure is logged and then treated like a missing row.
            MessageUtility.logException(e, SavesManager.class, log);
        }
        // Players with no saved row default to night vision off.
        return false;
    }

    private SavesManager() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
