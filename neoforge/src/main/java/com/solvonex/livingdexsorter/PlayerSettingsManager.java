package com.solvonex.livingdexsorter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Manages per-player sorting settings.
 * Each player can have their own sorting configuration.
 */
public class PlayerSettingsManager {
    /**
     * Pretty printing keeps the per-player JSON files readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path SETTINGS_DIR = FMLPaths.CONFIGDIR.get().resolve("livingdex-sorter-players");

    // Cache of player settings
    private static final Map<UUID, PlayerSettings> cache = new HashMap<>();

    /**
     * Per-player sorting settings - mirrors LivingDexConfig structure.
     */
    public static class PlayerSettings implements SortingSettings {
        /**
         * Box numbers are 1-based as shown in the UI; the getters ending in 0 subtract one.
         */
        public int livingDexStartBox = 1;
        public int livingDexEndBox = 35;

        public int duplicateStartBox = 36;
        public int duplicateEndBox = 40;

        public int variantStartBox = 41;
        public int variantEndBox = 45;

        public int pokemonPerBox = 30;

        public List<Integer> excludedBoxes = new ArrayList<>();
        public boolean preferShinies = false;
        public List<String> regionalFormAspects = new ArrayList<>(List.of(
                "alolan", "galarian", "hisuian", "paldean"
        ));

        // Placeholder mechanism
        public boolean useDuplicatesAsPlaceholders = false;
        public String placeholderPriority = "pre_evolution_only";

        // Display settings
        public boolean showSortStatistics = true;

        // Convert UI 1-indexed to internal 0-indexed
        public int getLivingDexStartBox0() { return livingDexStartBox - 1; }
        public int getLivingDexEndBox0() { return livingDexEndBox - 1; }
        public int getDuplicateStartBox0() { return duplicateStartBox - 1; }
        public int getDuplicateEndBox0() { return duplicateEndBox - 1; }
        public int getVariantStartBox0() { return variantStartBox - 1; }
        public int getVariantEndBox0() { return variantEndBox - 1; }

        /**
         * With the defaults this is 44, the 0-based index of box 45.
         */
        public int getMaxBox0() {
            return Math.max(Math.max(getLivingDexEndBox0(), getDuplicateEndBox0()), getVariantEndBox0());
        }

        /**
         * With the defaults this is (35 - 1 + 1) * 30 = 1050 slots; an end below the start gives
         * zero or a negative count.
         */
        public int getLivingDexCapacity() {
            return (livingDexEndBox - livingDexStartBox + 1) * pokemonPerBox;
        }

        /**
         * Defaults give (40 - 36 + 1) * 30 = 150.
         */
        public int getDuplicateCapacity() {
            return (duplicateEndBox - duplicateStartBox + 1) * pokemonPerBox;
        }

        public int getVariantCapacity() {
            return (variantEndBox - variantStartBox + 1) * pokemonPerBox;
        }

        /**
         * The list holds 1-based box numbers, so the 0-based index is shifted back before the
         * lookup.
         */
        public boolean isBoxExcluded(int box0) {
            return excludedBoxes.contains(box0 + 1);
        }

        // Interface getters backed by the public fields
        @Override public int getPokemonPerBox() { return pokemonPerBox; }
        @Override public boolean getPreferShinies() { return preferShinies; }
        @Override public boolean getUseDuplicatesAsPlaceholders() { return useDuplicatesAsPlaceholders; }
        @Override public String getPlaceholderPriority() { return placeholderPriority; }
        @Override public List<String> getRegionalFormAspects() { return regionalFormAspects; }

        /**
         * Create a copy of global config as starting point.
         */
        public static PlayerSettings fromGlobalConfig() {
            LivingDexConfig global = LivingDexConfig.get();
            PlayerSettings settings = new PlayerSettings();

            settings.livingDexStartBox = global.livingDexStartBox;
            settings.livingDexEndBox = global.livingDexEndBox;
            settings.duplicateStartBox = global.duplicateStartBox;
            settings.duplicateEndBox = global.duplicateEndBox;
            settings.variantStartBox = global.variantStartBox;
            settings.variantEndBox = global.variantEndBox;
            settings.pokemonPerBox = global.pokemonPerBox;
            // The lists are copied so that per-player edits never change the global config's
            // lists.
            settings.excludedBoxes = new ArrayList<>(global.excludedBoxes);
            settings.preferShinies = global.preferShinies;
            settings.regionalFormAspects = new ArrayList<>(global.regionalFormAspects);
            settings.useDuplicatesAsPlaceholders = global.useDuplicatesAsPlaceholders;
            settings.placeholderPriority = global.placeholderPriority;
            settings.showSortStatistics = global.showSortStatistics;

            return settings;
        }
    }

    /**
     * Get settings for a player. Loads from disk if not cached.
     * Creates default settings based on global config if none exist.
     */
    public static PlayerSettings get(UUID playerId) {
        // A cache hit returns the same instance every time, so changes made to it become visible
        // everywhere and are persisted by save(playerId).
        if (cache.containsKey(playerId)) {
            return cache.get(playerId);
        }

        Path playerFile = SETTINGS_DIR.resolve(playerId.toString() + ".json");

        if (Files.exists(playerFile)) {
            try {
                String json = Files.readString(playerFile);
                // Gson builds the object through the no-arg constructor, so fields missing from
                // the file keep the class defaults, not the global config.
                PlayerSettings settings = GSON.fromJson(json, PlayerSettings.class);
                // An empty file parses to null; fall back to defaults then
                if (settings != null) {
                    cache.put(playerId, settings);
                    return settings;
                }
            } catch (IOException | JsonParseException e) {
                // After a read or parse failure, execution falls through to global defaults, and the
                // save below overwrites the file.
                LivingDexSorter.LOGGER.error("Failed to load settings for player {}", playerId, e);
            }
        }

        // Create new settings from global config
        PlayerSettings settings = PlayerSettings.fromGlobalConfig();
        cache.put(playerId, settings);
        // Writing at once means the file exists on the next load.
        save(playerId, settings);
        return settings;
    }

    /**
     * Save settings for a player.
     */
    public static void save(UUID playerId, PlayerSettings settings) {
        try {
            // This does nothing when the directory already exists.
            Files.createDirectories(SETTINGS_DIR);
            Path playerFile = SETTINGS_DIR.resolve(playerId.toString() + ".json");
            // This replaces any earlier file content.
            Files.writeString(playerFile, GSON.toJson(settings));
        } catch (IOException e) {
            LivingDexSorter.LOGGER.error("Failed to save settings for player {}", playerId, e);
        }
    }

    /**
     * Save settings for a player (uses cached version).
     */
    public static void save(UUID playerId) {
        // Players who are not cached are skipped, so no file is created for them.
        if (cache.containsKey(playerId)) {
            save(playerId, cache.get(playerId));
        }
    }

    /**
     * Reset a player's settings to defaults from global config.
     */
    public static void reset(UUID playerId) {
        PlayerSettings settings = PlayerSettings.fromGlobalConfig();
        // Callers still holding the old instance keep the stale settings.
        cache.put(playerId, settings);
        save(playerId, settings);
    }

    /**
     * Remove a player from cache.
     */
    public static void unload(UUID playerId) {
        if (cache.containsKey(playerId)) {
            // Saving first means the next get() reloads these values from disk.
            save(playerId); // Save before unloading
            cache.remove(playerId);
        }
    }
}
