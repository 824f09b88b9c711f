/*
 * Checks the settings menu's guards: with overlapping ranges, confirm blocks the sort, keeps the
 * menu open and changes neither the file nor the PC; the default ranges pass; and clicks cannot
 * push a bound below 1 or above the box count.
 */
package com.solvonex.livingdexsorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

/** The checks the menu makes before it saves or sorts. */
class MenuRulesTest extends StandInServerTest {

    /**
     * Each row gives six bounds and the overlap message; in the third, duplicates 2-4 and variants
     * 4-5 share box 4.
     */
    @ParameterizedTest
    @CsvSource({
        "1, 3, 3, 4, 5, 5, Living Dex (boxes 1-3) overlaps with Duplicates (boxes 3-4)",
        "1, 3, 4, 4, 2, 2, Living Dex (boxes 1-3) overlaps with Variants (boxes 2-2)",
        "1, 1, 2, 4, 4, 5, Duplicates (boxes 2-4) overlaps with Variants (boxes 4-5)"
    })
    void confirmRefusesOverlappingRangesAndSavesNothing(int livingStart, int livingEnd, int dupStart, int dupEnd,
            int varStart, int varEnd, String overlap) throws Exception {
        ranges(livingStart, livingEnd, dupStart, dupEnd, varStart, varEnd);
        start(5, "bulbasaur 2 2");
        play("/livingdex");
        String saved = playerFile();

        // Slot 8 first makes an unsaved change, so the unchanged file shows that confirm saved
        // nothing.
        String shown = play("click 8", "click 31");
        assertTrue(shown.contains("[chat] ⚠ SORT BLOCKED ⚠"));
        assertTrue(shown.contains("[chat]   " + overlap));
        assertNotNull(server.getPlayer().getContainerMenu());
        assertEquals(saved, playerFile());
        assertEquals("bulbasaur", at(2, 2));
    }

    @Test
    void defaultRangesDoNotOverlap() throws Exception {
        start(45, "bulbasaur 1 2");

        String shown = play("/livingdex", "click 31");
        assertTrue(shown.contains("[chat] ✓ Living Dex sort complete!"));
        assertEquals("bulbasaur", at(1, 1));
    }

    @Test
    void rangeValuesStayWithinOneAndTheBoxCount() throws Exception {
        ranges(1, 2, 3, 3, 4, 5);
        start(5);

        // Right lowers start 1 to 0 and shift raises end 5 to 10; the bounds are held at 1 and at
        // the box count 5.
        play("/livingdex", "click 0 right", "click 5 shift");
        PlayerSettingsManager.PlayerSettings settings = PlayerSettingsManager.get(StandInServer.PLAYER_UUID);
        assertEquals(1, settings.livingDexStartBox);
        assertEquals(5, settings.variantEndBox);
    }
}
