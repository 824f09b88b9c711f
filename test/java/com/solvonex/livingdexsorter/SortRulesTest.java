/*
 * Calls the sort directly, and through the menu's preview and confirm, on small PCs with 30-slot
 * boxes to pin where each Pokémon lands: living-dex slots by dex number, spares in the duplicate
 * range, forms with a configured aspect in the variant range. It also covers overflow counts,
 * prefer shinies, excluded boxes and the two placeholder priorities.
 */
package com.solvonex.livingdexsorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The rules a sort and its preview rest on: where each Pokémon lands, and what does not fit. */
class SortRulesTest extends StandInServerTest {
    /**
     * Living dex in boxes 1-2 (dex 1-60), duplicates in box 3 and variants in box 4.
     */
    private static final String RANGES_1_3 = "\"livingDexStartBox\": 1, \"livingDexEndBox\": 2, \"duplicateStartBox\": 3, "
            + "\"duplicateEndBox\": 3, \"variantStartBox\": 4, \"variantEndBox\": 4";

    @Test
    void previewCountsWhatWillNotFitAndConfirmRefusesToSort() throws Exception {
        // Mew sits at box 3 slot 30, 32 bulbasaur fill box 1 and box 2 slots 1-2, and 31 Alolan
        // vulpix fill box 2 slots 3-30 and box 3 slots 1-3: 64 Pokémon against three one-box
        // ranges.
        ranges(1, 1, 2, 2, 3, 3);
        List<String> pokemon = new ArrayList<>(List.of("mew 3 30"));
        for (int i = 0; i < 32; i++) {
            pokemon.add("bulbasaur " + (1 + i / 30) + " " + (1 + i % 30));
        }
        for (int i = 32; i < 63; i++) {
            pokemon.add("vulpix " + (1 + i / 30) + " " + (1 + i % 30) + " alolan");
        }
        start(3, pokemon.toArray(String[]::new));

        // One living-dex box covers dex 1-30, so mew #151 does not fit and needs ceil(151 / 30) =
        // 6 boxes; it counts as a duplicate, making 31 + 1 = 32 against 30 slots with 2 lost, and
        // the 31 variants lose 1.
        String shown = play("/livingdex", "click 22");
        assertTrue(shown.contains("[chat] Living Dex entries: 1 (capacity: 30)"));
        assertTrue(shown.contains("[chat] Duplicates: 32 (capacity: 30)"));
        assertTrue(shown.contains("[chat] Variants: 31 (capacity: 30)"));
        assertTrue(shown.contains("[chat]   1 Pokemon don't fit in Living Dex range!"));
        assertTrue(shown.contains("[chat]   Highest dex #151 requires 6 boxes."));
        assertTrue(shown.contains("[chat]   2 duplicates will be LOST!"));
        assertTrue(shown.contains("[chat]   1 variants will be LOST!"));

        // Confirm refuses and moves nothing, so mew is still at box 3 slot 30.
        shown = play("click 31");
        assertTrue(shown.contains("[chat] Not enough space for all Pokemon!"));
        assertTrue(shown.contains("[chat]   You have 32 duplicates but only 30 slots."));
        assertTrue(shown.contains("[chat]   You have 31 variants but only 30 slots."));
        assertNotNull(server.getPlayer().getContainerMenu());
        assertEquals("mew", at(3, 30));

        // The direct call sorts anyway and reports 4 overflowed, which matches mew plus 2
        // duplicates plus 1 variant; all 64 are still somewhere in the 90 slots.
        assertEquals(4, PCStorageSorter.sortLivingDex(server.getPlayer()).overflowCount);
        assertEquals(64, IntStream.range(0, 90).filter(i -> at(1 + i / 30, 1 + i % 30) != null).count());
    }

    @Test
    void onlyConfiguredAspectsMakeARegionalForm() throws Exception {
        // Only alolan is a regional aspect here: the galarian vulpix is sorted as plain #37, to
        // box 1 + 36 / 30 = 2, slot 36 % 30 + 1 = 7.
        config("{" + RANGES_1_3 + ", \"regionalFormAspects\": [\"alolan\"]}");
        start(4, "vulpix 1 1 alolan", "meowth 1 2 alolan", "vulpix 1 3 galarian");

        PCStorageSorter.sortLivingDex(server.getPlayer());
        assertEquals("vulpix alolan", at(4, 1));
        assertEquals("meowth alolan", at(4, 2));
        assertEquals("vulpix galarian", at(2, 7));
    }

    @Test
    void preferShiniesGivesTheSlotToAShiny() throws Exception {
        // With prefer shinies the shiny takes pikachu's living-dex slot, box 1 slot 25, and the
        // plain one goes to duplicates.
        config("{" + RANGES_1_3 + ", \"preferShinies\": true}");
        start(4, "pikachu 1 1", "pikachu 1 2 shiny");

        PCStorageSorter.sortLivingDex(server.getPlayer());
        assertEquals("pikachu shiny", at(1, 25));
        assertEquals("pikachu", at(3, 1));
    }

    @Test
    void excludedBoxesAreNeverReadAndAreSkippedInEveryRange() throws Exception {
        // Boxes 2, 3 and 5 keep what they hold and are skipped as targets: the spare bulbasaur
        // goes to box 4, plain vulpix #37 would need excluded box 2 and overflows to box 4 slot 2,
        // and the Alolan one goes to box 6; an overflow count of 1 shows mew #151 in box 2 was
        // never read.
        config("{\"livingDexStartBox\": 1, \"livingDexEndBox\": 2, \"duplicateStartBox\": 3, \"duplicateEndBox\": 4, "
                + "\"variantStartBox\": 5, \"variantEndBox\": 6, \"excludedBoxes\": [2, 3, 5]}");
        start(6, "mew 2 1", "pikachu 3 5", "eevee 5 1", "bulbasaur 1 1", "bulbasaur 1 2", "vulpix 1 3 alolan", "vulpix 1 4");

        PCStorageSorter.SortResult result = PCStorageSorter.sortLivingDex(server.getPlayer());
        assertEquals("mew", at(2, 1));
        assertEquals("pikachu", at(3, 5));
        assertEquals("eevee", at(5, 1));
        assertEquals("bulbasaur", at(1, 1));
        assertEquals("bulbasaur", at(4, 1));
        assertEquals("vulpix", at(4, 2));
        assertEquals("vulpix alolan", at(6, 1));
        assertEquals(1, result.overflowCount);
    }

    @Test
    void preEvolutionOnlyPlaceholdersComeFromTheSameSpeciesOrAnAncestor() throws Exception {
        // The spare bulbasaur fills ivysaur's slot 2 as its ancestor; slots 3 and 4 stay empty,
        // since that spare is used up and charizard is no ancestor of charmander #4, so the spare
        // charizard stays a duplicate.
        config("{" + RANGES_1_3 + ", \"useDuplicatesAsPlaceholders\": true, \"placeholderPriority\": \"pre_evolution_only\"}");
        start(4, "bulbasaur 1 1", "bulbasaur 1 2", "charizard 1 3", "charizard 1 4");

        assertEquals(1, PCStorageSorter.sortLivingDex(server.getPlayer()).placeholderCount);
        assertEquals("bulbasaur", at(1, 2));
        assertNull(at(1, 3));
        assertNull(at(1, 4));
        assertEquals("charizard", at(3, 1));
    }

    @Test
    void anyInFamilyPlaceholdersMayBeLaterEvolutions() throws Exception {
        // Here a later evolution may stand in too, so the spare charizard fills charmander's slot
        // 4 and the duplicate box stays empty.
        config("{" + RANGES_1_3 + ", \"useDuplicatesAsPlaceholders\": true, \"placeholderPriority\": \"any_in_family\"}");
        start(4, "bulbasaur 1 1", "bulbasaur 1 2", "charizard 1 3", "charizard 1 4");

        assertEquals(2, PCStorageSorter.sortLivingDex(server.getPlayer()).placeholderCount);
        assertEquals("bulbasaur", at(1, 2));
        assertEquals("charizard", at(1, 4));
        assertNull(at(3, 1));
    }

    @Test
    void placeholdersLeaveAnExcludedLivingDexBoxAlone() throws Exception {
        // Box 1 holds dex 1-30 but is excluded, so both bulbasaur go to duplicates, no placeholder
        // is made and meowth stays at box 1 slot 2.
        config("{" + RANGES_1_3 + ", \"useDuplicatesAsPlaceholders\": true, \"excludedBoxes\": [1]}");
        start(4, "meowth 1 2", "bulbasaur 2 1", "bulbasaur 2 2");

        assertEquals(0, PCStorageSorter.sortLivingDex(server.getPlayer()).placeholderCount);
        assertEquals("meowth", at(1, 2));
        assertNull(at(1, 1));
        assertEquals("bulbasaur", at(3, 1));
        assertEquals("bulbasaur", at(3, 2));
    }
}
