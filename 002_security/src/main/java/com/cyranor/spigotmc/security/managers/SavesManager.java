/*
 * Stores each player's itembank, a list of item stacks, as YAML text in one database row keyed by
 * the player's UUID string. init must run before the other methods, since it sets the table name
 * they build their SQL from and creates the table. saveToDatabase serializes and upserts the list,
 * and loadFromDatabase reads it back.
 */
package com.cyranor.spigotmc.security.managers;

import com.cyranor.spigotmc.cyranor.database.DatabaseValues;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;
import com.cyranor.spigotmc.security.Main;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class SavesManager {

    private static final Logger log = Logger.getLogger(SavesManager.class.getName());

    private static String table;

    /**
     * Columns are user (the UUID string, primary key, so one row per player), username, and value
     * (the YAML text).
     */
    public static void init() {
        table = "security_itembank";

        Main.getDatabaseManager()
                .createTable(table, "`user` " + DatabaseValues.VARCHAR.get(200) + DatabaseValues.PRIMARY_KEY.get() + ", `username` " + DatabaseValues.VARCHAR.get(36) + ", `value` " + DatabaseValues.LONGTEXT.get());
    }

    public static void saveToDatabase(OfflinePlayer player, List<ItemStack> items) {
        YamlConfiguration yamlConfiguration = new YamlConfiguration();
        // AIR stacks are dropped before serializing, so cleared slots are not saved. The list sits
        // under the key items, which loadFromDatabase reads back.
        yamlConfiguration.set("items", items.stream().filter(itemStack -> itemStack.getType() != Material.AIR).collect(Collectors.toList()));
        String itemString = yamlConfiguration.saveToString();

        // SQLite's INSERT OR REPLACE and MySQL's ON DUPLICATE KEY UPDATE both overwrite an
        // existing row for the same user. The second form binds the name and YAML twice, five
        // parameters in all.
        if (Main.getDatabaseManager().isSqlite()) {
            Main.getDatabaseManager()
                    .execute("INSERT OR REPLACE INTO `" + table + "` (user, username, value) VALUES (?, ?, ?);", player.getUniqueId().toString(), player.getName(), itemString);
        } else {
            Main.getDatabaseManager()
                    .execute("INSERT INTO `" + table + "` (user, username, value) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE `username` = ?, `value` = ?;",
                            player.getUniqueId().toString(), player.getName(), itemString, player.getName(), itemString);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<ItemStack> loadFromDatabase(OfflinePlayer player) {
        YamlConfiguration yamlConfiguration = new YamlConfiguration();

        // Only the first row is read; user is the primary key, so there is at most one.
        ResultSet result = Main.getDatabaseManager().executeQuery("SELECT * FROM `" + table + "` WHERE `user`=\"" + player.getUniqueId().toString() + "\";");
        try {
            if (result.next()) {
                String inputValue = result.getString("value");
                yamlConfiguration.loadFromString(inputValue);
                // The cast is unchecked, and the stored list is returned as it is. If the text has
                // no items key, getList returns null.
                return (List<ItemStack>) yamlConfiguration.getList("items");
            }
            // No row gives an empty list rather than null, so callers such as archiveContainer can
            // add to it.
            return new ArrayList<>();
        } catch (Exception e) {
            MessageUtility.logException(e, SavesManager.class, log);
            // Null signals that the read threw; JoinEvent treats it as no items.
            return null;
        }
    }
}
