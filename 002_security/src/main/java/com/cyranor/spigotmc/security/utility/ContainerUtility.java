/*
 * Helpers for container protection: detecting double chests, copying lock data between a double
 * chest's halves, editing trusted lists, breaking containers into items, and archiving a container
 * into its owner's itembank. Per-block state lives in DataBlocks from Main's DataBlock manager,
 * under the keys locked, owner and trusted. Each double-chest method finds the two half blocks
 * from the DoubleChestInventory's left and right holders. It returns false or null unless both
 * halves are chests. The trusted value is a list's toString text, which the trust helpers parse
 * and rewrite.
 */
package com.cyranor.spigotmc.security.utility;

import com.cyranor.spigotmc.cyranor.datablocks.DataBlock;
import com.cyranor.spigotmc.security.Main;
import com.cyranor.spigotmc.security.managers.SavesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.ItemStack;

public class ContainerUtility {

    /**
     * True only when the block's state is a chest whose inventory covers two blocks. Any other
     * block, including a single chest, gives false.
     */
    public static boolean isDoubleChest(Block block) {
        if (block.getState() instanceof Chest chest) {
            return chest.getInventory() instanceof DoubleChestInventory;
        }

        return false;
    }

    public static boolean placeLockDoubleChest(Block block) {
        if (!isDoubleChest(block)) {
            return false;
        }
        // The cast relies on isDoubleChest having just seen a chest with a double inventory. Each
        // side's holder location is turned back into its block, and requireNonNull throws if a
        // location is missing.
        DoubleChestInventory doubleChestInventory = (DoubleChestInventory) ((Chest) block.getState()).getInventory();
        Block rightChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getRightSide().getLocation()));
        Block leftChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getLeftSide().getLocation()));
        if (!(rightChest.getState() instanceof Chest && leftChest.getState() instanceof Chest)) {
            return false;
        }

        DataBlock rightDataChest = Main.getDataBlockManager().getDataBlock(rightChest);
        DataBlock leftDataChest = Main.getDataBlockManager().getDataBlock(leftChest);

        // The right half is checked first, so if both are locked, its locked flag, owner and
        // trusted list overwrite the left's. A half whose locked value is false is never copied
        // from, and false is returned when neither half is locked.
        if (rightDataChest.contains("locked") && rightDataChest.getBoolean("locked")) {
            copyData(rightDataChest, leftDataChest);
            return true;
        } else if (leftDataChest.contains("locked") && leftDataChest.getBoolean("locked")) {
            copyData(leftDataChest, rightDataChest);
            return true;
        }

        return false;
    }

    public static boolean unlockDoubleChest(Block block) {
        if (!isDoubleChest(block)) {
            return false;
        }
        DoubleChestInventory doubleChestInventory = (DoubleChestInventory) ((Chest) block.getState()).getInventory();
        Block rightChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getRightSide().getLocation()));
        Block leftChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getLeftSide().getLocation()));
        if (!(rightChest.getState() instanceof Chest && leftChest.getState() instanceof Chest)) {
            return false;
        }

        DataBlock rightDataChest = Main.getDataBlockManager().getDataBlock(rightChest);
        DataBlock leftDataChest = Main.getDataBlockManager().getDataBlock(leftChest);

        // Becomes true when either half has a locked key, whatever its value. Each such half has
        // its whole DataBlock cleared, not only the flag.
        boolean extended = false;

        if (rightDataChest.contains("locked")) {
            rightDataChest.clear();
            extended = true;
        }
        if (leftDataChest.contains("locked")) {
            leftDataChest.clear();
            extended = true;
        }

        return extended;
    }

    public static boolean trustToDoubleChest(Block block, String user) {
        if (!isDoubleChest(block)) {
            return false;
        }
        DoubleChestInventory doubleChestInventory = (DoubleChestInventory) ((Chest) block.getState()).getInventory();
        Block rightChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getRightSide().getLocation()));
        Block leftChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getLeftSide().getLocation()));
        if (!(rightChest.getState() instanceof Chest && leftChest.getState() instanceof Chest)) {
            return false;
        }

        DataBlock rightDataChest = Main.getDataBlockManager().getDataBlock(rightChest);
        DataBlock leftDataChest = Main.getDataBlockManager().getDataBlock(leftChest);

        // Both halves get the user, but only the left half's result is returned. If the right
        // already had the user and the left did not, the result is still true.
        trustToContainer(rightDataChest, user);
        return trustToContainer(leftDataChest, user);
    }

    public static ItemStack breakDoubleChest(Block block) {
        if (!isDoubleChest(block)) {
            return null;
        }

        DoubleChestInventory doubleChestInventory = (DoubleChestInventory) ((Chest) block.getState()).getInventory();
        Block rightChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getRightSide().getLocation()));
        Block leftChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getLeftSide().getLocation()));
        if (!(rightChest.getState() instanceof Chest && leftChest.getState() instanceof Chest)) {
            return null;
        }

        DataBlock rightDataChest = Main.getDataBlockManager().getDataBlock(rightChest);
        DataBlock leftDataChest = Main.getDataBlockManager().getDataBlock(leftChest);

        // Data for both halves is removed before either block turns to air.
        Main.getDataBlockManager().removeDataBlock(rightDataChest);
        Main.getDataBlockManager().removeDataBlock(leftDataChest);

        // The type must be read before the halves become air. The returned stack holds two of the
        // right half's material, one per half.
        Material type = rightChest.getType();

        rightChest.setType(Material.AIR);
        leftChest.setType(Material.AIR);
        return new ItemStack(type, 2);
    }

    /**
     * Double chests go through breakDoubleChest and yield two items, or null if a half is not a
     * chest. Any other block yields one item of its type, built before setType replaces the block.
     */
    public static ItemStack breakContainer(Block block) {
        if (isDoubleChest(block)) {
            return breakDoubleChest(block);
        }

        Main.getDataBlockManager().removeDataBlock(Main.getDataBlockManager().getDataBlock(block));
        ItemStack item = new ItemStack(block.getType(), 1);
        block.setType(Material.AIR);
        return item;
    }

    public static boolean untrustFromDoubleChest(Block block, String user) {
        if (!isDoubleChest(block)) {
            return false;
        }
        DoubleChestInventory doubleChestInventory = (DoubleChestInventory) ((Chest) block.getState()).getInventory();
        Block rightChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getRightSide().getLocation()));
        Block leftChest = block.getWorld().getBlockAt(Objects.requireNonNull(doubleChestInventory.getLeftSide().getLocation()));
        if (!(rightChest.getState() instanceof Chest && leftChest.getState() instanceof Chest)) {
            return false;
        }

        DataBlock rightDataChest = Main.getDataBlockManager().getDataBlock(rightChest);
        DataBlock leftDataChest = Main.getDataBlockManager().getDataBlock(leftChest);

        // As with trusting, both halves are edited, and only the left half's result decides the
        // return value.
        untrustFromContainer(rightDataChest, user);
        return untrustFromContainer(leftDataChest, user);
    }

    /**
     * Expects trusted to hold bracketed list text; the brackets are stripped and the rest is split
     * on a comma and space. For example, "[]" strips to an empty string, which splits into one
     * empty entry, so trusting u stores "[, u]". Returns false without writing when the user is
     * already present.
     */
    public static boolean trustToContainer(DataBlock dataBlock, String user) {
        String trustedStringInput = dataBlock.getString("trusted");
        trustedStringInput = trustedStringInput.substring(1, trustedStringInput.length() - 1);
        String[] trustedUuidArray = trustedStringInput.split(", ");
        List<String> trustedUuidList = new ArrayList<>();
        if (trustedUuidArray.length != 0) {
            trustedUuidList.addAll(List.of(trustedUuidArray));
        }
        if (trustedUuidList.contains(user)) {
            return false;
        }
        trustedUuidList.add(user);

        dataBlock.setString("trusted", trustedUuidList.toString());
        return true;
    }

    public static boolean untrustFromContainer(DataBlock dataBlock, String user) {
        String trustedStringInput = dataBlock.getString("trusted");
        trustedStringInput = trustedStringInput.substring(1, trustedStringInput.length() - 1);
        String[] trustedUuidArray = trustedStringInput.split(", ");
        List<String> trustedUuidList = new ArrayList<>();
        if (trustedUuidArray.length != 0) {
            trustedUuidList.addAll(List.of(trustedUuidArray));
        }
        // An absent user returns false with no write. Otherwise the first matching entry is
        // removed and the rest stored, so "[, u]" becomes "[]".
        if (!trustedUuidList.contains(user)) {
            return false;
        }
        trustedUuidList.remove(user);

        dataBlock.setString("trusted", trustedUuidList.toString());
        return true;
    }

    public static int getTrustedAmount(DataBlock dataBlock) {
        String trustedStringInput = dataBlock.getString("trusted");
        trustedStringInput = trustedStringInput.substring(1, trustedStringInput.length() - 1);
        String[] trustedUuidArray = trustedStringInput.split(", ");
        List<String> trustedUuidList = new ArrayList<>();
        if (trustedUuidArray.length != 0) {
            trustedUuidList.addAll(List.of(trustedUuidArray));
        }

        // The minus one discounts the leading empty entry that trustToContainer leaves when it
        // starts from "[]". So "[, a, b]" splits into three entries and gives 2, while "[]" gives
        // 0.
        return trustedUuidList.size() - 1;
    }

    public static String[] getTrustedNames(DataBlock dataBlock) {
        String trustedStringInput = dataBlock.getString("trusted");
        trustedStringInput = trustedStringInput.substring(1, trustedStringInput.length() - 1);
        String[] trustedUuidArray = trustedStringInput.split(", ");
        List<String> trustedUuidList = new ArrayList<>();
        if (trustedUuidArray.length != 0) {
            trustedUuidList.addAll(List.of(trustedUuidArray));
        }
        List<String> trustedNames = new ArrayList<>();
        trustedUuidList.forEach(s -> {
            // Each entry is matched against the UUIDs of all offline players Bukkit knows. Entries
            // with no match, such as the empty one, add no name.
            Optional<OfflinePlayer> offlinePlayer = Arrays.stream(Bukkit.getOfflinePlayers()).filter(op -> op.getUniqueId().toString().equals(s)).findFirst();
            offlinePlayer.ifPresent(player -> trustedNames.add(player.getName()));
        });

        // The names are joined as list text and split back into an array. With no matches, the
        // result is one empty string rather than an empty array.
        return trustedNames.toString().substring(1, trustedNames.toString().length() - 1).split(", ");
    }

    /**
     * Overwrites the three lock keys in copyTo with the values from dataHolder; other keys in
     * copyTo are left as they were.
     */
    public static void copyData(DataBlock dataHolder, DataBlock copyTo) {
        copyTo.setBoolean("locked", dataHolder.getBoolean("locked"));
        copyTo.setString("owner", dataHolder.getString("owner"));
        copyTo.setString("trusted", dataHolder.getString("trusted"));
    }

    public static boolean archiveContainer(Block block) {
        // Non-container blocks return false. The owner comes from the owner key as a UUID string,
        // and UUID.fromString throws on a malformed value.
        if (block.getState() instanceof Container container) {
            DataBlock dataBlock = Main.getDataBlockManager().getDataBlock(block);
            OfflinePlayer owner = Bukkit.getOfflinePlayer(UUID.fromString(dataBlock.getString("owner")));

            List<ItemStack> items = SavesManager.loadFromDatabase(owner);
            // loadFromDatabase returns null when its read throws. This assert checks for that only
            // when the JVM runs with assertions enabled.
            assert items != null;
            // Non-null inventory slots are appended first, then the item from breakContainer (two
            // for a double chest). The whole list, earlier entries included, is saved back for the
            // owner.
            items.addAll(Arrays.stream(container.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList()));
            items.add(breakContainer(block));

            SavesManager.saveToDatabase(owner, items);
            return true;
        }
        return false;
    }
}
