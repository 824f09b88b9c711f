package com.solvonex.livingdexsorter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;

import standin.StandInServer;

/**
 * Base of the tests both mods run: starts the mod on the stand-in server with a fresh config and
 * plays console lines as a user types them.
 */
abstract class StandInServerTest {
    static final Path CONFIG_DIR = StandInServer.gameDir().resolve("config");
    static final Path PLAYER_FILE = CONFIG_DIR.resolve("livingdex-sorter-players/" + StandInServer.PLAYER_UUID + ".json");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach
    void freshConfig() throws IOException {
        PlayerSettingsManager.unload(StandInServer.PLAYER_UUID);
        if (Files.exists(CONFIG_DIR)) {
            try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        LivingDexConfig.reload();
    }

    /** Writes the global config file and reloads it. */
    static void config(String json) throws IOException {
        Files.writeString(CONFIG_DIR.resolve("livingdex-sorter.json"), json);
        LivingDexConfig.reload();
    }

    /** A config with these living dex, duplicate and variant ranges. */
    static void ranges(int livingStart, int livingEnd, int dupStart, int dupEnd, int varStart, int varEnd) throws IOException {
        config("{\"livingDexStartBox\": " + livingStart + ", \"livingDexEndBox\": " + livingEnd
                + ", \"duplicateStartBox\": " + dupStart + ", \"duplicateEndBox\": " + dupEnd
                + ", \"variantStartBox\": " + varStart + ", \"variantEndBox\": " + varEnd + "}");
    }

    /** Starts the server on a PC of that many boxes; each Pokémon is "species box slot [shiny] [aspect]". */
    void start(int boxes, String... pokemon) throws Exception {
        List<String> entries = new ArrayList<>();
        for (String description : pokemon) {
            String[] words = description.split(" ");
            List<String> aspects = Arrays.stream(words).skip(3).filter(word -> !word.equals("shiny")).map(word -> "\"" + word + "\"").toList();
            entries.add("{\"species\": \"" + words[0] + "\", \"box\": " + words[1] + ", \"slot\": " + words[2]
                    + ", \"shiny\": " + description.contains(" shiny") + ", \"aspects\": " + aspects + "}");
        }
        server = new StandInServer("{\"boxes\": " + boxes + ", \"pokemon\": " + entries + "}",
                new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Plays the lines and returns what the console printed for them. */
    String play(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** "species [shiny] [aspects]" in that box and slot, counted from 1; null when empty. */
    String at(int box, int slot) {
        Pokemon pokemon = Cobblemon.INSTANCE.getStorage().getPC(server.getPlayer()).get(new PCPosition(box - 1, slot - 1));
        if (pokemon == null) {
            return null;
        }
        return String.join(" ", pokemon.getSpecies().getName(), pokemon.getShiny() ? "shiny" : "", String.join(" ", pokemon.getAspects())).trim().replaceAll(" +", " ");
    }

    static String playerFile() throws IOException {
        return Files.readString(PLAYER_FILE);
    }
}
