/*
 * Runs the Security plugin jar through StandInServer.run, with the names of other plugins to load
 * placed before it in args, and checks the printed output of each script. Each test has a fresh
 * folder and a fresh args. A later run in the same test reuses the config.yml and storage that
 * earlier runs wrote, which is how restarts and saved state are tested. Script strings may hold
 * several lines separated by "\n". "config FROM|TO" lines are applied as the server pulls them, so
 * where they sit in the script decides which run or which reload sees the change.
 */
package com.cyranor.spigotmc.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test runs the plug-in jar on the stand-in server and reads what it printed. A line "config
 * FROM|TO" changes config.yml at that point of the run.
 */
class SecurityTest {

    static final String JAR = "target/security.jar";
    /**
     * Expands to six lines: Alice and Bob join, Alice places a chest at 0 64 0 holding five stone,
     * then locks it by command and click. Tests start with this to get a chest owned by Alice that
     * Bob cannot open.
     */
    static final String LOCKED = "join Alice\njoin Bob\nplace Alice CHEST 0 64 0\nput 0 64 0 STONE 5\nAlice /container lock\nclick Alice 0 64 0";

    @TempDir
    File folder;

    /**
     * Tests reassign this before a run to load Vault, ProtectionLib or Towny ahead of the jar.
     * JUnit creates a new test instance for each test method, so the jar alone is the default
     * again for the next test.
     */
    String[] args = {JAR};

    String run(String... lines) {
        // Each argument is split on "\n" first, so LOCKED and other multi-line strings turn into
        // single lines. The map is lazy: a config line rewrites the file only when the server
        // reaches it, and an empty line is passed on in its place. substring(7) drops "config ". A
        // line with no "|" throws ArrayIndexOutOfBoundsException, and any text after a second "|"
        // is ignored.
        Iterator<String> iterator = Arrays.stream(lines).flatMap(line -> Arrays.stream(line.split("\n"))).map(line -> {
            if (line.startsWith("config ")) {
                config(line.substring(7).split("\\|")[0], line.substring(7).split("\\|")[1]);
                return "";
            }
            return line;
        }).iterator();
        String output = StandInServer.run(folder, args, iterator);
        assertFalse(output.contains("[server] error"), output);
        return output;
    }

    /**
     * A literal text replace in config.yml. The file must exist, so an edit in a test's first run
     * works only once enabling has written it.
     */
    void config(String from, String to) {
        try {
            Path config = folder.toPath().resolve("plugins/Security/config.yml");
            Files.writeString(config, Files.readString(config).replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The -1 limit keeps trailing empty parts, so a match at the end of the output still counts.
     */
    static int count(String output, String text) {
        return output.split(Pattern.quote(text), -1).length - 1;
    }

    /**
     * Checks every text and names the missing one along with the whole output.
     */
    static void assertHas(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), "missing " + text + " in\n" + output);
        }
    }

    @Test
    void enableFindsPluginsAndStorage() {
        // With no economy or protection plugin loaded, no connection is reported, and the default
        // storage file is still created.
        String output = run();
        assertFalse(output.contains("Successfully connected"), output);
        assertTrue(new File(folder, "plugins/Security/saves.db").isFile());
        args = new String[] {"Vault", "ProtectionLib", JAR};
        assertHas(run(), "[Security] Successfully connected to Vault.", "[Security] Successfully connected to ProtectionLib.",
                "[Security] lock_setting set to 'EVERYWHERE'", "[Security] Successfully enabled Security v1.0.0!");
    }

    @Test
    void buildSettingDowngradesWithoutItsPlugins() {
        // The first run enables on the default setting and only then rewrites it, so the next run
        // is the first to read TOWNY_TOWNS_CAN_BUILD.
        run("config EVERYWHERE|TOWNY_TOWNS_CAN_BUILD");
        // Without ProtectionLib or Towny the setting steps down twice, to TOWNY_TOWNS and then
        // EVERYWHERE. The two warnings are expected back to back with no separator.
        assertHas(run(), "[Security] Could not use 'TOWNY_TOWNS_CAN_BUILD' because ProtectionLib is not present!Could not use 'TOWNY_TOWNS' because TownyAdvanced is not present!",
                "lock_setting set to 'EVERYWHERE'");
        args = new String[] {"Towny", JAR};
        assertHas(run(), "lock_setting set to 'TOWNY_TOWNS'");
        args = new String[] {"Towny", "ProtectionLib", JAR};
        // Enabling reads TOWNY_TOWNS_CAN_BUILD before the config line switches the file to
        // CAN_BUILD, which the next run reads.
        assertHas(run("config TOWNY_TOWNS_CAN_BUILD|CAN_BUILD"), "lock_setting set to 'TOWNY_TOWNS_CAN_BUILD'");
        args = new String[] {JAR};
        // With only the jar loaded, CAN_BUILD lacks ProtectionLib and falls back to EVERYWHERE.
        assertHas(run(), "Could not use 'CAN_BUILD' because ProtectionLib is not present!", "lock_setting set to 'EVERYWHERE'");
    }

    @Test
    void infoBannerReloadAndCommandRefusals() {
        args = new String[] {"ProtectionLib", JAR};
        // Before op, Alice sees the banner, is refused reload and gets the usage line for the
        // unknown "load". The console cannot lock. After op, the config line changes the setting
        // during the run, and Alice's reload reports CAN_BUILD.
        String output = run("join Alice", "Alice /security", "Alice /security reload", "Alice /security load", "/container lock", "op Alice", "config EVERYWHERE|CAN_BUILD", "Alice /security reload");
        assertHas(output, "[Alice] \n~~~~~~~~~~~~~~~~~~~~\nSecurity v1.0.0\nLocks containers, trusts players and archives containers into an item bank\nDeveloped by Cyranor from Acme Studios",
                "[Alice] [Security] You do not have permission to do that.\n[Alice] /security [reload]\n[console] [Security] Only players can do that.", "[Security] lock_setting set to 'CAN_BUILD'\n[Alice] [Security] Reloaded Security v1.0.0.");
    }

    @Test
    void lockCostsMoneyThroughVault() {
        args = new String[] {"Vault", JAR};
        // With 9 money the lock is refused and the click simply opens the chest. With 10, ten
        // dollars are taken and the chest is locked, so Bob is refused.
        String output = run("join Alice", "place Alice CHEST 0 64 0", "money Alice 9", "Alice /container lock", "click Alice 0 64 0",
                "money Alice 10", "Alice /container lock", "click Alice 0 64 0", "join Bob", "click Bob 0 64 0");
        assertHas(output, "[Alice] [Security] You do not have enough money.\n[open] Alice CHEST: empty",
                "[Alice] [Security] 10 dollars were taken for the lock.\n[Alice] [Security] Container locked.", "[Bob] [Security] This container is locked by someone else.");
    }

    @Test
    void lockedContainerOpensOnlyForOwnerTrustedAndBypass() {
        // While the trust for Carl waits for a click, Alice's second lock command is refused as an
        // unfinished action, and her click still answers for the pending lock. Only the retried
        // trust records Carl. Dave opens the chest through his bypass permission.
        String output = run(LOCKED, "join Carl", "join Dave", "perm Dave security.container.bypass.others", "Alice /container lock", "Alice /container trust Carl", "click Alice 0 64 0",
                "Alice /container trust Carl", "click Alice 0 64 0", "click Bob 0 64 0", "click Alice 0 64 0", "click Carl 0 64 0", "click Dave 0 64 0");
        assertHas(output, "[Alice] [Security] Finish your last action first.\n[Alice] [Security] This container is already locked.", "[Alice] [Security] Carl is now trusted.",
                "[Bob] [Security] This container is locked by someone else.\n[open] Alice CHEST: 0=STONE x5\n[open] Carl CHEST: 0=STONE x5\n[open] Dave CHEST: 0=STONE x5");
        // Bob is never shown the chest's contents.
        assertFalse(output.contains("[open] Bob"), output);
    }

    @Test
    void unlockByOwnerOnly() {
        // Bob's unlock attempt is refused and does not open the chest. After Alice unlocks, Bob
        // can open it, and a second unlock reports the chest as not locked.
        String output = run(LOCKED, "Bob /container unlock", "click Bob 0 64 0", "Alice /container unlock", "click Alice 0 64 0", "click Bob 0 64 0",
                "Alice /container unlock", "click Alice 0 64 0");
        assertHas(output, "[Bob] [Security] Click a container to unlock it.\n[Bob] [Security] This container is locked by someone else.\n[Alice]",
                "[Alice] [Security] Container unlocked.", "[open] Bob CHEST: 0=STONE x5", "[Alice] [Security] This container is not locked.");
    }

    @Test
    void trustAndUntrustRules() {
        // The first run only lowers the trust limit from 5 to 2, so with Bob and Carl trusted,
        // trusting Dave hits the limit.
        run("config limit: 5|limit: 2");
        // After untrusting Bob, the config line turns trusting off, and the console reload makes
        // it take effect before the last trust.
        String output = run(LOCKED, "join Carl", "join Dave", "Alice /container trust Alice", "Alice /container untrust Zed", "Alice /container trust Bob", "click Alice 0 64 0",
                "Alice /container trust Bob", "click Alice 0 64 0", "Alice /container trust Carl", "click Alice 0 64 0", "Alice /container trust Dave", "click Alice 0 64 0",
                "Alice /container untrust Bob", "click Alice 0 64 0", "Alice /container untrust Bob", "click Alice 0 64 0", "click Bob 0 64 0",
                "config allow: true|allow: false", "/security reload", "Alice /container trust Dave", "click Alice 0 64 0");
        assertHas(output, "[Alice] [Security] You cannot trust or untrust yourself.", "[Alice] [Security] Zed is not a player.", "[Alice] [Security] Bob is now trusted.",
                "[Alice] [Security] Bob is already trusted.", "[Alice] [Security] Carl is now trusted.", "[Alice] [Security] This container trusts as many players as it may.",
                "[Alice] [Security] Bob is no longer trusted.", "[Alice] [Security] Bob is not trusted.", "[Bob] [Security] This container is locked by someone else.",
                "[Alice] [Security] Trusting players is turned off.");
    }

    @Test
    void trustCoversBothHalvesOfDoubleChest() {
        // The chest at 1 64 0 sits next to the locked one. Trusting Bob through it lets Bob open
        // both halves, hence two matching lines. Untrusting through the old half locks Bob out of
        // the new one.
        String output = run(LOCKED, "place Alice CHEST 1 64 0", "wait 5", "Alice /container trust Bob", "click Alice 1 64 0", "click Bob 0 64 0", "click Bob 1 64 0",
                "Alice /container untrust Bob", "click Alice 0 64 0", "click Bob 1 64 0");
        assertEquals(2, count(output, "[open] Bob CHEST: 0=STONE x5"), output);
        assertHas(output, "[Alice] [Security] Bob is no longer trusted.\n[open] Alice CHEST: 0=STONE x5\n[Bob] [Security] This container is locked by someone else.");
    }

    @Test
    void infoShowsOwnerAndTrusted() {
        // Before any lock, info reports the chest as unlocked. Bob is trusted but not op and is
        // expected to see only the owner, while op Dave sees the trusted list too.
        String output = run("join Alice", "place Alice CHEST 0 64 0", "Alice /container info", "click Alice 0 64 0", "Alice /container lock", "click Alice 0 64 0", "join Bob", "join Carl", "join Dave",
                "op Dave", "Alice /container trust Bob", "click Alice 0 64 0", "Alice /container trust Carl", "click Alice 0 64 0",
                "Alice /container info", "click Alice 0 64 0", "Bob /container info", "click Bob 0 64 0", "Dave /container info", "click Dave 0 64 0");
        assertHas(output, "[Alice] [Security] This container is not locked.", "[Alice] [Security] Locked by you, trusting Bob and Carl.", "[Bob] [Security] Locked by Alice.\n",
                "[Dave] [Security] Locked by Alice, trusting Bob and Carl.");
    }

    @Test
    void blockedWorldsRefuseLocks() {
        run("config block_worlds: []|block_worlds: [nether]");
        // The chest in the nether is refused. The rest of LOCKED, without its first join, locks a
        // chest back in the main world.
        String output = run("join Alice", "tp Alice nether", "place Alice CHEST 0 64 0", "Alice /container lock", "click Alice 0 64 0", "tp Alice world", LOCKED.replace("join Alice\n", ""));
        assertHas(output, "[Alice] [Security] Containers cannot be locked in this world.", "[Alice] [Security] Container locked.");
    }

    @Test
    void buildSettingCanBuildAsksProtectionLib() {
        args = new String[] {"ProtectionLib", JAR};
        run("config EVERYWHERE|CAN_BUILD");
        // The protected spot refuses Alice's first lock. The bypass permission lets her second
        // lock through.
        String output = run("protect 0 64 0 Bob", LOCKED, "perm Alice security.container.bypass.lock", "Alice /container lock", "click Alice 0 64 0");
        assertHas(output, "[Alice] [Security] You cannot do that here.", "[Alice] [Security] Container locked.");
    }

    @Test
    void buildSettingsTownyTownsAndWild() {
        args = new String[] {"Towny", JAR};
        run("config EVERYWHERE|TOWNY_TOWNS");
        // Under TOWNY_TOWNS, the lock before the claim at 0 0 is refused and the one after it
        // succeeds.
        String towns = run(LOCKED, "claim 0 0", "Alice /container lock", "click Alice 0 64 0");
        assertHas(towns, "[Alice] [Security] You cannot do that here.", "[Alice] [Security] Container locked.");
        // Two chests, at 20 64 0 under a claim and at 40 64 0 without one, must give one refusal
        // and one successful lock.
        String wild = run("config TOWNY_TOWNS|TOWNY_WILD", "join Alice", "place Alice CHEST 20 64 0", "claim 20 0", "Alice /container lock", "click Alice 20 64 0",
                "place Alice CHEST 40 64 0", "Alice /container lock", "click Alice 40 64 0");
        assertHas(wild, "[Alice] [Security] You cannot do that here.", "[Alice] [Security] Container locked.");
    }

    @Test
    void archiveOnceWithConfirmAndCancel() {
        // Bob, not op, is refused. Cancel leaves the chest intact and opens it. Confirm archives
        // it, and a second confirm finds nothing pending. Two items are the five-stone stack plus
        // one item for the chest itself.
        String output = run(LOCKED, "Bob /container archive", "op Alice", "Alice /container archive", "click Alice 0 64 0", "Alice /container archive cancel", "click Alice 0 64 0",
                "Alice /container archive", "click Alice 0 64 0", "Alice /container archive confirm", "Alice /container archive confirm", "Alice /itembank count", "click Alice 0 64 0");
        assertHas(output, "[Bob] [Security] You do not have permission to do that.",
                "[Alice] [Security] Archive this container into its owner's item bank?\n| [Archive] [run: /container archive confirm]",
                "[Cancel] [run: /container archive cancel]", "[Alice] [Security] The container was not archived.\n[open] Alice CHEST: 0=STONE x5",
                "[Alice] [Security] Container archived.\n[Alice] [Security] There is nothing to confirm.\n[Alice] [Security] Your item bank holds 2 items.");
        // The chest opens on the cancel and again on the last click after archiving, two times in
        // all.
        assertEquals(2, count(output, "[open] Alice"), output);
    }

    @Test
    void archiveToggleStaysUntilToggledOff() {
        // In toggle mode every click asks again, so two confirmations archive both chests. After
        // toggling off, a click just opens the new chest. Three items are the stone stack plus one
        // chest item for each archived container.
        String output = run(LOCKED, "place Alice CHEST 5 64 0", "Alice /container lock", "click Alice 5 64 0", "op Alice", "Alice /container archive toggle",
                "click Alice 0 64 0", "Alice /container archive confirm", "click Alice 5 64 0", "Alice /container archive confirm", "Alice /container archive toggle",
                "place Alice CHEST 9 64 0", "click Alice 9 64 0", "Alice /itembank count");
        assertEquals(2, count(output, "[Alice] [Security] Container archived."), output);
        assertHas(output, "[Alice] [Security] Archive mode off.\n[open] Alice CHEST: empty\n[Alice] [Security] Your item bank holds 3 items.");
    }

    @Test
    void itembankClaimsRefusesWhenFullAndSavesOnClose() {
        StringBuilder lines = new StringBuilder("join Alice\nop Alice");
        for (int chest = 0; chest < 2; chest++) {
            lines.append("\nplace Alice CHEST ").append(chest * 5).append(" 64 0\nAlice /container lock\nclick Alice ").append(chest * 5).append(" 64 0");
            // Chest 0 gets 27 stacks of 64 stone and chest 5 gets 10, so the bank ends with
            // 27+1+10+1 = 39 entries, with the chest items at indexes 27 and 38, as the GUI line
            // expects.
            lines.append(("\nput " + chest * 5 + " 64 0 STONE 64").repeat(chest == 0 ? 27 : 10));
            lines.append("\nAlice /container archive\nclick Alice ").append(chest * 5).append(" 64 0\nAlice /container archive confirm");
        }
        lines.append("\nAlice /itembank");
        // Claims 37 slots in order. The 36 claims for indexes 0 to 35 fill the 36 inventory slots,
        // index 27 being a chest item, so the 37th claim is refused as a full inventory.
        for (int slot = 0; slot < 37; slot++) {
            lines.append("\nslot Alice ").append(slot);
        }
        // Closing the GUI saves the claims. Indexes 36, 37 and 38 remain, two stone stacks and a
        // chest, and the reopened bank lists them at 0, 1 and 2.
        String output = run(lines + "\ninv Alice\nclose Alice\nAlice /itembank count\nAlice /itembank");
        assertHas(output, "[gui] Alice Alice's item bank: 0=STONE x64", "27=CHEST x1", "38=CHEST x1", "[Alice] [Security] Your inventory is full.\n[inv] Alice: 0=STONE x64",
                "35=STONE x64\n[Alice] [Security] Your item bank holds 3 items.\n[gui] Alice Alice's item bank: 0=STONE x64, 1=STONE x64, 2=CHEST x1\n");
    }

    @Test
    void itembankCountAndJoinMessage() {
        // The count is 0 before archiving and 2 after. After the rejoin the count at wait 9
        // arrives first, and the join message only after the tenth wait step.
        String output = run(LOCKED, "Alice /itembank count", "op Alice", "Alice /container archive", "click Alice 0 64 0", "Alice /container archive confirm",
                "quit Alice", "join Alice", "wait 9", "Alice /itembank count", "wait 1");
        assertHas(output, "[Alice] [Security] Your item bank holds 0 items.",
                "[Alice] [Security] Your item bank holds 2 items.\n[Alice] [Security] Your item bank holds 2 items. Type /itembank to claim them.");
    }

    @Test
    void quitClearsQueues() {
        // Quitting drops the pending unlock, so the later archive is not refused as unfinished. It
        // also drops the pending archive, so confirm finds nothing and info asks for a fresh
        // click.
        String output = run(LOCKED, "op Alice", "Alice /container unlock", "quit Alice", "join Alice", "Alice /container archive", "click Alice 0 64 0", "quit Alice", "join Alice",
                "Alice /container archive confirm", "Alice /container info");
        assertFalse(output.contains("Finish your last action first."), output);
        assertHas(output, "[Alice] [Security] There is nothing to confirm.\n[Alice] [Security] Click a container to see its lock.");
    }

    @Test
    void chestBesideLockedChestExtendsLock() {
        // Bob's click on the new chest is already refused before Alice's extension message
        // appears. Bob's own pair at 7 and 8 never gets an extension message.
        String output = run(LOCKED, "place Alice CHEST 1 64 0", "wait 4", "click Bob 1 64 0", "wait 1", "place Bob CHEST 7 64 0", "place Bob CHEST 8 64 0", "wait 5");
        assertHas(output, "[Bob] [Security] This container is locked by someone else.\n[Alice] [Security] The lock was extended to the new chest.");
        assertFalse(output.contains("[Bob] [Security] The lock was extended"), output);
    }

    @Test
    void hopperCannotTakeFromLockedContainer() {
        // The hopper under the locked chest is cancelled. Once Alice locks her hopper too, stone
        // moves between her two containers. Bob's hopper under Alice's locked hopper is cancelled.
        String output = run(LOCKED, "place Alice HOPPER 0 63 0", "hopper 0 64 0 0 63 0", "Alice /container lock", "click Alice 0 63 0", "hopper 0 64 0 0 63 0",
                "place Bob HOPPER 0 62 0", "Bob /container lock", "click Bob 0 62 0", "hopper 0 63 0 0 62 0");
        assertHas(output, "[hopper] cancelled\n[Alice] [Security] Click a container to lock it.", "[open] Alice HOPPER: empty\n[hopper] moved STONE\n",
                "[open] Bob HOPPER: empty\n[hopper] cancelled");
    }

    @Test
    void disableSavesLocksAndOpenItembanks() {
        // The run ends with Alice's item bank open after claiming slot 0, so the trust and the
        // claim must be saved when the plugin is disabled.
        run(LOCKED, "Alice /container trust Bob", "click Alice 0 64 0", "op Alice", "place Alice CHEST 5 64 0", "put 5 64 0 DIRT 3", "Alice /container lock", "click Alice 5 64 0",
                "Alice /container archive", "click Alice 5 64 0", "Alice /container archive confirm", "Alice /itembank", "slot Alice 0");
        String output = run("join Alice", "join Bob", "join Carl", "click Carl 0 64 0", "click Bob 0 64 0", "Alice /itembank count");
        // Carl is still refused, Bob still trusted. One item remains: the DIRT x3 stack and the
        // chest item, minus the claimed slot.
        assertHas(output, "[Carl] [Security] This container is locked by someone else.\n[open] Bob CHEST: 0=STONE x5", "[Alice] [Security] Your item bank holds 1 item.");
    }

    /**
     * Runs on the MariaDB or MySQL server that config.yml names (see the README); it fails when none is there.
     */
    @Nested
    class MysqlStorage {

        @Test
        void lockAndItembankSurviveRestart() throws SQLException {
            try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/security", "security", "security")) {
                // Drops the plugin's tables first so every run of this test starts from empty
                // storage.
                connection.createStatement().execute("DROP TABLE IF EXISTS security_itembank, cyranor_datablocks");
            }
            // Written during the first run, so only later runs read mysql: true.
            run("config mysql: false|mysql: true");
            // The first run created saves.db. Deleting it lets the last check show that the
            // database runs never recreate it.
            assertTrue(new File(folder, "plugins/Security/saves.db").delete());
            run(LOCKED, "op Alice", "place Alice CHEST 5 64 0", "put 5 64 0 DIRT 3", "Alice /container lock", "click Alice 5 64 0",
                    "Alice /container archive", "click Alice 5 64 0", "Alice /container archive confirm");
            // The lock, the archived DIRT x3 and the chest item must all come back from the
            // database after a restart.
            String output = run("join Alice", "join Bob", "click Bob 0 64 0", "Alice /itembank");
            assertHas(output, "[Bob] [Security] This container is locked by someone else.", "[gui] Alice Alice's item bank: 0=DIRT x3, 1=CHEST x1");
            assertFalse(new File(folder, "plugins/Security/saves.db").exists());
        }
    }
}
