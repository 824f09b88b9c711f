package com.solvonex.livingdexsorter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_3222;

/**
 * Handles the actual sorting of Pokemon in the PC storage,
 * including filling empty living dex slots with duplicates.
 */
public class PCStorageSorter {

    /**
     * Stats about the sort operation
     */
    public static class SortResult {
        public int livingDexCount;
        public int duplicateCount;
        public int variantCount;
        public int placeholderCount;  // How many duplicates filled holes
        public int overflowCount;

        public SortResult(int livingDex, int duplicates, int variants, int placeholders, int overflow) {
            this.livingDexCount = livingDex;
            this.duplicateCount = duplicates;
            this.variantCount = variants;
            this.placeholderCount = placeholders;
            this.overflowCount = overflow;
        }
    }

    /**
     * Dry-run figures from previewSort. Placeholders are not simulated, so duplicate counts can
     * exceed those of a real sort with placeholders enabled.
     */
    public static class PreviewResult {
        public int livingDexCount;
        public int duplicateCount;
        public int variantCount;
        public int livingDexCapacity;
        public int duplicateCapacity;
        public int variantCapacity;
        public int livingDexOverflow;
        public int duplicateOverflow;
        public int variantOverflow;
        public int highestDexNumber;
        public int requiredLivingDexBoxes;

        public boolean hasOverflow() {
            return livingDexOverflow > 0 || duplicateOverflow > 0 || variantOverflow > 0;
        }
    }

    /**
     * Computes how the PC would be split into Living Dex, duplicates and variants,
     * without moving any Pokemon.
     */
    public static PreviewResult previewSort(class_3222 player, SortingSettings config) {
        PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
        if (pcStore == null) {
            throw new RuntimeException("Could not access PC storage");
        }

        PreviewResult result = new PreviewResult();
        Map<Integer, Pokemon> livingDexSlots = new HashMap<>();
        List<Pokemon> duplicates = new ArrayList<>();
        List<Pokemon> regionalForms = new ArrayList<>();
        int highestDexNum = 0;

        // Scans the same boxes as sortLivingDex: 0 up to the highest range end, excluded ones
        // skipped.
        for (int box = 0; box <= config.getMaxBox0(); box++) {
            if (config.isBoxExcluded(box)) {
                continue;
            }

            for (int slot = 0; slot < config.getPokemonPerBox(); slot++) {
                Pokemon pokemon = pcStore.get(new PCPosition(box, slot));
                if (pokemon == null) {
                    continue;
                }

                int dexNum = pokemon.getSpecies().getNationalPokedexNumber();
                boolean isRegionalForm = isRegionalForm(pokemon, config);

                // Regional forms are left out so that requiredLivingDexBoxes reflects base-form
                // dex numbers only.
                if (!isRegionalForm && dexNum > highestDexNum) {
                    highestDexNum = dexNum;
                }

                // Same categories as step 3 of sortLivingDex.
                if (isRegionalForm) {
                    regionalForms.add(pokemon);
                } else if (livingDexSlots.containsKey(dexNum)) {
                    if (config.getPreferShinies() && pokemon.getShiny() && !livingDexSlots.get(dexNum).getShiny()) {
                        duplicates.add(livingDexSlots.get(dexNum));
                        livingDexSlots.put(dexNum, pokemon);
                    } else {
                        duplicates.add(pokemon);
                    }
                } else {
                    livingDexSlots.put(dexNum, pokemon);
                }
            }
        }

        result.livingDexCapacity = calculateEffectiveCapacity(
                config.getLivingDexStartBox0(),
                config.getLivingDexEndBox0(),
                config.getPokemonPerBox(),
                config
        );
        result.highestDexNumber = highestDexNum;
        // Example: a highest dex number of 1025 with 30 per box gives ceil(34.17) = 35 boxes.
        result.requiredLivingDexBoxes = (int) Math.ceil((double) highestDexNum / config.getPokemonPerBox());

        int livingDexOverflowCount = 0;
        for (int dexNum : livingDexSlots.keySet()) {
            int boxNum = config.getLivingDexStartBox0() + (dexNum - 1) / config.getPokemonPerBox();
            // Entries whose box is past the end or excluded become duplicates, as in step 4.
            if (boxNum > config.getLivingDexEndBox0() || config.isBoxExcluded(boxNum)) {
                livingDexOverflowCount++;
                duplicates.add(livingDexSlots.get(dexNum));
            }
        }
        result.livingDexOverflow = livingDexOverflowCount;

        result.duplicateCapacity = calculateEffectiveCapacity(
                config.getDuplicateStartBox0(),
                config.getDuplicateEndBox0(),
                config.getPokemonPerBox(),
                config
        );
        result.variantCapacity = calculateEffectiveCapacity(
                config.getVariantStartBox0(),
                config.getVariantEndBox0(),
                config.getPokemonPerBox(),
                config
        );

        result.livingDexCount = livingDexSlots.size() - livingDexOverflowCount;
        result.duplicateCount = duplicates.size();
        result.variantCount = regionalForms.size();
        result.duplicateOverflow = Math.max(0, result.duplicateCount - result.duplicateCapacity);
        result.variantOverflow = Math.max(0, result.variantCount - result.variantCapacity);

        return result;
    }

    /**
     * Counts whole boxes only; an excluded box inside the range contributes nothing.
     */
    private static int calculateEffectiveCapacity(int startBox0, int endBox0, int perBox, SortingSettings config) {
        int capacity = 0;
        for (int box = startBox0; box <= endBox0; box++) {
            if (!config.isBoxExcluded(box)) {
                capacity += perBox;
            }
        }
        return capacity;
    }

    /**
     * Sorts the entire PC storage into living dex and duplicate boxes.
     * Uses the global config.
     */
    public static SortResult sortLivingDex(class_3222 player) {
        return sortLivingDex(player, LivingDexConfig.get());
    }

    /**
     * Sorts the entire PC storage into living dex and duplicate boxes.
     * Accepts any SortingSettings implementation.
     */
    public static SortResult sortLivingDex(class_3222 player, SortingSettings config) {
        // Only the first failure is guarded here; a missing PC aborts before any Pokemon is moved.
        PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
        if (pcStore == null) {
            throw new RuntimeException("Could not access PC storage");
        }

        // Step 1: Gather all Pokemon from non-excluded boxes
        List<Pokemon> allPokemon = new ArrayList<>();
        // Every non-excluded box from 0 up to the highest range end is gathered, including boxes
        // that lie in no range, so those are emptied and resorted too.
        for (int box = 0; box <= config.getMaxBox0(); box++) {
            if (config.isBoxExcluded(box)) {
                continue; // Skip excluded boxes
            }

            // Only slots 0 to pokemonPerBox - 1 are read, so the configured box size must not
            // exceed the real box size.
            for (int slot = 0; slot < config.getPokemonPerBox(); slot++) {
                PCPosition position = new PCPosition(box, slot);
                Pokemon pokemon = pcStore.get(position);
                if (pokemon != null) {
                    allPokemon.add(pokemon);
                }
            }
        }

        // Step 2: Remove all Pokemon from PC
        for (Pokemon pokemon : allPokemon) {
            // Everything gathered is taken out first so the placement steps can write to any
            // target slot without moving whatever sits there.
            pcStore.remove(pokemon);
        }

        // Step 3: Sort Pokemon into categories
        Map<Integer, Pokemon> livingDexSlots = new HashMap<>();
        List<Pokemon> duplicates = new ArrayList<>();
        List<Pokemon> regionalForms = new ArrayList<>();

        for (Pokemon pokemon : allPokemon) {
            Species species = pokemon.getSpecies();
            int dexNum = species.getNationalPokedexNumber();

            // Check if it's a regional form
            boolean isRegionalForm = isRegionalForm(pokemon, config);

            // Regional forms never compete for a dex slot; everything else with the same dex
            // number shares one slot, whatever its other aspects.
            if (isRegionalForm) {
                regionalForms.add(pokemon);
            } else if (livingDexSlots.containsKey(dexNum)) {
                // We already have this Pokemon in the living dex
                // If preferShinies is enabled, keep the shiny one
                if (config.getPreferShinies() && pokemon.getShiny() && !livingDexSlots.get(dexNum).getShiny()) {
                    // With preferShinies, a shiny replaces a non-shiny holder and the displaced
                    // one becomes a duplicate, so no Pokemon is dropped.
                    duplicates.add(livingDexSlots.get(dexNum));
                    livingDexSlots.put(dexNum, pokemon);
                } else {
                    duplicates.add(pokemon);
                }
            } else {
                // Otherwise the first one gathered wins, in box-then-slot order.
                livingDexSlots.put(dexNum, pokemon);
            }
        }

        // Step 4: Place Pokemon back into organized boxes
        int overflowCount = 0;
        List<Pokemon> unplaced = new ArrayList<>();

        // Track which dex slots are filled
        Set<Integer> filledDexSlots = new HashSet<>();

        // Place living dex Pokemon
        for (Map.Entry<Integer, Pokemon> entry : livingDexSlots.entrySet()) {
            int dexNum = entry.getKey();
            Pokemon pokemon = entry.getValue();

            // Calculate which box and slot this Pokemon should go in
            int relativeSlot = dexNum - 1; // Nat Dex 1 -> slot 0
            // Example with 30 per box and start box0 0: dex 151 gives relativeSlot 150, box offset
            // 5, slot 0, so box0 5.
            int boxOffset = relativeSlot / config.getPokemonPerBox();
            int slotNum = relativeSlot % config.getPokemonPerBox();
            int boxNum = config.getLivingDexStartBox0() + boxOffset;

            // Check if this slot is valid
            if (boxNum >= config.getLivingDexStartBox0() && boxNum <= config.getLivingDexEndBox0()) {
                // A dex number whose slot falls in an excluded box is treated like one past the
                // end of the range: it becomes a duplicate and also counts as overflow.
                if (config.isBoxExcluded(boxNum)) {
                    // This box is excluded, move to duplicates
                    duplicates.add(pokemon);
                    overflowCount++;
                    continue;
                }

                PCPosition position = new PCPosition(boxNum, slotNum);
                pcStore.set(position, pokemon);
                filledDexSlots.add(dexNum);
            } else {
                // Invalid position, add to duplicates
                duplicates.add(pokemon);
                overflowCount++;
            }
        }

        // Step 5: Fill empty holes with duplicates (if enabled)
        int placeholdersUsed = 0;
        // This must run before step 6 because it removes the Pokemon it uses from duplicates, and
        // step 6 places only what is left.
        if (config.getUseDuplicatesAsPlaceholders() && !duplicates.isEmpty()) {
            placeholdersUsed = fillEmptySlotsWithPlaceholders(pcStore, duplicates, filledDexSlots, config);
        }

        // Step 6: Place remaining duplicates
        int duplicateIndex = 0;
        int duplicateCapacity = config.getDuplicateCapacity();

        // duplicateIndex advances only when a Pokemon is placed, so once capacity is reached every
        // remaining duplicate counts as overflow.
        for (Pokemon pokemon : duplicates) {
            int boxNum = -1;
            int slotNum = 0;

            // Find next open slot in duplicate range, skipping excluded boxes
            while (true) {
                if (duplicateIndex >= duplicateCapacity) {
                    LivingDexSorter.LOGGER.warn("Too many duplicates! Some Pok\u00e9mon may not fit.");
                    overflowCount++;
                    unplaced.add(pokemon);
                    boxNum = -1;
                    break;
                }

                boxNum = config.getDuplicateStartBox0() + (duplicateIndex / config.getPokemonPerBox());
                slotNum = duplicateIndex % config.getPokemonPerBox();

                if (!config.isBoxExcluded(boxNum)) {
                    break; // Found valid slot
                }

                // Skip excluded box
                duplicateIndex = ((duplicateIndex / config.getPokemonPerBox()) + 1) * config.getPokemonPerBox();
            }

            if (boxNum != -1) {
                PCPosition position = new PCPosition(boxNum, slotNum);
                pcStore.set(position, pokemon);
                duplicateIndex++;
            }
        }

        // Step 7: Place regional forms
        int variantIndex = 0;
        int variantCapacity = config.getVariantCapacity();

        for (Pokemon pokemon : regionalForms) {
            int boxNum = -1;
            int slotNum = 0;

            // Find next available slot in variant range, skipping excluded boxes
            while (true) {
                if (variantIndex >= variantCapacity) {
                    LivingDexSorter.LOGGER.warn("Too many regional forms! Some Pok\u00e9mon may not fit.");
                    overflowCount++;
                    unplaced.add(pokemon);
                    boxNum = -1;
                    break;
                }

                boxNum = config.getVariantStartBox0() + (variantIndex / config.getPokemonPerBox());
                slotNum = variantIndex % config.getPokemonPerBox();

                if (!config.isBoxExcluded(boxNum)) {
                    break; // Found valid slot
                }

                // Skip excluded box
                variantIndex = ((variantIndex / config.getPokemonPerBox()) + 1) * config.getPokemonPerBox();
            }

            if (boxNum != -1) {
                PCPosition position = new PCPosition(boxNum, slotNum);
                pcStore.set(position, pokemon);
                variantIndex++;
            }
        }

        // What fit in no range goes to the first free slot of a non-excluded box, so nothing
        // removed above is lost.
        int freeIndex = 0;
        for (Pokemon pokemon : unplaced) {
            PCPosition position;
            do {
                position = new PCPosition(freeIndex / config.getPokemonPerBox(),
                        freeIndex % config.getPokemonPerBox());
                freeIndex++;
            } while (config.isBoxExcluded(position.getBox()) || pcStore.get(position) != null);
            pcStore.set(position, pokemon);
        }

        // By now the duplicate count excludes the placeholders moved into the living dex.
        LivingDexSorter.LOGGER.info(
                "Sort complete: {} Living Dex, {} Placeholders, {} Duplicates, {} Variants",
                livingDexSlots.size(),
                placeholdersUsed,
                duplicates.size(),
                regionalForms.size()
        );

        // Step 8: Rename boxes if enabled
        if (config.getRenameBoxes()) {
            renameBoxes(pcStore, config);
        }

        return new SortResult(
                livingDexSlots.size(),
                duplicates.size(),
                regionalForms.size(),
                placeholdersUsed,
                overflowCount
        );
    }

    /**
     * Renames the PC boxes to clearly identify their contents
     */
    private static void renameBoxes(PCStore pcStore, SortingSettings config) {
        // Rename Living Dex boxes
        for (int box = config.getLivingDexStartBox0(); box <= config.getLivingDexEndBox0(); box++) {
            if (config.isBoxExcluded(box)) {
                continue;
            }

            // Box indexes are 0-based positions in the store's box list.
            String boxName = generateLivingDexBoxName(box, config);
            pcStore.getBoxes().get(box).setName(boxName);
        }

        // Rename Duplicates boxes
        int dupNum = 1;
        for (int box = config.getDuplicateStartBox0(); box <= config.getDuplicateEndBox0(); box++) {
            if (config.isBoxExcluded(box)) {
                continue;
            }

            String boxName;
            // With numbering on, the first box keeps the bare name and later ones get "Duplicates
            // 2", "Duplicates 3" and so on. With numbering off, every box is numbered from 1.
            if (config.getNumberExtraBoxes() && dupNum > 1) {
                boxName = config.getDuplicateBoxName() + " " + dupNum;
            } else if (!config.getNumberExtraBoxes()) {
                boxName = config.getDuplicateBoxName() + " " + dupNum;
            } else {
                boxName = config.getDuplicateBoxName();
            }

            pcStore.getBoxes().get(box).setName(boxName);
            // The counter advances only for boxes actually renamed, so excluded boxes leave no gap
            // in the numbers.
            dupNum++;
        }

        // Rename Variants boxes
        int varNum = 1;
        for (int box = config.getVariantStartBox0(); box <= config.getVariantEndBox0(); box++) {
            if (config.isBoxExcluded(box)) {
                continue;
            }

            String boxName;
            if (config.getNumberExtraBoxes() && varNum > 1) {
                boxName = config.getVariantBoxName() + " " + varNum;
            } else if (!config.getNumberExtraBoxes()) {
                boxName = config.getVariantBoxName() + " " + varNum;
            } else {
                boxName = config.getVariantBoxName();
            }

            pcStore.getBoxes().get(box).setName(boxName);
            // Same naming rule as the duplicate boxes.
            varNum++;
        }

        if (config.getShowBoxRenameMessage()) {
            LivingDexSorter.LOGGER.info("Box names updated");
        }
    }

    /**
     * Generates a box name based on the naming pattern
     */
    private static String generateLivingDexBoxName(int box0, SortingSettings config) {
        int boxOffset = box0 - config.getLivingDexStartBox0();
        // Example with 30 per box: box offset 2 gives the label "61-90".
        int startNum = (boxOffset * config.getPokemonPerBox()) + 1;
        int endNum = (boxOffset + 1) * config.getPokemonPerBox();

        switch (config.getLivingDexNamingPattern()) {
            case "dex_range":
                return startNum + "-" + endNum;
            case "box_number":
                // This label uses the 1-based box number, not the dex range.
                return "Box " + (box0 + 1);
            case "pokemon_names":
                // Falls back to the dex range
                return startNum + "-" + endNum;
            // Any unrecognised pattern falls back to the dex range label.
            default:
                return startNum + "-" + endNum;
        }
    }

    /**
     * Checks if a Pokemon is a regional form based on its aspects
     */
    private static boolean isRegionalForm(Pokemon pokemon, SortingSettings config) {
        Set<String> aspects = pokemon.getAspects();

        // Any single matching aspect is enough. An empty aspect list means nothing is treated as a
        // regional form.
        for (String regionalAspect : config.getRegionalFormAspects()) {
            if (aspects.contains(regionalAspect)) {
                return true;
            }
        }

        return false;
    }

    // ===== Empty Hole Filling with Duplicates =====

    /**
     * Fills empty slots in the living dex starting from the beginning.
     * Only places duplicates from the same evolution family, subject to the placeholder priority.
     *
     * @param pcStore The PC storage
     * @param duplicates List of duplicate Pokemon available
     * @param filledDexSlots Set of dex numbers that already have Pokemon
     * @param config Sorting configuration
     * @return Number of placeholders used
     */
    private static int fillEmptySlotsWithPlaceholders(
            PCStore pcStore,
            List<Pokemon> duplicates,
            Set<Integer> filledDexSlots,
            SortingSettings config
    ) {
        int placeholdersUsed = 0;
        // Only dex numbers that map inside the living dex range are tried. Example with the
        // defaults: 34 boxes * 30 = 1020.
        int maxDexNum = config.getLivingDexCapacity();

        // Group duplicates by dex number for quick lookup
        Map<Integer, List<Pokemon>> duplicatesByDexNumber = new HashMap<>();
        for (Pokemon pokemon : duplicates) {
            int dexNum = pokemon.getSpecies().getNationalPokedexNumber();
            // Keyed by the duplicate's own dex number; the family search below looks up each
            // member's number here.
            duplicatesByDexNumber.computeIfAbsent(dexNum, k -> new ArrayList<>()).add(pokemon);
        }

        // Iterate through living dex slots from beginning
        for (int dexNum = 1; dexNum <= maxDexNum; dexNum++) {
            // Skip if already filled
            if (filledDexSlots.contains(dexNum)) {
                continue;
            }

            // This is an empty slot - find a duplicate that can go here
            Species targetSpecies = getSpeciesByDexNumber(dexNum);
            // A dex number with no loaded species is skipped. The lookup scans the full species
            // list each time.
            if (targetSpecies == null) {
                continue; // Invalid dex number
            }

            // Look for a duplicate that's in the same evolution family
            Pokemon placeholder = findPlaceholderForSlot(targetSpecies, duplicatesByDexNumber, config);

            if (placeholder != null) {
                // Calculate position for this dex number
                int relativeSlot = dexNum - 1;
                int boxOffset = relativeSlot / config.getPokemonPerBox();
                int slotNum = relativeSlot % config.getPokemonPerBox();
                int boxNum = config.getLivingDexStartBox0() + boxOffset;

                // A placeholder is placed only if its slot falls inside the living dex range, in a
                // box that is not excluded.
                if (boxNum <= config.getLivingDexEndBox0() && !config.isBoxExcluded(boxNum)) {
                    PCPosition position = new PCPosition(boxNum, slotNum);
                    pcStore.set(position, placeholder);

                    // Remove from duplicates list so it's not placed again later
                    duplicates.remove(placeholder);

                    // Remove from family map as well
                    int placeholderDexNum = placeholder.getSpecies().getNationalPokedexNumber();
                    // The list is present because the placeholder was taken from it. Emptied lists
                    // stay in the map and are skipped by the isEmpty check.
                    duplicatesByDexNumber.get(placeholderDexNum).remove(placeholder);

                    // Mark this slot as filled
                    filledDexSlots.add(dexNum);
                    placeholdersUsed++;

                    LivingDexSorter.LOGGER.debug(
                            "Placed {} as placeholder for dex #{} ({})",
                            placeholder.getSpecies().getName(),
                            dexNum,
                            targetSpecies.getName()
                    );
                }
            }
        }

        return placeholdersUsed;
    }

    /**
     * Finds a duplicate that can serve as a placeholder for the target species slot.
     * A duplicate can be a placeholder if:
     * 1. It's the exact same species (already in the right position)
     * 2. It's a pre-evolution that can evolve into the target
     * 3. It's part of the same evolution family
     *
     * @param targetSpecies The species we need to fill
     * @param duplicatesByDexNumber Available duplicates grouped by dex number
     * @param config Sorting configuration
     * @return A Pokemon that can fill the slot, or null
     */
    private static Pokemon findPlaceholderForSlot(
            Species targetSpecies,
            Map<Integer, List<Pokemon>> duplicatesByDexNumber,
            SortingSettings config
    ) {
        // Get all species in this evolution family
        Set<Integer> familyDexNumbers = getEvolutionFamily(targetSpecies, config);

        for (int familyDexNum : familyDexNumbers) {
            // Check if we have any duplicates from this family
            List<Pokemon> available = duplicatesByDexNumber.get(familyDexNum);
            // The family set is a HashSet, so when several members have duplicates, the one picked
            // follows set iteration order, not dex order.
            if (available == null || available.isEmpty()) {
                continue;
            }

            // Get the Pokemon's species
            Species candidateSpecies = getSpeciesByDexNumber(familyDexNum);
            if (candidateSpecies == null) {
                continue;
            }

            // Apply placeholder priority logic
            if (isValidPlaceholder(candidateSpecies, targetSpecies, config)) {
                // Taking the first entry keeps gather order within one species.
                return available.get(0); // Return first available from this family
            }
        }

        return null;
    }

    /**
     * Determines if a candidate can serve as a placeholder for the target species.
     *
     * @param candidate The species we're considering using
     * @param target The species we need to fill
     * @param config Sorting configuration
     * @return True if valid placeholder
     */
    private static boolean isValidPlaceholder(
            Species candidate,
            Species target,
            SortingSettings config
    ) {
        // Check priority setting
        if (config.getPlaceholderPriority().equals("any_in_family")) {
            // Any family member is acceptable
            return true;
        }

        // "pre_evolution_only" mode
        if (config.getPlaceholderPriority().equals("pre_evolution_only")) {
            // Same dex number is always acceptable (already in right position)
            if (candidate.getNationalPokedexNumber() == target.getNationalPokedexNumber()) {
                // In "pre_evolution_only" mode only the same species or an ancestor of the target
                // is accepted, never a later evolution. Any other mode string accepts every family
                // member.
                return true;
            }

            // Check if candidate is a pre-evolution of target
            return isPreEvolutionOf(candidate, target);
        }

        // Default: any family member works
        return true;
    }

    /**
     * Checks if candidate is a pre-evolution of the target species.
     */
    private static boolean isPreEvolutionOf(Species candidate, Species target) {
        // Start with target and work backwards
        PreEvolution preEvo = target.getPreEvolution();

        // Follows the pre-evolution chain upward, comparing by dex number, until a species with no
        // pre-evolution is reached.
        while (preEvo != null) {
            // Resolve PreEvolution to Species
            Species preEvoSpecies = preEvo.getSpecies();
            if (preEvoSpecies.getNationalPokedexNumber() == candidate.getNationalPokedexNumber()) {
                return true;
            }

            // Move up the evolution tree
            preEvo = preEvoSpecies.getPreEvolution();
        }

        return false;
    }

    /**
     * Gets all species in the evolution family (including the species itself).
     * This includes all pre-evolutions and evolutions.
     */
    private static Set<Integer> getEvolutionFamily(Species species, SortingSettings config) {
        Set<Integer> family = new HashSet<>();

        // Find the base form (work backwards through pre-evolutions)
        Species base = species;
        // Follows the pre-evolution chain to the root, then collects everything reachable forward.
        // This covers branching lines such as all evolutions of one base.
        while (base.getPreEvolution() != null) {
            base = base.getPreEvolution().getSpecies();
        }

        // Now traverse forward from base to get all members
        collectEvolutions(base, family);

        return family;
    }

    /**
     * Recursively collects all species in an evolution line starting from base.
     */
    private static void collectEvolutions(Species species, Set<Integer> family) {
        family.add(species.getNationalPokedexNumber());

        for (Evolution evolution : species.getEvolutions()) {
            // Get the result species name
            String evoSpeciesName = evolution.getResult().getSpecies();

            // Look up the species by name
            Species evoSpecies = PokemonSpecies.INSTANCE.getByName(evoSpeciesName);

            // Names that do not resolve to a species are skipped. The family check stops recursion
            // from revisiting a species.
            if (evoSpecies != null && !family.contains(evoSpecies.getNationalPokedexNumber())) {
                collectEvolutions(evoSpecies, family);
            }
        }
    }

    /**
     * Gets a species by national dex number.
     */
    private static Species getSpeciesByDexNumber(int dexNum) {
        // Returns the first species with this number, or null when none exists.
        return PokemonSpecies.INSTANCE.getSpecies().stream()
                .filter(s -> s.getNationalPokedexNumber() == dexNum)
                .findFirst()
                .orElse(null);
    }
}
