/*
 * Each test runs a sort from the menu by clicking slot 31, then reads the PC listing to check the
 * box names it gives: dex-range names with extra boxes numbered from the second one, box-number
 * names that skip an excluded box, and no names once slot 9 turns renaming off.
 */
package com.solvonex.livingdexsorter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Fabric only: box renaming after a sort, and the menu's slot 9 that turns it on and off. */
class BoxRenamingTest extends StandInServerTest {

    @Test
    void sortNamesBoxesByDexRangeAndNumbersExtraBoxes() throws Exception {
        // The assertions expect boxes 1-2 to hold the living dex, 3-4 duplicates and 5-6 variants.
        ranges(1, 2, 3, 4, 5, 6);
        start(6, "bulbasaur 1 2");

        play("/livingdex", "click 31");
        String pc = play("pc");
        // At 30 per box, box 1 covers dex numbers 1-30 and box 2 covers 31-60.
        assertTrue(pc.contains("Box 1 \"1-30\"\n  1: bulbasaur"));
        assertTrue(pc.contains("Box 2 \"31-60\""));
        assertTrue(pc.contains("Box 3 \"Duplicates\""));
        assertTrue(pc.contains("Box 4 \"Duplicates 2\""));
        assertTrue(pc.contains("Box 5 \"Variants\""));
        assertTrue(pc.contains("Box 6 \"Variants 2\""));
    }

    @Test
    void boxNumberPatternAndNumberingEveryExtraBoxSkipExcludedBoxes() throws Exception {
        config("{\"livingDexStartBox\": 1, \"livingDexEndBox\": 2, \"duplicateStartBox\": 3, \"duplicateEndBox\": 5, "
                + "\"variantStartBox\": 6, \"variantEndBox\": 6, \"excludedBoxes\": [3], \"livingDexNamingPattern\": \"box_number\", "
                + "\"numberExtraBoxes\": false, \"duplicateBoxName\": \"Dupes\"}");
        start(6);

        play("/livingdex", "click 31");
        String pc = play("pc");
        assertTrue(pc.contains("Box 1 \"Box 1\""));
        assertTrue(pc.contains("Box 2 \"Box 2\""));
        // Box 3 is excluded, so it gets no name and the "Dupes" numbering starts at box 4.
        assertFalse(pc.contains("Box 3 "));
        assertTrue(pc.contains("Box 4 \"Dupes 1\""));
        assertTrue(pc.contains("Box 5 \"Dupes 2\""));
        assertTrue(pc.contains("Box 6 \"Variants 1\""));
    }

    @Test
    void slotNineTurnsRenamingOff() throws Exception {
        ranges(1, 2, 3, 4, 5, 6);
        start(6);

        assertTrue(play("/livingdex", "click 9").contains("9 paper \"Rename Boxes\" | Status: OFF"));
        play("click 31");
        // The listing is empty because no box was given a name.
        assertTrue(play("pc").isEmpty());
    }
}
