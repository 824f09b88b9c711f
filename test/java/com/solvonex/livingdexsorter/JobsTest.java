package com.solvonex.livingdexsorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** One test a job of shared/jobs.md, played through the stand-in server. */
class JobsTest extends StandInServerTest {

    @Test
    void modStartLogsAndRegistersTheCommand() throws Exception {
        // Swaps System.out for a buffer while the mod starts, so the startup line it prints can be
        // checked; finally puts the console back even if start throws.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            start(45);
        } finally {
            System.setOut(console);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("Living Dex Sorter initialized!"));
        assertTrue(play("/livingdex").contains("[menu] Living Dex Sorter Settings"));
    }

    @Test
    void settingsMenuOpensFromThePlayersOwnSettingsLoweredToTheBoxCount() throws Exception {
        // ranges sets the global config's six bounds (publicCallsKeepConfigAndSettings reads them
        // back from get()); with 45 boxes the variant end of 50 is cut to 45 and written to the
        // player's file, while the living-dex end of 3 is kept.
        ranges(1, 3, 4, 5, 6, 50);
        start(45);

        String shown = play("/livingdex");
        assertTrue(shown.contains("[chat] Settings adjusted to match your current box count (45 boxes)."));
        assertTrue(shown.contains("1 bookshelf \"Living Dex End\" | Current: 3"));
        assertTrue(shown.contains("5 glass \"Variants End\" | Current: 45"));
        assertTrue(playerFile().contains("\"variantEndBox\": 45"));

        assertTrue(play("/livingdex settings").contains("[menu] Living Dex Sorter Settings"));
        // A truncated and an empty player file: once unload drops the cached settings, the menu
        // still opens and shows end box 3 from the global config instead of failing.
        for (String broken : new String[] {"{\"livingDexEndBox\": ", ""}) {
            PlayerSettingsManager.unload(StandInServer.PLAYER_UUID);
            Files.writeString(PLAYER_FILE, broken);
            assertTrue(play("/livingdex").contains("1 bookshelf \"Living Dex End\" | Current: 3"));
        }
        // Without the slash the line runs as the console, which has no player, and the command
        // answers as unknown.
        assertEquals("Unknown or incomplete command\n", play("livingdex"));
    }

    @Test
    void reloadNeedsLevelTwoAndRereadsTheEditedFile() throws Exception {
        start(45);
        // start has already written the global config file with its defaults, start box 1 among
        // them.
        String file = Files.readString(CONFIG_DIR.resolve("livingdex-sorter.json"));
        assertTrue(file.contains("\"livingDexStartBox\": 1"));

        // The player starts at permission level 0, so reload is not offered and reads as unknown;
        // op raises the level to 4, which lasts for the rest of the test.
        assertEquals("Unknown or incomplete command\n", play("/livingdex reload"));
        Files.writeString(CONFIG_DIR.resolve("livingdex-sorter.json"), "{\"livingDexEndBox\": 7}");
        assertTrue(play("op", "/livingdex reload").contains("[chat] ✓ Living Dex Sorter config reloaded!"));
        assertEquals(7, LivingDexConfig.get().livingDexEndBox);
        // A truncated or empty config file still reports success and leaves the values of a fresh
        // LivingDexConfig.
        for (String broken : new String[] {"{\"livingDexEndBox\": ", ""}) {
            Files.writeString(CONFIG_DIR.resolve("livingdex-sorter.json"), broken);
            assertTrue(play("/livingdex reload").contains("[chat] ✓ Living Dex Sorter config reloaded!"));
            assertEquals(new LivingDexConfig().livingDexEndBox, LivingDexConfig.get().livingDexEndBox);
        }
    }

    @Test
    void clicksChangeTheSettingsAndRedrawTheMenu() throws Exception {
        ranges(1, 20, 21, 22, 23, 24);
        start(45);
        play("/livingdex");

        // Left adds 1, right takes 1 away and shift makes the step 5, so the start goes 1 to 2 to
        // 7 and the end 20 to 19 to 14; slot 6 switches placeholders on and slot 8 prefer shinies.
        String shown = play("click 0", "click 0 shift", "click 1 right", "click 1 right shift", "click 6", "click 8");
        assertTrue(shown.contains("0 bookshelf \"Living Dex Start\" | Current: 7"));
        assertTrue(shown.contains("8 diamond \"Prefer Shinies\" | Status: ON"));
        PlayerSettingsManager.PlayerSettings settings = PlayerSettingsManager.get(StandInServer.PLAYER_UUID);
        assertEquals(7, settings.livingDexStartBox);
        assertEquals(14, settings.livingDexEndBox);
        assertTrue(settings.useDuplicatesAsPlaceholders);
        assertTrue(settings.preferShinies);
    }

    @Test
    void boxSelectorTogglesBoxesAndTurnsPages() throws Exception {
        // With 50 boxes the selector shows 45 boxes a page in slots 0 to 44, so there are two
        // pages; slot 49 names the page.
        start(50);
        String shown = play("/livingdex", "click 7");
        assertTrue(shown.contains("0 lime_stained_glass_pane \"Box 1\" | ✓ Included"));
        assertTrue(shown.contains("49 paper \"Page 1/2\" | Showing boxes 1-45"));

        // Slot 2 on page 1 is box 3; one click turns it red and excludes it.
        shown = play("click 2");
        assertTrue(shown.contains("[chat] Box 3 is now excluded from sorting."));
        assertTrue(shown.contains("2 red_stained_glass_pane \"Box 3\" | ✗ EXCLUDED"));

        // Slot 50 turns to page 2, where slot 4 is box 45 + 4 + 1 = 50.
        shown = play("click 50", "click 4");
        assertTrue(shown.contains("[chat] Box 50 is now excluded from sorting."));
        assertTrue(shown.contains("49 paper \"Page 2/2\" | Showing boxes 46-50"));

        // Slot 45 turns back a page; slot 53 returns to the settings menu, whose barrier in slot 7
        // lists both excluded boxes.
        assertTrue(play("click 45").contains("49 paper \"Page 1/2\""));
        assertTrue(play("click 53").contains("7 barrier \"Excluded Boxes\" | Boxes: [3, 50]"));
    }

    @Test
    void previewSavesAndPrintsRangesAndCounts() throws Exception {
        // At 30 slots a box, two living-dex boxes give 60 and one box for each other range 30; two
        // bulbasaur make one entry and one duplicate, and the Alolan vulpix one variant.
        ranges(1, 2, 3, 3, 4, 4);
        start(5, "bulbasaur 1 1", "bulbasaur 1 2", "vulpix 1 3 alolan");

        // Preview saves the settings (prefer shinies is true in the file afterwards) but moves
        // nothing, so bulbasaur is still at box 1 slot 2.
        String shown = play("/livingdex", "click 8", "click 22");
        assertTrue(shown.contains("[chat] Living Dex: Boxes 1-2"));
        assertTrue(shown.contains("[chat] Prefer Shinies: ON"));
        assertTrue(shown.contains("[chat] Living Dex entries: 1 (capacity: 60)"));
        assertTrue(shown.contains("[chat] Duplicates: 1 (capacity: 30)"));
        assertTrue(shown.contains("[chat] Variants: 1 (capacity: 30)"));
        assertTrue(shown.contains("[chat] ✓ All Pokemon will fit safely!"));
        assertTrue(playerFile().contains("\"preferShinies\": true"));
        assertEquals("bulbasaur", at(1, 2));

        // A right click on slot 2 lowers the duplicate start from 3 to 2, into the living-dex
        // range; the preview then names the overlap and prints no counts.
        shown = play("click 2 right", "click 22");
        assertTrue(shown.contains("[chat]   Living Dex (boxes 1-2) overlaps with Duplicates (boxes 2-3)"));
        assertFalse(shown.contains("Pokemon Count"));
    }

    @Test
    void cancelClosesWithoutWriting() throws Exception {
        start(45);
        play("/livingdex");
        // Cancel after two changes leaves the file as it was when the menu opened, and closes the
        // menu.
        String before = playerFile();

        String shown = play("click 0", "click 8", "click 23");
        assertTrue(shown.contains("[chat] Settings not saved."));
        assertTrue(shown.endsWith("[menu closed]\n"));
        assertEquals(before, playerFile());
    }

    @Test
    void resetPutsBackTheGlobalConfig() throws Exception {
        start(45);
        // The preview saved prefer shinies as true; the global end box is then set to 12, and
        // reset copies the global config over the player's settings, saves them and closes the
        // menu.
        play("/livingdex", "click 8", "click 22");
        config("{\"livingDexEndBox\": 12}");

        String shown = play("click 24");
        assertTrue(shown.contains("[chat] Settings reset to defaults!"));
        assertTrue(shown.endsWith("[menu closed]\n"));
        assertNull(server.getPlayer().getContainerMenu());
        assertTrue(playerFile().contains("\"livingDexEndBox\": 12"));
        assertTrue(playerFile().contains("\"preferShinies\": false"));
    }

    @Test
    void confirmSavesClosesAndSorts() throws Exception {
        ranges(1, 2, 3, 3, 4, 4);
        // Dex #25 lands in box 1 slot 25; the plain pikachu keeps that slot since prefer shinies
        // is off, the shiny goes to the duplicate box 3 and the Alolan vulpix to the variant box
        // 4, which empties box 1 slot 5.
        start(5, "pikachu 1 5", "vulpix 1 6 alolan", "bulbasaur 2 1", "pikachu 2 2 shiny");

        String shown = play("/livingdex", "click 31");
        assertTrue(shown.contains("[chat] Settings saved! Starting sort..."));
        assertTrue(shown.contains("[chat] ✓ Living Dex sort complete!"));
        assertTrue(shown.contains("[chat]   Living Dex: 2"));
        assertTrue(shown.contains("[chat]   Duplicates: 1"));
        assertTrue(shown.contains("[chat]   Variants: 1"));
        assertTrue(shown.endsWith("[menu closed]\n"));
        assertEquals("bulbasaur", at(1, 1));
        assertEquals("pikachu", at(1, 25));
        assertEquals("pikachu shiny", at(3, 1));
        assertEquals("vulpix alolan", at(4, 1));
        assertNull(at(1, 5));
    }

    @Test
    void publicCallsKeepConfigAndSettings() throws Exception {
        // Dex number n goes to box start + (n - 1) / 30, slot (n - 1) % 30 + 1: vulpix #37 to box
        // 3 slot 7, mew #151 to box 2 + 5 = 7 slot 1; the spare bulbasaur goes to duplicate box 9.
        ranges(2, 8, 9, 9, 10, 10);
        start(10, "mew 1 1", "vulpix 1 2", "bulbasaur 1 3", "bulbasaur 1 4");
        assertEquals(2, LivingDexConfig.get().livingDexStartBox);

        PCStorageSorter.SortResult result = PCStorageSorter.sortLivingDex(server.getPlayer());
        assertEquals(3, result.livingDexCount);
        assertEquals("bulbasaur", at(2, 1));
        assertEquals("vulpix", at(3, 7));
        assertEquals("mew", at(7, 1));
        assertEquals("bulbasaur", at(9, 1));

        // The public calls work without the menu: save then reload reads the edited end box back.
        LivingDexConfig global = LivingDexConfig.get();
        global.livingDexEndBox = 9;
        global.save();
        LivingDexConfig.reload();
        assertEquals(9, LivingDexConfig.get().livingDexEndBox);

        // Saved, unloaded and read again, the change survives; reset then copies the global
        // duplicate end 9 back and writes it to the file.
        PlayerSettingsManager.PlayerSettings settings = PlayerSettingsManager.get(StandInServer.PLAYER_UUID);
        settings.duplicateEndBox = 44;
        PlayerSettingsManager.save(StandInServer.PLAYER_UUID);
        PlayerSettingsManager.unload(StandInServer.PLAYER_UUID);
        assertEquals(44, PlayerSettingsManager.get(StandInServer.PLAYER_UUID).duplicateEndBox);

        PlayerSettingsManager.reset(StandInServer.PLAYER_UUID);
        assertEquals(9, PlayerSettingsManager.get(StandInServer.PLAYER_UUID).duplicateEndBox);
        assertTrue(playerFile().contains("\"duplicateEndBox\": 9,"));
    }
}
