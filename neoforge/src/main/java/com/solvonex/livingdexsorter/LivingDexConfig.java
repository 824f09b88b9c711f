/*
 * Holds the sorter's settings as public fields that Gson reads from and writes to
 * livingdex-sorter.json in the NeoForge config directory, and hands them to the sorter through
 * SortingSettings. get loads the file once and caches the result in a static field; reload swaps
 * in a freshly loaded object. Box settings are 1-based inclusive numbers. The Box0 getters shift
 * them to the 0-based indices the PC store uses, while the capacity getters multiply the raw range
 * width by pokemonPerBox without subtracting excluded boxes.
 */
package com.solvonex.livingdexsorter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

public class LivingDexConfig implements SortingSettings {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("livingdex-sorter.json");
    /**
     * Null until the first get or reload; afterwards every get returns this same object until
     * reload replaces it.
     */
    private static LivingDexConfig INSTANCE;

    // ===== Living Dex Box Range (inclusive, 1-based) =====
    public int livingDexStartBox = 1;
    public int livingDexEndBox = 35;
    
    // ===== Duplicate Box Range (inclusive, 1-based) =====
    public int duplicateStartBox = 36;
    public int duplicateEndBox = 40;
    
    // ===== Variants Box Range (inclusive, 1-based) =====
    public int variantStartBox = 41;
    public int variantEndBox = 45;
    
    // ===== Sorting Settings =====
    public int pokemonPerBox = 30;
    /**
     * Holds 1-based box numbers, the same numbering as the range fields, not the 0-based storage
     * index.
     */
    public List<Integer> excludedBoxes = List.of();
    public boolean preferShinies = false;
    public List<String> regionalFormAspects = List.of("alolan", "galarian", "hisuian", "paldean");
    
    public boolean useDuplicatesAsPlaceholders = false;
    /**
     * isValidPlaceholder compares this against "any_in_family" and "pre_evolution_only"; any other
     * string is accepted like "any_in_family".
     */
    public String placeholderPriority = "pre_evolution_only";
    
    public boolean showSortStatistics = true;
    
    public static LivingDexConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }
    
    /**
     * Code that kept the object from an earlier get still sees the old values after this, so read
     * settings through get again.
     */
    public static void reload() {
        INSTANCE = load();
    }
    
    /**
     * Gson builds the object with the implicit no-arg constructor, so keys missing from the file
     * keep the defaults declared above.
     */
    private static LivingDexConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                LivingDexConfig config = GSON.fromJson(json, LivingDexConfig.class);
                // An empty file parses to null; fall back to defaults then
                if (config != null) {
                    LivingDexSorter.LOGGER.info("Loaded config from {}", CONFIG_PATH);
                    return config;
                }
            } catch (IOException | JsonParseException e) {
                LivingDexSorter.LOGGER.error("Failed to load config, using defaults", e);
            }
        }
        
        // Reached when the file is absent, unreadable, empty or malformed. A successfully parsed
        // file is never rewritten here.
        LivingDexConfig config = new LivingDexConfig();
        // On a malformed file this overwrites it with defaults, so a broken hand edit is replaced
        // rather than kept.
        config.save();
        return config;
    }
    
    public void save() {
        try {
            // Creating the parent directory first lets the first save succeed on a fresh install;
            // write errors are only logged, so the in-memory config is still returned.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
            LivingDexSorter.LOGGER.info("Saved config to {}", CONFIG_PATH);
        } catch (IOException e) {
            LivingDexSorter.LOGGER.error("Failed to save config", e);
        }
    }
    
    // Box index helpers (convert 1-based config values to 0-based storage indices)
    @Override
    public int getLivingDexStartBox0() { return livingDexStartBox - 1; }
    @Override
    public int getLivingDexEndBox0() { return livingDexEndBox - 1; }

    @Override
    public int getDuplicateStartBox0() { return duplicateStartBox - 1; }
    @Override
    public int getDuplicateEndBox0() { return duplicateEndBox - 1; }

    @Override
    public int getVariantStartBox0() { return variantStartBox - 1; }
    @Override
    public int getVariantEndBox0() { return variantEndBox - 1; }


    /** Get the maximum box used by any category (0-indexed storage box). */
    @Override
    public int getMaxBox0() {
        // With the defaults the three end boxes are 34, 39 and 44 (0-based), so this returns 44.
        return Math.max(Math.max(getLivingDexEndBox0(), getDuplicateEndBox0()), getVariantEndBox0());
    }
    
    // Capacity calculations
    @Override
    public int getLivingDexCapacity() {
        // Defaults give (35 - 1 + 1) * 30 = 1050 slots; excluded boxes inside the range are still
        // counted here.
        return (livingDexEndBox - livingDexStartBox + 1) * pokemonPerBox;
    }

    @Override
    public int getDuplicateCapacity() {
        return (duplicateEndBox - duplicateStartBox + 1) * pokemonPerBox;
    }

    @Override
    public int getVariantCapacity() {
        return (variantEndBox - variantStartBox + 1) * pokemonPerBox;
    }

    @Override
    public boolean isBoxExcluded(int boxNumber) {
        // excludedBoxes stored as 1-based; boxNumber is 0-based
        return excludedBoxes.contains(boxNumber + 1);
    }
    
    @Override
    public int getPokemonPerBox() {
        return pokemonPerBox;
    }
    
    @Override
    public boolean getPreferShinies() {
        return preferShinies;
    }
    

    @Override
    public boolean getUseDuplicatesAsPlaceholders() {
        return useDuplicatesAsPlaceholders;
    }

    @Override
    public String getPlaceholderPriority() {
        return placeholderPriority;
    }
    
    @Override
    public List<String> getRegionalFormAspects() {
        return regionalFormAspects;
    }
}
