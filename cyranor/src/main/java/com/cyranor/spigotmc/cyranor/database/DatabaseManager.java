package com.cyranor.spigotmc.cyranor.database;

import com.cyranor.spigotmc.cyranor.utility.MessageUtility;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Connection to the plugin's database: a SQLite file in the data folder, or a MySQL server.
 */
public class DatabaseManager {

    private final JavaPlugin plugin;
    private final boolean sqlite;
    private Connection connection;

    /**
     * Opens a SQLite database file in the plugin's data folder
     * @param plugin    Plugin
     * @param file      File name
     */
    public DatabaseManager(JavaPlugin plugin, String file) {
        this.plugin = plugin;
        this.sqlite = true;
        plugin.getDataFolder().mkdirs();
        connect("jdbc:sqlite:" + new File(plugin.getDataFolder(), file).getAbsolutePath(), null, null);
    }

    /**
     * Connects to a MySQL database
     * @param plugin    Plugin
     * @param database  Database name
     * @param host      Host name
     * @param username  User name
     * @param password  Password
     * @param port      Port
     */
    public DatabaseManager(JavaPlugin plugin, String database, String host, String username, String password, int port) {
        this.plugin = plugin;
        this.sqlite = false;
        connect("jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
    }

    private void connect(String url, String username, String password) {
        try {
            connection = DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            MessageUtility.logException(e, DatabaseManager.class, plugin.getLogger());
        }
    }

    /**
     * Creates a table unless it exists
     * @param table     Table name
     * @param columns   Column definitions
     */
    public void createTable(String table, String columns) {
        execute("CREATE TABLE IF NOT EXISTS `" + table + "` (" + columns + ");");
    }

    /**
     * Runs a statement
     * @param sql       SQL, with a ? for each value
     * @param values    Values of the statement
     */
    public void execute(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.execute();
        } catch (SQLException e) {
            MessageUtility.logException(e, DatabaseManager.class, plugin.getLogger());
        }
    }

    /**
     * Runs a query
     * @param sql       SQL, with a ? for each value
     * @param values    Values of the query
     * @return          The result, null when the query fails
     */
    public ResultSet executeQuery(String sql, Object... values) {
        try {
            PreparedStatement statement = prepare(sql, values);
            statement.closeOnCompletion();
            return statement.executeQuery();
        } catch (SQLException e) {
            MessageUtility.logException(e, DatabaseManager.class, plugin.getLogger());
            return null;
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    public boolean isSqlite() {
        return sqlite;
    }
}
