/*
 * Rearranges a player's Cobblemon PC into three box ranges taken from SortingSettings. Each
 * national dex number gets one fixed slot, with dex n at relative slot n - 1 from the living dex
 * start box. Further copies go to the duplicate range, and Pokémon carrying a configured regional
 * aspect go to the variant range. previewSort runs the same classification and capacity checks
 * without touching storage. sortLivingDex removes every Pokémon from non-excluded boxes, places
 * living dex entries, can fill empty dex slots with same-family duplicates, packs duplicates and
 * variants in dex order, and then drops anything left over into free slots.
 */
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

import net.minecraft.server.level.ServerPlayer;

public class PCStorageSorter {
    
    /**
     * overflowCount adds living dex entries whose fixed box was out of range or excluded to
     * duplicates and variants that found no slot in their own range.
     */
    public static class SortResult {
        public int livingDexCount;
        public int duplicateCount;
        public int variantCount;
        public int placeholderCount;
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
     * Duplicate and variant overflow are count minus effective capacity, floored at zero;
     * livingDexOverflow instead counts dex numbers whose fixed box lies past the range end or is
     * excluded.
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
     * without moving any Pokémon.
     */
    public static PreviewResult previewSort(ServerPlayer player, SortingSettings config) {
        PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
        if (pcStore == null) {
            // Callers must be ready for this unchecked exception when the store cannot be fetched.
            throw new RuntimeException("Could not access PC storage");
        }

        PreviewResult result = new PreviewResult();
        Map<Integer, Pokemon> livingDexSlots = new HashMap<>();
        List<Pokemon> duplicates = new ArrayList<>();
        List<Pokemon> regionalForms = new ArrayList<>();
        int highestDexNum = 0;

        int totalBoxes = pcStore.getBoxes().size();
        for (int box = 0; box < totalBoxes; box++) {
            // Excluded boxes are never read here, and sortLivingDex never empties them, so their
            // Pokémon stay in place and take no part in the sort.
            if (config.isBoxExcluded(box)) continue;
            // Only slots below pokemonPerBox are visited; any later slots in a box are neither
            // previewed nor sorted.
            for (int slot = 0; slot < config.getPokemonPerBox(); slot++) {
                PCPosition position = new PCPosition(box, slot);
                Pokemon pokemon = pcStore.get(position);
                if (pokemon == null) continue;

                Species species = pokemon.getSpecies();
                int dexNum = species.getNationalPokedexNumber();
                boolean isRegionalForm = isRegionalForm(pokemon, config);

                // Regional forms do not take dex-numbered slots, so they are left out of the
                // highest dex number.
                if (!isRegionalForm && dexNum > highestDexNum) {
                    highestDexNum = dexNum;
                }

                if (isRegionalForm) {
                    regionalForms.add(pokemon);
                } else if (livingDexSlots.containsKey(dexNum)) {
                    // Scan order (box, then slot) decides which copy keeps the slot; with
                    // preferShinies, a later shiny replaces a non-shiny holder, which then becomes
                    // a duplicate.
                    if (config.getPreferShinies() && pokemon.getShiny() &&
                        !livingDexSlots.get(dexNum).getShiny()) {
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
        // For example, a highest dex number of 151 with 30 per box gives ceil(5.03) = 6 boxes.
        result.requiredLivingDexBoxes = (int)Math.ceil((double)highestDexNum / config.getPokemonPerBox());

        int livingDexOverflowCount = 0;
        // With 30 per box and the range starting at 0-based box 0, dex 152 maps to relative slot
        // 151, i.e. offset 5 and box 5; dex numbers from 1051 on land in box 35 and overflow the
        // default end box 34.
        for (int dexNum : livingDexSlots.keySet()) {
            int relativeSlot = dexNum - 1;
            int boxOffset = relativeSlot / config.getPokemonPerBox();
            int boxNum = config.getLivingDexStartBox0() + boxOffset;
            if (boxNum > config.getLivingDexEndBox0() || config.isBoxExcluded(boxNum)) {
                livingDexOverflowCount++;
                // Overflowing entries are counted as duplicates here, as sortLivingDex also does,
                // so they count against duplicate capacity.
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
     * Example: boxes 0 to 4 with box 2 excluded and 30 per box give 4 * 30 = 120.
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
    
    public static SortResult sortLivingDex(ServerPlayer player) {
        return sortLivingDex(player, LivingDexConfig.get());
    }
    
    public static SortResult sortLivingDex(ServerPlayer player, SortingSettings config) {
        PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
        if (pcStore == null) {
            throw new RuntimeException("Could not access PC storage");
        }
        
        List<Pokemon> allPokemon = new ArrayList<>();
        int totalBoxes = pcStore.getBoxes().size();
        
        // All Pokémon are collected before any removal, and all are removed before any set, so
        // each target slot is empty when it is written.
        for (int box = 0; box < totalBoxes; box++) {
            if (config.isBoxExcluded(box)) continue;
            
            for (int slot = 0; slot < config.getPokemonPerBox(); slot++) {
                PCPosition position = new PCPosition(box, slot);
                Pokemon pokemon = pcStore.get(position);
                if (pokemon != null) {
                    allPokemon.add(pokemon);
                }
            }
        }
        
        for (Pokemon pokemon : allPokemon) {
            pcStore.remove(pokemon);
        }
        
        Map<Integer, Pokemon> livingDexSlots = new HashMap<>();
        List<Pokemon> duplicates = new ArrayList<>();
        List<Pokemon> regionalForms = new ArrayList<>();
        
        for (Pokemon pokemon : allPokemon) {
            Species species = pokemon.getSpecies();
            int dexNum = species.getNationalPokedexNumber();
            boolean isRegionalForm = isRegionalForm(pokemon, config);
            
            if (isRegionalForm) {
                regionalForms.add(pokemon);
            } else if (livingDexSlots.containsKey(dexNum)) {
                if (config.getPreferShinies() && pokemon.getShiny() &&
                    !livingDexSlots.get(dexNum).getShiny()) {
                    duplicates.add(livingDexSlots.get(dexNum));
                    livingDexSlots.put(dexNum, pokemon);
                } else {
                    duplicates.add(pokemon);
                }
            } else {
                livingDexSlots.put(dexNum, pokemon);
            }
        }
        
        int overflowCount = 0;
        List<Pokemon> unplaced = new ArrayList<>();
        Set<Integer> filledDexSlots = new HashSet<>();
        
        // HashMap order does not matter here because every dex number has its own fixed position.
        for (Map.Entry<Integer, Pokemon> entry : livingDexSlots.entrySet()) {
            int dexNum = entry.getKey();
            Pokemon pokemon = entry.getValue();
            
            int relativeSlot = dexNum - 1;
            int boxOffset = relativeSlot / config.getPokemonPerBox();
            // Dex 25 with 30 per box gives offset 0 and slot 24; dex 31 gives offset 1 and slot 0.
            int slotNum = relativeSlot % config.getPokemonPerBox();
            
            // boxNum is 0-based because we index pcStore by 0-based coordinates.
            int boxNum = config.getLivingDexStartBox0() + boxOffset;
            
            if (boxNum < config.getLivingDexStartBox0() || boxNum > config.getLivingDexEndBox0()) {
                duplicates.add(pokemon);
                overflowCount++;
                continue;
            }
            
            if (config.isBoxExcluded(boxNum)) {
                duplicates.add(pokemon);
                overflowCount++;
                continue;
            }
            
            PCPosition position = new PCPosition(boxNum, slotNum);
            pcStore.set(position, pokemon);
            // filledDexSlots tells the placeholder pass which dex positions already hold their own
            // species.
            filledDexSlots.add(dexNum);
        }
        
        int placeholdersUsed = 0;
        // The duplicates list now also holds living dex entries that overflowed, so they can serve
        // as placeholders too.
        if (config.getUseDuplicatesAsPlaceholders() && !duplicates.isEmpty()) {
            placeholdersUsed = fillEmptySlotsWithPlaceholders(pcStore, duplicates, filledDexSlots, config);
        }
        
        // Sorting comes after the placeholder pass, so only the remaining duplicates are ordered;
        // List.sort is stable, so equal dex numbers keep their collection order.
        duplicates.sort((a, b) -> Integer.compare(
            a.getSpecies().getNationalPokedexNumber(),
            b.getSpecies().getNationalPokedexNumber()
        ));
        
        int duplicateIndex = 0;
        // Raw slot span of the range; excluded boxes are skipped by jumping the index.
        int duplicateCapacity = config.getDuplicateCapacity();
        
        for (Pokemon pokemon : duplicates) {
            int boxNum = -1;
            int slotNum = 0;
            // Converts the running index into box and slot. If that box is excluded, the index
            // jumps to the first slot of the next box: with 30 per box, index 35 in an excluded
            // box becomes 60. A jump can reach the capacity, which ends placement for every
            // remaining duplicate.
            while (duplicateIndex < duplicateCapacity) {
                boxNum = config.getDuplicateStartBox0() + (duplicateIndex / config.getPokemonPerBox());
                slotNum = duplicateIndex % config.getPokemonPerBox();
                if (!config.isBoxExcluded(boxNum)) break;
                duplicateIndex = (duplicateIndex / config.getPokemonPerBox() + 1) * config.getPokemonPerBox();
            }
            // A Pokémon that finds no slot is counted in overflowCount and set into a free slot
            // after the variants.
            if (duplicateIndex >= duplicateCapacity) {
                LivingDexSorter.LOGGER.warn("Too many duplicates! Some Pok\u00e9mon may not fit.");
                overflowCount++;
                unplaced.add(pokemon);
                continue;
            }
            
            PCPosition position = new PCPosition(boxNum, slotNum);
            pcStore.set(position, pokemon);
            // The index only advances after a successful set, so the next Pokémon takes the next
            // slot.
            duplicateIndex++;
        }
        
        regionalForms.sort((a, b) -> Integer.compare(
            a.getSpecies().getNationalPokedexNumber(),
            b.getSpecies().getNationalPokedexNumber()
        ));
        
        int variantIndex = 0;
        // Raw slot span of the range; excluded boxes are skipped by jumping the index.
        int variantCapacity = config.getVariantCapacity();
        
        for (Pokemon pokemon : regionalForms) {
            int boxNum = -1;
            int slotNum = 0;
            while (variantIndex < variantCapacity) {
                // Same index-to-slot walk and excluded-box jump as the duplicate loop, over the
                // variant range.
                boxNum = config.getVariantStartBox0() + (variantIndex / config.getPokemonPerBox());
                slotNum = variantIndex % config.getPokemonPerBox();
                if (!config.isBoxExcluded(boxNum)) break;
                variantIndex = (variantIndex / config.getPokemonPerBox() + 1) * config.getPokemonPerBox();
            }
            if (variantIndex >= variantCapacity) {
                LivingDexSorter.LOGGER.warn("Too many regional forms! Some Pok\u00e9mon may not fit.");
                overflowCount++;
                unplaced.add(pokemon);
                continue;
            }
            
            PCPosition position = new PCPosition(boxNum, slotNum);
            pcStore.set(position, pokemon);
            variantIndex++;
        }
        
        // What fit in no range goes to the first free slot of a non-excluded box, so nothing
        // removed above is lost.
        int freeIndex = 0;
        for (Pokemon pokemon : unplaced) {
            PCPosition position;
            // freeIndex starts at box 0, slot 0, runs box by box, and carries over between
            // Pokémon, so each search resumes after the last slot used. Slots filled by the passes
            // above are skipped as occupied.
            do {
                position = new PCPosition(freeIndex / config.getPokemonPerBox(),
                    freeIndex % config.getPokemonPerBox());
                freeIndex++;
            } while (config.isBoxExcluded(position.getBox()) || pcStore.get(position) != null);
            pcStore.set(position, pokemon);
        }
        
        LivingDexSorter.LOGGER.info(
            "Sort complete: {} Living Dex, {} Placeholders, {} Duplicates, {} Variants",
            livingDexSlots.size(),
            placeholdersUsed,
            duplicates.size(),
            regionalForms.size()
        );
        
        // livingDexSlots.size() includes entries that overflowed into duplicates, and
        // duplicates.size() includes duplicates left unplaced, so some Pokémon show up in two
        // counts.
        return new SortResult(
            livingDexSlots.size(),
            duplicates.size(),
            regionalForms.size(),
            placeholdersUsed,
            overflowCount
        );
    }
    
    /**
     * Regional means the Pokémon's aspects contain any configured string; with an empty aspect
     * list nothing counts as regional.
     */
    private static boolean isRegionalForm(Pokemon pokemon, SortingSettings config) {
        Set<String> aspects = pokemon.getAspects();
        for (String regionalAspect : config.getRegionalFormAspects()) {
            if (aspects.contains(regionalAspect)) {
                return true;
            }
        }
        return false;
    }
    
    private static int fillEmptySlotsWithPlaceholders(
        PCStore pcStore,
        List<Pokemon> duplicates,
        Set<Integer> filledDexSlots,
        SortingSettings config
    ) {
        int placeholdersUsed = 0;
        // The dex numbers tried run from 1 to the raw living dex capacity, e.g. 35 * 30 = 1050
        // with the defaults.
        int maxDexNum = config.getLivingDexCapacity();
        
        // Buckets duplicates by dex number so each family member's spare copies can be looked up
        // directly.
        Map<Integer, List<Pokemon>> duplicatesByDexNumber = new HashMap<>();
        for (Pokemon pokemon : duplicates) {
            int dexNum = pokemon.getSpecies().getNationalPokedexNumber();
            duplicatesByDexNumber.computeIfAbsent(dexNum, k -> new ArrayList<>()).add(pokemon);
        }
        
        for (int dexNum = 1; dexNum <= maxDexNum; dexNum++) {
            if (filledDexSlots.contains(dexNum)) continue;
            
            Species targetSpecies = getSpeciesByDexNumber(dexNum);
            if (targetSpecies == null) continue;
            
            Pokemon placeholder = findPlaceholderForSlot(targetSpecies, duplicatesByDexNumber, config);
            
            if (placeholder != null) {
                int relativeSlot = dexNum - 1;
                int boxOffset = relativeSlot / config.getPokemonPerBox();
                int slotNum = relativeSlot % config.getPokemonPerBox();
                int boxNum = config.getLivingDexStartBox0() + boxOffset;
                
                // Uses the same range and exclusion test as real placement. The chosen placeholder
                // is not removed when skipped, so it stays available.
                if (boxNum > config.getLivingDexEndBox0() || config.isBoxExcluded(boxNum)) {
                    continue;
                }
                
                PCPosition position = new PCPosition(boxNum, slotNum);
                pcStore.set(position, placeholder);
                
                // The placeholder is removed from both the list and its bucket, so it is neither
                // packed again as a duplicate nor reused for a later dex slot.
                duplicates.remove(placeholder);
                int placeholderDexNum = placeholder.getSpecies().getNationalPokedexNumber();
                duplicatesByDexNumber.get(placeholderDexNum).remove(placeholder);
                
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
        
        return placeholdersUsed;
    }
    
    private static Pokemon findPlaceholderForSlot(
        Species targetSpecies,
        Map<Integer, List<Pokemon>> duplicatesByDexNumber,
        SortingSettings config
    ) {
        // The family is a HashSet, so members are tried in hash order, not evolution order; within
        // a member, the first copy in its bucket wins.
        Set<Integer> familyDexNumbers = getEvolutionFamily(targetSpecies, config);
        
        for (int familyDexNum : familyDexNumbers) {
            List<Pokemon> available = duplicatesByDexNumber.get(familyDexNum);
            if (available == null || available.isEmpty()) continue;
            
            Species candidateSpecies = getSpeciesByDexNumber(familyDexNum);
            if (candidateSpecies == null) continue;
            
            if (isValidPlaceholder(candidateSpecies, targetSpecies, config)) {
                return available.get(0);
            }
        }
        
        return null;
    }
    
    private static boolean isValidPlaceholder(
        Species candidate,
        Species target,
        SortingSettings config
    ) {
        // "any_in_family" accepts any family member. "pre_evolution_only" accepts the same species
        // or one on the target's pre-evolution chain: for a chain A → B → C, copies of A or B may
        // fill C's slot, but C may not fill A's.
        if (config.getPlaceholderPriority().equals("any_in_family")) {
            return true;
        }
        
        if (config.getPlaceholderPriority().equals("pre_evolution_only")) {
            if (candidate.getNationalPokedexNumber() == target.getNationalPokedexNumber()) {
                return true;
            }
            
            return isPreEvolutionOf(candidate, target);
        }
        
        return true;
    }
    
    private static boolean isPreEvolutionOf(Species candidate, Species target) {
        // Walks up the target's pre-evolution links until one matches the candidate's dex number
        // or the chain ends.
        PreEvolution preEvo = target.getPreEvolution();
        
        while (preEvo != null) {
            Species preEvoSpecies = preEvo.getSpecies();
            if (preEvoSpecies.getNationalPokedexNumber() == candidate.getNationalPokedexNumber()) {
                return true;
            }
            preEvo = preEvoSpecies.getPreEvolution();
        }
        
        return false;
    }
    
    private static Set<Integer> getEvolutionFamily(Species species, SortingSettings config) {
        Set<Integer> family = new HashSet<>();
        
        Species base = species;
        // Climbs to the base species so that collectEvolutions starts from the root of the family.
        while (base.getPreEvolution() != null) {
            base = base.getPreEvolution().getSpecies();
        }
        
        collectEvolutions(base, family);
        
        return family;
    }
    
    /**
     * Depth-first walk over evolution results. Skipping dex numbers already in the set prevents
     * revisits and loops; names that PokemonSpecies cannot resolve are skipped.
     */
    private static void collectEvolutions(Species species, Set<Integer> family) {
        family.add(species.getNationalPokedexNumber());
        
        for (Evolution evolution : species.getEvolutions()) {
            // The evolution result names its species; look it up by that name.
            String evoSpeciesName = evolution.getResult().getSpecies();
            Species evoSpecies = PokemonSpecies.INSTANCE.getByName(evoSpeciesName);
            if (evoSpecies != null && !family.contains(evoSpecies.getNationalPokedexNumber())) {
                collectEvolutions(evoSpecies, family);
            }
        }
    }
    
    /**
     * Linear scan of every registered species, returning the first with this dex number or null;
     * it runs once per empty dex slot and per family member checked.
     */
    private static Species getSpeciesByDexNumber(int dexNum) {
        for (Species species : PokemonSpecies.INSTANCE.getSpecies()) {
            if (species.getNationalPokedexNumber() == dexNum) {
                return species;
            }
        }
        return null;
    }
}
