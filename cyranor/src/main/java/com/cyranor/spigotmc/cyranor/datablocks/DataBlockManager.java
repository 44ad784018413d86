package com.cyranor.spigotmc.cyranor.datablocks;

import com.cyranor.spigotmc.cyranor.database.DatabaseManager;
import com.cyranor.spigotmc.cyranor.database.DatabaseValues;
import com.cyranor.spigotmc.cyranor.utility.MessageUtility;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.block.Block;

/**
 * Keeps the data blocks in memory and in a table of the database, where saveAll writes them.
 */
public class DataBlockManager {

    private static final Logger log = Logger.getLogger(DataBlockManager.class.getName());
    private static final String table = "cyranor_datablocks";

    private final DatabaseManager databaseManager;
    private final Map<String, DataBlock> dataBlocks = new HashMap<>();

    /**
     * Creates the table unless it exists and reads the saved data blocks
     * @param databaseManager Database to keep them in
     */
    public DataBlockManager(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        databaseManager.createTable(table, "`location` " + DatabaseValues.VARCHAR.get(200) + DatabaseValues.PRIMARY_KEY.get() + ", `data` " + DatabaseValues.LONGTEXT.get());
        try (ResultSet result = databaseManager.executeQuery("SELECT `location`, `data` FROM `" + table + "`;")) {
            while (result.next()) {
                DataBlock dataBlock = new DataBlock(result.getString("location"));
                dataBlock.getData().loadFromString(result.getString("data"));
                dataBlocks.put(dataBlock.getLocation(), dataBlock);
            }
        } catch (Exception e) {
            MessageUtility.logException(e, DataBlockManager.class, log);
        }
    }

    /**
     * Gets the data block of a block, an empty one when it has none
     * @param block Block
     * @return      Its data block
     */
    public DataBlock getDataBlock(Block block) {
        return dataBlocks.computeIfAbsent(block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ(), DataBlock::new);
    }

    /**
     * Forgets a data block, in the database too
     * @param dataBlock Data block to remove
     */
    public void removeDataBlock(DataBlock dataBlock) {
        dataBlocks.remove(dataBlock.getLocation());
        databaseManager.execute("DELETE FROM `" + table + "` WHERE `location` = ?;", dataBlock.getLocation());
    }

    /**
     * Writes every data block to the database; empty ones are deleted from it
     */
    public void saveAll() {
        dataBlocks.values().forEach(dataBlock -> {
            databaseManager.execute("DELETE FROM `" + table + "` WHERE `location` = ?;", dataBlock.getLocation());
            if (!dataBlock.getData().getKeys(false).isEmpty()) {
                databaseManager.execute("INSERT INTO `" + table + "` (`location`, `data`) VALUES (?, ?);", dataBlock.getLocation(), dataBlock.getData().saveToString());
            }
        });
    }
}
