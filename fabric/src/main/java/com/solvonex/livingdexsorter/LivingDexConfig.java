package com.solvonex.livingdexsorter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration for Living Dex Sorter.
 * Saved to config/livingdex-sorter.json
 */
public class LivingDexConfig implements SortingSettings {
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("livingdex-sorter.json");
    
    private static LivingDexConfig INSTANCE;
    
    // Box ranges (1-indexed for user display, converted to 0-indexed internally)
    public int livingDexStartBox = 1;
    public int livingDexEndBox = 34;
    public int duplicateStartBox = 35;
    public int duplicateEndBox = 38;
    public int variantStartBox = 39;
    public int variantEndBox = 40;
    
    public int pokemonPerBox = 30;
    public List<Integer> excludedBoxes = List.of();
    
    // Box naming options
    public String livingDexNamingPattern = "dex_range";
    public String duplicateBoxName = "Duplicates";
    public String variantBoxName = "Variants";
    public boolean numberExtraBoxes = true;
    
    public boolean preferShinies = false;
    
    // Aspects treated as regional forms
    public List<String> regionalFormAspects = List.of("alolan", "galarian", "hisuian", "paldean");
    
    // Placeholder options
    public boolean useDuplicatesAsPlaceholders = false;
    public String placeholderPriority = "pre_evolution_only";
    
    public boolean showSortStatistics = true;
    public boolean showBoxRenameMessage = true;
    
    public boolean renameBoxes = true;
    
    // --- Static methods ---
    
    public static LivingDexConfig get() {
        // Loaded lazily on first use. Later edits to the file are picked up only through reload().
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }
    
    public static void reload() {
        // Replaces the instance. Any caller still holding the old object keeps the old values.
        INSTANCE = load();
    }
    
    private static LivingDexConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Gson calls the no-arg constructor, so fields missing from the JSON keep their
                // initializer defaults.
                LivingDexConfig config = GSON.fromJson(json, LivingDexConfig.class);
                // An empty file parses to null; fall back to defaults then
                if (config != null) {
                    LivingDexSorter.LOGGER.info("Loaded config from {}", CONFIG_PATH);
                    return config;
                }
            } catch (IOException | JsonParseException e) {
                // Falls through to the default path below, which saves and so overwrites the
                // unreadable or malformed file with defaults.
                LivingDexSorter.LOGGER.error("Failed to load config, using defaults", e);
            }
        }
        
        LivingDexConfig config = new LivingDexConfig();
        // Writes the defaults out so a first run leaves an editable file behind.
        config.save();
        return config;
    }
    
    public void save() {
        try {
            // Creates the config directory first, so the write does not fail when that directory
            // is missing.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
            LivingDexSorter.LOGGER.info("Saved config to {}", CONFIG_PATH);
        } catch (IOException e) {
            // Save failures are only logged, never thrown, so the caller cannot tell the file was
            // not written.
            LivingDexSorter.LOGGER.error("Failed to save config", e);
        }
    }
    
    // --- SortingSettings interface ---
    
    /**
     * Get the Living Dex start box (0-indexed)
     */
    public int getLivingDexStartBox0() { return livingDexStartBox - 1; }
    
    /**
     * Get the Living Dex end box (0-indexed)
     */
    public int getLivingDexEndBox0() { return livingDexEndBox - 1; }
    
    /**
     * Get the duplicates start box (0-indexed)
     */
    public int getDuplicateStartBox0() { return duplicateStartBox - 1; }
    
    /**
     * Get the duplicates end box (0-indexed)
     */
    public int getDuplicateEndBox0() { return duplicateEndBox - 1; }
    
    /**
     * Get the variants start box (0-indexed)
     */
    public int getVariantStartBox0() { return variantStartBox - 1; }
    
    /**
     * Get the variants end box (0-indexed)
     */
    public int getVariantEndBox0() { return variantEndBox - 1; }
    
    /**
     * Get the maximum box that will be used (0-indexed)
     */
    public int getMaxBox0() {
        // Only end boxes are compared, which assumes each start is at most its end. With the
        // defaults this is max(33, 37, 39) = 39.
        return Math.max(Math.max(getLivingDexEndBox0(), getDuplicateEndBox0()), getVariantEndBox0());
    }
    
    /**
     * Calculate how many Pokemon can fit in the Living Dex range
     */
    public int getLivingDexCapacity() {
        // The range is inclusive at both ends. With the defaults this is (34 - 1 + 1) * 30 = 1020.
        return (livingDexEndBox - livingDexStartBox + 1) * pokemonPerBox;
    }
    
    /**
     * Calculate how many Pokemon can fit in the Duplicates range
     */
    public int getDuplicateCapacity() {
        // With the defaults this is (38 - 35 + 1) * 30 = 120.
        return (duplicateEndBox - duplicateStartBox + 1) * pokemonPerBox;
    }
    
    /**
     * Calculate how many Pokemon can fit in the Variants range
     */
    public int getVariantCapacity() {
        // With the defaults this is (40 - 39 + 1) * 30 = 60.
        return (variantEndBox - variantStartBox + 1) * pokemonPerBox;
    }
    
    @Override
    public boolean isBoxExcluded(int box0) {
        // Takes a 0-indexed box, so box0 4 matches the entry 5.
        return excludedBoxes.contains(box0 + 1); // excludedBoxes is 1-indexed
    }
    
    @Override
    public int getPokemonPerBox() { return pokemonPerBox; }
    
    @Override
    public boolean getPreferShinies() { return preferShinies; }
    
    @Override
    public boolean getUseDuplicatesAsPlaceholders() { return useDuplicatesAsPlaceholders; }
    
    @Override
    public String getPlaceholderPriority() { return placeholderPriority; }
    
    @Override
    public List<String> getRegionalFormAspects() { return regionalFormAspects; }
    
    @Override
    public boolean getShowBoxRenameMessage() { return showBoxRenameMessage; }
    
    @Override
    public String getLivingDexNamingPattern() { return livingDexNamingPattern; }
    
    @Override
    public String getDuplicateBoxName() { return duplicateBoxName; }
    
    @Override
    public String getVariantBoxName() { return variantBoxName; }
    
    @Override
    public boolean getNumberExtraBoxes() { return numberExtraBoxes; }
    
    @Override
    public boolean getRenameBoxes() { return renameBoxes; }
}
