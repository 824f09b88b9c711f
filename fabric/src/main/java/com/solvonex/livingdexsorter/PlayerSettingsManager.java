/*
 * Keeps one set of sorting settings per player UUID, cached in a static map and stored as JSON
 * with one file per player under a folder in the Fabric config directory. get returns the cached
 * object; failing that, it parses the player's file; failing that, it copies the global config and
 * writes it out. reset and unload both write through save, so the file tracks the cached copy. The
 * settings hold 1-based box numbers and give the sorter 0-based ones through the SortingSettings
 * getters.
 */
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

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages per-player sorting settings.
 * Each player has their own config file with independent settings.
 */
public class PlayerSettingsManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; the folder itself is only created inside save.
     */
    private static final Path SETTINGS_DIR = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("livingdex-sorter-players");

    // In-memory cache of loaded settings
    private static final Map<UUID, PlayerSettings> cache = new HashMap<>();

    /**
     * Per-player sorting settings.
     * Implements SortingSettings so it can be used with PCStorageSorter.
     */
    public static class PlayerSettings implements SortingSettings {
        // Box organization
        public int livingDexStartBox = 1;
        /**
         * Ranges are 1-based and inclusive, so with 30 per box the defaults give 34 × 30 = 1020
         * living dex slots, 4 × 30 = 120 duplicate slots and 2 × 30 = 60 variant slots.
         */
        public int livingDexEndBox = 34;
        public int duplicateStartBox = 35;
        public int duplicateEndBox = 38;
        public int variantStartBox = 39;
        public int variantEndBox = 40;

        // General settings
        public int pokemonPerBox = 30;
        /**
         * Holds 1-based box numbers; isBoxExcluded adds 1 to the 0-based index before looking it
         * up.
         */
        public List<Integer> excludedBoxes = new ArrayList<>();

        // Naming
        public String livingDexNamingPattern = "dex_range";
        public String duplicateBoxName = "Duplicates";
        public String variantBoxName = "Variants";
        public boolean numberExtraBoxes = true;

        // Duplicate handling
        public boolean preferShinies = false;
        /**
         * Wrapped in an ArrayList because List.of returns an immutable list.
         */
        public List<String> regionalFormAspects = new ArrayList<>(List.of(
                "alolan", "galarian", "hisuian", "paldean"
        ));

        // Placeholder filling
        public boolean useDuplicatesAsPlaceholders = false;
        /**
         * The sorter recognises "pre_evolution_only" and "any_in_family"; any other string is
         * treated like "any_in_family".
         */
        public String placeholderPriority = "pre_evolution_only";

        // Messages
        public boolean showSortStatistics = true;
        public boolean showBoxRenameMessage = true;
        public boolean renameBoxes = true;

        // SortingSettings implementation (box numbers are 1-based in the settings, 0-based here)
        @Override public int getLivingDexStartBox0() { return livingDexStartBox - 1; }
        @Override public int getLivingDexEndBox0() { return livingDexEndBox - 1; }
        @Override public int getDuplicateStartBox0() { return duplicateStartBox - 1; }
        @Override public int getDuplicateEndBox0() { return duplicateEndBox - 1; }
        @Override public int getVariantStartBox0() { return variantStartBox - 1; }
        @Override public int getVariantEndBox0() { return variantEndBox - 1; }
        /**
         * Takes only the end boxes into account; with the defaults it is max(33, 37, 39) = 39, so
         * the sorter scans boxes 0 through 39.
         */
        @Override public int getMaxBox0() { return Math.max(Math.max(getLivingDexEndBox0(), getDuplicateEndBox0()), getVariantEndBox0()); }
        /**
         * Counts every box in the range, excluded ones included; with the defaults (34 − 1 + 1) ×
         * 30 = 1020, which is the highest dex number the placeholder pass checks.
         */
        @Override public int getLivingDexCapacity() { return (livingDexEndBox - livingDexStartBox + 1) * pokemonPerBox; }
        @Override public int getDuplicateCapacity() { return (duplicateEndBox - duplicateStartBox + 1) * pokemonPerBox; }
        @Override public int getVariantCapacity() { return (variantEndBox - variantStartBox + 1) * pokemonPerBox; }
        @Override public boolean isBoxExcluded(int box0) { return excludedBoxes.contains(box0 + 1); }
        @Override public int getPokemonPerBox() { return pokemonPerBox; }
        @Override public boolean getPreferShinies() { return preferShinies; }
        @Override public boolean getUseDuplicatesAsPlaceholders() { return useDuplicatesAsPlaceholders; }
        @Override public String getPlaceholderPriority() { return placeholderPriority; }
        @Override public List<String> getRegionalFormAspects() { return regionalFormAspects; }
        @Override public boolean getShowBoxRenameMessage() { return showBoxRenameMessage; }
        @Override public String getLivingDexNamingPattern() { return livingDexNamingPattern; }
        @Override public String getDuplicateBoxName() { return duplicateBoxName; }
        @Override public String getVariantBoxName() { return variantBoxName; }
        @Override public boolean getNumberExtraBoxes() { return numberExtraBoxes; }
        @Override public boolean getRenameBoxes() { return renameBoxes; }

        /**
         * Copy settings from global config
         */
        public static PlayerSettings fromGlobalConfig() {
            // The lists are copied into new ArrayLists, so editing one player's lists leaves the
            // global config and other players unchanged.
            LivingDexConfig global = LivingDexConfig.get();
            PlayerSettings settings = new PlayerSettings();

            settings.livingDexStartBox = global.livingDexStartBox;
            settings.livingDexEndBox = global.livingDexEndBox;
            settings.duplicateStartBox = global.duplicateStartBox;
            settings.duplicateEndBox = global.duplicateEndBox;
            settings.variantStartBox = global.variantStartBox;
            settings.variantEndBox = global.variantEndBox;
            settings.pokemonPerBox = global.pokemonPerBox;
            settings.excludedBoxes = new ArrayList<>(global.excludedBoxes);
            settings.livingDexNamingPattern = global.livingDexNamingPattern;
            settings.duplicateBoxName = global.duplicateBoxName;
            settings.variantBoxName = global.variantBoxName;
            settings.numberExtraBoxes = global.numberExtraBoxes;
            settings.preferShinies = global.preferShinies;
            settings.regionalFormAspects = new ArrayList<>(global.regionalFormAspects);
            settings.useDuplicatesAsPlaceholders = global.useDuplicatesAsPlaceholders;
            settings.placeholderPriority = global.placeholderPriority;
            settings.showSortStatistics = global.showSortStatistics;
            settings.showBoxRenameMessage = global.showBoxRenameMessage;
            settings.renameBoxes = global.renameBoxes;

            return settings;
        }
    }

    /**
     * Gets or loads player-specific settings
     */
    public static PlayerSettings get(UUID playerId) {
        // Once cached, the file is not read again until unload removes the entry.
        if (cache.containsKey(playerId)) {
            return cache.get(playerId);
        }

        // Try to load from file
        Path playerFile = SETTINGS_DIR.resolve(playerId.toString() + ".json");
        if (Files.exists(playerFile)) {
            try {
                String json = Files.readString(playerFile);
                // Gson builds the object with its no-arg constructor, so fields missing from the
                // JSON keep the defaults set above.
                PlayerSettings settings = GSON.fromJson(json, PlayerSettings.class);
                // An empty file parses to null; fall back to defaults then
                if (settings != null) {
                    cache.put(playerId, settings);
                    return settings;
                }
            } catch (IOException | JsonParseException e) {
                // The error is logged and execution falls through to the default path below.
                LivingDexSorter.LOGGER.error("Failed to load settings for player {}", playerId, e);
            }
        }

        // Create new settings from global config
        PlayerSettings settings = PlayerSettings.fromGlobalConfig();
        // A file that could not be read or parsed ends up here and is overwritten with settings
        // copied from the global config.
        cache.put(playerId, settings);
        // Writing right away means the file exists the next time the player is loaded after being
        // unloaded.
        save(playerId, settings);
        return settings;
    }

    /**
     * Saves player settings to disk
     */
    public static void save(UUID playerId, PlayerSettings settings) {
        try {
            // createDirectories does not fail if the folder already exists.
            Files.createDirectories(SETTINGS_DIR);
            Path playerFile = SETTINGS_DIR.resolve(playerId.toString() + ".json");
            // Replaces the whole file; an I/O error is only logged, so the in-memory settings stay
            // in use even when they were not written.
            Files.writeString(playerFile, GSON.toJson(settings));
        } catch (IOException e) {
            LivingDexSorter.LOGGER.error("Failed to save settings for player {}", playerId, e);
        }
    }

    /**
     * Saves player settings from cache
     */
    public static void save(UUID playerId) {
        // Does nothing for a player whose settings were never loaded or have already been
        // unloaded.
        if (cache.containsKey(playerId)) {
            save(playerId, cache.get(playerId));
        }
    }

    /**
     * Resets player settings to global defaults
     */
    public static void reset(UUID playerId) {
        // Replaces both the cached object and the file, which discards the player's previous
        // settings.
        PlayerSettings settings = PlayerSettings.fromGlobalConfig();
        cache.put(playerId, settings);
        save(playerId, settings);
    }

    /**
     * Unloads player settings from cache (saves first)
     */
    public static void unload(UUID playerId) {
        // Saving happens before removal so cached edits are written out; the next get reads them
        // back from the file.
        if (cache.containsKey(playerId)) {
            save(playerId);
            cache.remove(playerId);
        }
    }
}
