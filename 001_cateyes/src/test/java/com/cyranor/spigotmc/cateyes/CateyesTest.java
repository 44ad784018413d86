/*
 * Runs the CatEyes plugin jar through StandInServer.run with scripted lines and checks the text it
 * prints for messages, effect changes and created files. Each test gets its own empty folder, so
 * two runs inside one test share config.yml and saves.db, while separate tests share nothing.
 * setConfig edits config.yml between runs or, fed through a lazy iterator, partway through one.
 * This lets a test switch the language or check state that must survive a restart.
 */
package com.cyranor.spigotmc.cateyes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test runs the plug-in jar on the stand-in server and reads what it printed.
 */
class CateyesTest {

    /**
     * JUnit makes a new empty directory for each test and injects it here; the server uses it as
     * its folder.
     */
    @TempDir
    File folder;

    /**
     * Every test that goes through here also fails if the server printed "[server] error". The
     * whole output is the failure message, so a failed check shows the full log.
     */
    private String run(String... lines) {
        String output = StandInServer.run(folder, new String[] {"target/cateyes.jar"}, lines);
        assertFalse(output.contains("[server] error"), output);
        return output;
    }

    /**
     * A plain text replace, not a YAML edit: if from is absent the file is rewritten unchanged and
     * nothing fails. config.yml must already exist, otherwise the IOException from readString is
     * rethrown unchecked.
     */
    private void setConfig(String from, String to) {
        try {
            Path config = folder.toPath().resolve("plugins/CatEyes/config.yml");
            Files.writeString(config, Files.readString(config).replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Pattern.quote keeps characters such as "+" literal. The -1 limit keeps trailing empty
     * strings, so a match at the very end still counts: "a+b+" splits into ["a", "b", ""], length
     * 3, count 2.
     */
    private static int count(String output, String text) {
        return output.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void enableCreatesFilesAndDisableStops() {
        // "stop" ends the run, so the output must show both the enable message and the stop
        // message.
        String output = run("stop");
        assertTrue(output.contains("[CatEyes] Successfully enabled CatEyes v1.0.0!"), output);
        assertTrue(output.contains("[server] stopped"), output);
        for (String file : new String[] {"config.yml", "languages/english.yml", "languages/swedish.yml", "saves.db"}) {
            assertTrue(new File(folder, "plugins/CatEyes/" + file).isFile(), file);
        }
    }

    @Test
    void infoShowsBanner() {
        // A line with no player name in front is sent from the console.
        String output = run("/cateyes");
        assertTrue(output.contains("CatEyes v1.0.0\nToggled night vision that stays on\nDeveloped by Cyranor"), output);
    }

    @Test
    void reloadReadsLanguageAndNeedsPermission() {
        // The stream is lazy, so the "swedish" marker rewrites config.yml only when the server
        // pulls that line: after the first refused reload and the op, and before the second
        // reload. An empty line takes its place in the script.
        Iterator<String> lines = Stream.of("join Alice", "Alice /cateyes reload", "op Alice", "swedish", "Alice /cateyes reload").map(line -> {
            if (line.equals("swedish")) {
                setConfig("language: english", "language: swedish");
                return "";
            }
            return line;
        }).iterator();
        // Calls StandInServer.run directly, so this run skips the "[server] error" check in run.
        String output = StandInServer.run(folder, new String[] {"target/cateyes.jar"}, lines);
        assertTrue(output.contains("[Alice] [CatEyes] You do not have permission to do that."), output);
        assertTrue(output.contains("[Alice] [CatEyes] Laddade om CatEyes v1.0.0."), output);
    }

    @Test
    void swedishChosenInConfig() {
        // An empty run only enables the plugin, which writes config.yml for the edit on the next
        // line.
        run();
        setConfig("language: english", "language: swedish");
        assertTrue(run("join Alice", "Alice /nightvision").contains("[Alice] [CatEyes] Mörkerseende aktiverat."));
    }

    @Test
    void nightvisionTogglesForSelfAndRefusesConsole() {
        // After the second toggle and five wait steps no effect is left. The console line at the
        // end is refused.
        String output = run("join Alice", "Alice /nightvision", "Alice /nightvision", "wait 5", "effects Alice", "/nightvision");
        assertTrue(output.contains("[effect] Alice +NIGHT_VISION\n[Alice] [CatEyes] Night vision activated."), output);
        assertTrue(output.contains("[effect] Alice -NIGHT_VISION\n[Alice] [CatEyes] Night vision deactivated."), output);
        assertTrue(output.contains("[effects] Alice: none"), output);
        assertTrue(output.contains("[console] [CatEyes] Only players can do that."), output);
    }

    @Test
    void nightvisionForOthers() {
        // After Bob quits, Alice's toggle for Bob is still expected to answer "activated for Bob",
        // while the unknown Carl gets "is not a player". Bob's rejoin and 15 waits bring his
        // effect back, and Bob, who is not op, is refused when he targets Alice.
        String output = run("join Alice", "op Alice", "join Bob", "Alice /nightvision Bob", "Alice /nightvision Bob", "quit Bob", "Alice /nightvision Bob",
                "Alice /nightvision Carl", "Alice /nightvision Alice", "join Bob", "wait 15", "Bob /nightvision Alice");
        assertTrue(output.contains("[effect] Bob +NIGHT_VISION\n[Bob] [CatEyes] Night vision activated.\n[Alice] [CatEyes] Night vision activated for Bob."), output);
        assertTrue(output.contains("[effect] Bob -NIGHT_VISION\n[Bob] [CatEyes] Night vision deactivated.\n[Alice] [CatEyes] Night vision deactivated for Bob."), output);
        assertTrue(output.contains("[Alice] [CatEyes] Night vision activated for Bob.\n[Alice] [CatEyes] Carl is not a player."), output);
        assertTrue(output.contains("[effect] Alice +NIGHT_VISION\n[Alice] [CatEyes] Night vision activated.\n"), output);
        assertTrue(output.contains("[effect] Bob +NIGHT_VISION\n[Bob] [CatEyes] Night vision activated.\n[Bob] [CatEyes] You do not have permission to do that."), output);
    }

    @Test
    void nightvisionBackAfterJoin() {
        // The first run turns the effect on and ends, and the second run starts on the same
        // saves.db.
        run("join Alice", "Alice /nightvision");
        // After 14 wait steps the effect is still missing; it must come back within the 15th.
        String output = run("join Alice", "wait 14", "effects Alice", "wait 1");
        assertTrue(output.contains("[effects] Alice: none\n[effect] Alice +NIGHT_VISION\n[Alice] [CatEyes] Night vision activated."), output);
    }

    @Test
    void nightvisionBackAfterClearAndRespawn() {
        String output = run("join Alice", "Alice /nightvision", "die Alice", "wait 1", "effects Alice", "wait 1", "effects Alice", "wait 3");
        // The check starts at the first removal. If the output holds no removal, indexOf gives -1
        // and substring throws, so the test errors instead of failing an assertion.
        String afterDeath = output.substring(output.indexOf("[effect] Alice -NIGHT_VISION"));
        assertTrue(afterDeath.contains("[effects] Alice: none\n[effect] Alice +NIGHT_VISION\n[effects] Alice: NIGHT_VISION"), output);
        // Exactly two additions after the death's removal; a third would mean the effect was
        // reapplied one time too many.
        assertEquals(2, count(afterDeath, "+NIGHT_VISION"), output);
    }

    @Test
    void nightvisionBackAfterMilk() {
        // Across both drinks the run must show a single removal, a moment with no effect, and
        // three additions in all.
        String output = run("join Alice", "Alice /nightvision", "drink Alice BREAD", "wait 2", "drink Alice MILK_BUCKET", "wait 1", "effects Alice", "wait 1");
        assertEquals(1, count(output, "-NIGHT_VISION"), output);
        assertTrue(output.contains("[effects] Alice: none"), output);
        assertEquals(3, count(output, "+NIGHT_VISION"), output);
    }
}
