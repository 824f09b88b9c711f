/*
 * Builds a six-row menu of item buttons for a player's Cobblemon PC sort settings, then previews
 * or runs the sort. The constructor reads the player's box count, trims stored settings to it and
 * draws the main view. createMenu wraps the same container in LivingDexScreenHandler, which
 * forwards each click on slots 0 to 53 to handleClick instead of moving items. handleClick either
 * edits settings and redraws through populateInventory, or, while inBoxSelectorMode is set,
 * toggles excluded boxes on the paged view drawn by openExcludedBoxSelector. Preview and confirm
 * both reject overlapping ranges and ask PCStorageSorter.previewSort about capacity before confirm
 * closes the menu and calls sortLivingDex.
 */
package com.solvonex.livingdexsorter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Supplies the title and the handler through its two overrides; all view state lives in this
 * instance and in the settings object it edits.
 */
public class LivingDexGui implements class_3908 {
    /**
     * Get the player's current box count from their Cobblemon PC.
     * Defaults to 40 if unable to read.
     */
    private static int getPlayerBoxCount(class_3222 player) {
        // The result caps every box setting and the selector pages, so a failed lookup does not
        // stop the menu. It is treated as a 40-box PC, which can trim stored values that were
        // valid for a larger real PC.
        try {
            PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
            if (pcStore == null) {
                return 40; // Default if PC not available
            }
            // Box numbers 1 through this size are the only ones the menu treats as existing.
            return pcStore.getBoxes().size();
        } catch (Exception e) {
            LivingDexSorter.LOGGER.warn("Could not read player's PC box count, defaulting to 40");
            return 40;
        }
    }

    private final class_3222 player;
    /**
     * Loaded through PlayerSettingsManager.get in the constructor. Clicks mutate its fields
     * directly, and they are written back only by the save calls in validation, preview and
     * confirm.
     */
    private final PlayerSettingsManager.PlayerSettings settings;
    /**
     * The one 54-slot container shared by the main menu and the box selector. Each redraw clears
     * it and fills it again, so only one view is present at a time.
     */
    private final class_1277 inventory;

    // Box selector mode state
    private boolean inBoxSelectorMode = false;
    /**
     * Zero-based page of the box selector, shown to the player plus one. The back button resets it
     * to 0, so the selector reopens on its first page.
     */
    private int currentPage = 0; // For pagination in box selector
    /**
     * Box buttons take slots 0 to 44, which leaves the bottom row, 45 to 53, for navigation. The
     * page math in handleClick and openExcludedBoxSelector both depend on this value.
     */
    private static final int BOXES_PER_PAGE = 45; // 5 rows of 9

    // Player's actual box count
    private final int playerBoxCount;

    // Slot layout (6 rows = 54 slots)
    // Slots 0-5: box range settings, slots 6-9: toggles and excluded boxes,
    // slots 22, 23, 24 and 31: action buttons (Preview, Cancel, Reset, Confirm)

    private static final int SLOT_LIVING_START = 0;
    private static final int SLOT_LIVING_END = 1;
    private static final int SLOT_DUP_START = 2;
    private static final int SLOT_DUP_END = 3;
    private static final int SLOT_VAR_START = 4;
    private static final int SLOT_VAR_END = 5;
    /**
     * Slots 6 to 9 are toggles or the excluded-boxes entry and are handled in handleClick's
     * switch, not by the plus-or-minus step.
     */
    private static final int SLOT_PLACEHOLDERS = 6;
    private static final int SLOT_EXCLUDED = 7;
    private static final int SLOT_SHINIES = 8;
    private static final int SLOT_RENAME_BOXES = 9;
    /**
     * The handlers for these action slots return early in handleClick, so populateInventory does
     * not run after them.
     */
    private static final int SLOT_PREVIEW = 22;
    private static final int SLOT_CANCEL = 23;
    private static final int SLOT_RESET = 24;
    private static final int SLOT_CONFIRM = 31;

    // Box selector pagination slots
    private static final int SLOT_PREV_PAGE = 45;
    /**
     * Slots 46 to 48, 51 and 52 stay empty in the selector, and clicks there fall through to the
     * final return of the selector branch.
     */
    private static final int SLOT_PAGE_INFO = 49;
    private static final int SLOT_NEXT_PAGE = 50;
    private static final int SLOT_BACK = 53;

    public LivingDexGui(class_3222 player) {
        this.player = player;
        this.settings = PlayerSettingsManager.get(player.method_5667());
        // 54 slots match the six rows passed to the handler's super constructor and the 0 to 53
        // range its click override forwards.
        this.inventory = new class_1277(54); // 6 rows
        // This must be set before the validation call below, which compares every stored box
        // number against it.
        this.playerBoxCount = getPlayerBoxCount(player);

        // Validate settings against actual box count and adjust if needed
        validateSettingsForBoxCount();

        // The main menu is drawn last so its labels show the already-trimmed values.
        populateInventory();
    }

    /**
     * Validates that all box settings are within the player's actual box count.
     * Adjusts settings that exceed the box count.
     */
    private void validateSettingsForBoxCount() {
        // Only upper bounds are enforced here. Each range value above the box count is lowered to
        // it, so an end box of 35 becomes 30 on a 30-box PC. Values below 1 are left as they are.
        boolean changed = false;

        // Check all box range settings
        if (settings.livingDexStartBox > playerBoxCount) {
            settings.livingDexStartBox = playerBoxCount;
            changed = true;
        }
        if (settings.livingDexEndBox > playerBoxCount) {
            settings.livingDexEndBox = playerBoxCount;
            changed = true;
        }
        if (settings.duplicateStartBox > playerBoxCount) {
            settings.duplicateStartBox = playerBoxCount;
            changed = true;
        }
        if (settings.duplicateEndBox > playerBoxCount) {
            settings.duplicateEndBox = playerBoxCount;
            changed = true;
        }
        if (settings.variantStartBox > playerBoxCount) {
            settings.variantStartBox = playerBoxCount;
            changed = true;
        }
        if (settings.variantEndBox > playerBoxCount) {
            settings.variantEndBox = playerBoxCount;
            changed = true;
        }

        // Clean up invalid excluded boxes
        List<Integer> invalidBoxes = new ArrayList<>();
        // Out-of-range entries are gathered first and removed after the loop, because removing
        // inside the for-each would modify the list while it is being iterated.
        for (Integer boxNum : settings.excludedBoxes) {
            if (boxNum > playerBoxCount) {
                invalidBoxes.add(boxNum);
            }
        }
        if (!invalidBoxes.isEmpty()) {
            // removeAll drops every occurrence of each collected number, so repeated entries above
            // the count are all cleared.
            settings.excludedBoxes.removeAll(invalidBoxes);
            changed = true;
        }

        // Save adjusted settings
        if (changed) {
            // Saving and the notice happen only when something was trimmed, so opening the menu
            // with in-range settings writes nothing.
            PlayerSettingsManager.save(player.method_5667(), settings);
            player.method_43496(class_2561.method_43470(
                    "§7Settings adjusted to match your current box count (" + playerBoxCount + " boxes)."));
        }
    }

    /**
     * Checks if two box ranges overlap.
     * Returns true if they overlap, false otherwise.
     */
    private boolean rangesOverlap(int start1, int end1, int start2, int end2) {
        // Both ends are inclusive. 1-10 and 10-15 overlap because 10 < 10 is false. 1-10 and 11-15
        // do not, because 10 < 11 is true.
        return !(end1 < start2 || end2 < start1);
    }

    /**
     * Checks if any of the three sort categories have overlapping ranges.
     * Returns an error message if there are overlaps, null otherwise.
     */
    private String checkForOverlaps() {
        // Check Living Dex vs Duplicates
        if (rangesOverlap(settings.livingDexStartBox, settings.livingDexEndBox,
                          settings.duplicateStartBox, settings.duplicateEndBox)) {
            // The checks run in a fixed order and return at the first hit. When all three ranges
            // collide, only Living Dex against Duplicates is reported; the next conflict appears
            // after that one is fixed.
            return "Living Dex (boxes " + settings.livingDexStartBox + "-" + settings.livingDexEndBox +
                   ") overlaps with Duplicates (boxes " + settings.duplicateStartBox + "-" + settings.duplicateEndBox + ")";
        }

        // Check Living Dex vs Variants
        if (rangesOverlap(settings.livingDexStartBox, settings.livingDexEndBox,
                          settings.variantStartBox, settings.variantEndBox)) {
            return "Living Dex (boxes " + settings.livingDexStartBox + "-" + settings.livingDexEndBox +
                   ") overlaps with Variants (boxes " + settings.variantStartBox + "-" + settings.variantEndBox + ")";
        }

        // Check Duplicates vs Variants
        if (rangesOverlap(settings.duplicateStartBox, settings.duplicateEndBox,
                          settings.variantStartBox, settings.variantEndBox)) {
            return "Duplicates (boxes " + settings.duplicateStartBox + "-" + settings.duplicateEndBox +
                   ") overlaps with Variants (boxes " + settings.variantStartBox + "-" + settings.variantEndBox + ")";
        }

        // Callers treat null as permission to go on to the capacity check.
        return null; // No overlaps
    }

    /**
     * Redraws the main menu from the current settings. Every settings edit in handleClick ends
     * here, and it also replaces whatever the box selector left in the container.
     */
    private void populateInventory() {
        // Clearing first removes selector-only items that this method never overwrites, such as
        // box buttons in slots 10 to 44 and the navigation row.
        inventory.method_5448();

        // Living Dex settings
        inventory.method_5447(SLOT_LIVING_START, createBoxItem(class_1802.field_8536.method_7854(),
                "§6Living Dex Start", settings.livingDexStartBox, "First box for Living Dex"));
        inventory.method_5447(SLOT_LIVING_END, createBoxItem(class_1802.field_8536.method_7854(),
                "§6Living Dex End", settings.livingDexEndBox, "Last box for Living Dex"));

        // Duplicates settings
        inventory.method_5447(SLOT_DUP_START, createBoxItem(class_1802.field_8106.method_7854(),
                "§6Duplicates Start", settings.duplicateStartBox, "First box for duplicates"));
        inventory.method_5447(SLOT_DUP_END, createBoxItem(class_1802.field_8106.method_7854(),
                "§6Duplicates End", settings.duplicateEndBox, "Last box for duplicates"));

        // Variants settings
        inventory.method_5447(SLOT_VAR_START, createBoxItem(class_1802.field_8280.method_7854(),
                "§6Variants Start", settings.variantStartBox, "First box for regional forms"));
        inventory.method_5447(SLOT_VAR_END, createBoxItem(class_1802.field_8280.method_7854(),
                "§6Variants End", settings.variantEndBox, "Last box for regional forms"));

        // Duplicate placeholder toggle
        inventory.method_5447(SLOT_PLACEHOLDERS, createToggleItem(
                settings.useDuplicatesAsPlaceholders ? class_1802.field_8449.method_7854() : class_1802.field_8634.method_7854(),
                "§6Use Placeholders",
                settings.useDuplicatesAsPlaceholders,
                "Fill empty Living Dex slots", "with evolutionary relatives"));

        // Excluded boxes button
        inventory.method_5447(SLOT_EXCLUDED, createExcludedItem());

        // Prefer shinies toggle
        inventory.method_5447(SLOT_SHINIES, createToggleItem(
                settings.preferShinies ? class_1802.field_8477.method_7854() : class_1802.field_8713.method_7854(),
                "§6Prefer Shinies",
                settings.preferShinies,
                "Shiny Pokemon take priority", "for Living Dex slots"));

        // Rename boxes toggle
        inventory.method_5447(SLOT_RENAME_BOXES, createToggleItem(
                settings.renameBoxes ? class_1802.field_8448.method_7854() : class_1802.field_8407.method_7854(),
                "§6Rename Boxes",
                settings.renameBoxes,
                "Rename Living Dex boxes to", "dex ranges (1-30, 31-60, etc.)"));

        // Action buttons
        inventory.method_5447(SLOT_PREVIEW, createActionItem(class_1802.field_8687.method_7854(),
                "§a§lPREVIEW", "§7Click to see what will happen", "§7without making changes"));
        inventory.method_5447(SLOT_CANCEL, createActionItem(class_1802.field_8626.method_7854(),
                "§c§lCANCEL", "§7Close without saving"));
        inventory.method_5447(SLOT_RESET, createActionItem(class_1802.field_8077.method_7854(),
                "§e§lRESET", "§7Reset all settings", "§7to server defaults"));
        inventory.method_5447(SLOT_CONFIRM, createActionItem(class_1802.field_8603.method_7854(),
                "§b§lCONFIRM SORT", "§7Save settings and", "§7sort your PC now!"));
    }

    /**
     * Mutates and returns the stack it is given rather than building its own, so each call site
     * passes the result of its own method_7854 call.
     */
    private class_1799 createBoxItem(class_1799 base, String name, int value, String... description) {
        base.method_57379(class_9334.field_49631, class_2561.method_43470(name));

        // The lore runs as the current value, a blank line, the three click hints, another blank
        // line, then each description string prefixed with §8.
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470("§7Current: §f" + value));
        lore.add(class_2561.method_43470(""));
        // The hints describe the step rules in handleClick: shift makes the step 5 and right-click
        // negates it.
        lore.add(class_2561.method_43470("§8Left-click: §7+1"));
        lore.add(class_2561.method_43470("§8Right-click: §7-1"));
        lore.add(class_2561.method_43470("§8Shift-click: §7±5"));
        lore.add(class_2561.method_43470(""));
        // A call with no description strings still ends with the blank line added above.
        for (String desc : description) {
            lore.add(class_2561.method_43470("§8" + desc));
        }

        base.method_57379(class_9334.field_49632, new class_9290(lore));
        return base;
    }

    /**
     * Follows the same layout as createBoxItem, but the first lore line shows ON or OFF from
     * value. Callers also pick a different base item for each state, so the item itself changes
     * when toggled.
     */
    private class_1799 createToggleItem(class_1799 base, String name, boolean value, String... description) {
        base.method_57379(class_9334.field_49631, class_2561.method_43470(name));

        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470("§7Status: " + (value ? "§aON" : "§cOFF")));
        lore.add(class_2561.method_43470(""));
        lore.add(class_2561.method_43470("§8Click to toggle"));
        lore.add(class_2561.method_43470(""));
        for (String desc : description) {
            lore.add(class_2561.method_43470("§8" + desc));
        }

        base.method_57379(class_9334.field_49632, new class_9290(lore));
        return base;
    }

    /**
     * Unlike the other builders, it makes its own stack. Its lore reads settings.excludedBoxes at
     * draw time, so selector edits show up the next time populateInventory runs.
     */
    private class_1799 createExcludedItem() {
        class_1799 stack = class_1802.field_8077.method_7854();
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("§6Excluded Boxes"));

        List<class_2561> lore = new ArrayList<>();
        if (settings.excludedBoxes.isEmpty()) {
            lore.add(class_2561.method_43470("§7None"));
        } else {
            // The list prints in its toString form, for example [3, 7]. Entries added through the
            // selector are kept in ascending order.
            lore.add(class_2561.method_43470("§7Boxes: §f" + settings.excludedBoxes.toString()));
        }
        lore.add(class_2561.method_43470(""));
        lore.add(class_2561.method_43470("§8Click to select boxes"));
        lore.add(class_2561.method_43470(""));
        lore.add(class_2561.method_43470("§8Protected boxes won't be"));
        lore.add(class_2561.method_43470("§8touched during sorting"));

        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    /**
     * Description strings are used exactly as given, without the §8 prefix the other builders add,
     * so callers supply their own formatting codes.
     */
    private class_1799 createActionItem(class_1799 base, String name, String... description) {
        base.method_57379(class_9334.field_49631, class_2561.method_43470(name));

        List<class_2561> lore = new ArrayList<>();
        for (String desc : description) {
            lore.add(class_2561.method_43470(desc));
        }

        base.method_57379(class_9334.field_49632, new class_9290(lore));
        return base;
    }

    @Override
    public class_2561 method_5476() {
        // Both the main menu and the box selector share this title, because the selector redraws
        // the same container instead of opening another menu.
        return class_2561.method_43470("Living Dex Sorter Settings");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 playerEntity) {
        // The handler gets this instance, which is how its click override reaches handleClick.
        // Both views draw into the inventory passed here.
        return new LivingDexScreenHandler(syncId, playerInventory, inventory, this);
    }

    /**
     * Receives every click on slots 0 to 53 from LivingDexScreenHandler. In selector mode, clicks
     * toggle exclusions and redraw the selector. Otherwise clicks edit settings and redraw through
     * populateInventory, unless the slot's branch returns first.
     */
    public void handleClick(int slot, boolean isRightClick, boolean isShiftClick) {
        // Handle box selector mode clicks
        if (inBoxSelectorMode) {
            // Back button - return to main menu
            if (slot == SLOT_BACK) {
                // Leaving the selector only changes the view. Excluded-box edits stay in settings,
                // unsaved until preview or confirm saves them.
                inBoxSelectorMode = false;
                currentPage = 0;
                populateInventory();
                return;
            }

            // Previous page
            if (slot == SLOT_PREV_PAGE) {
                // On page 0 the click does nothing, which matches the disabled arrow drawn for
                // that case.
                if (currentPage > 0) {
                    currentPage--;
                    openExcludedBoxSelector();
                }
                return;
            }

            // Next page
            if (slot == SLOT_NEXT_PAGE) {
                // The page count rounds up: 100 boxes give ceil(100 / 45) = 3 pages, numbered 0 to
                // 2, so next stops at currentPage 2. Exactly 45 boxes give one page.
                int totalPages = (int) Math.ceil((double) playerBoxCount / BOXES_PER_PAGE);
                if (currentPage < totalPages - 1) {
                    currentPage++;
                    openExcludedBoxSelector();
                }
                return;
            }

            // Box toggle clicks (slots 0-44)
            if (slot >= 0 && slot < BOXES_PER_PAGE) {
                // Maps the slot to a 1-based box number. On currentPage 1, slot 3 gives 1 * 45 + 3
                // + 1 = 49.
                int boxNum = (currentPage * BOXES_PER_PAGE) + slot + 1;
                // On the last page the slots past the final box are empty, but clicks there still
                // arrive here and are dropped by this check.
                if (boxNum > playerBoxCount) {
                    return; // Box doesn't exist for this player
                }

                if (settings.excludedBoxes.contains(boxNum)) {
                    // The cast makes this remove by value. With a plain int, the List call would
                    // treat 49 as an index.
                    settings.excludedBoxes.remove((Integer) boxNum);
                    player.method_43496(class_2561.method_43470(
                            "§aBox " + boxNum + " is now included in sorting."));
                } else {
                    settings.excludedBoxes.add(boxNum);
                    // Sorting after each add keeps the list ascending, which is how it appears in
                    // the excluded-boxes lore and in the preview line.
                    settings.excludedBoxes.sort(Integer::compareTo);
                    player.method_43496(class_2561.method_43470(
                            "§cBox " + boxNum + " is now excluded from sorting."));
                }

                // Refresh the box selector display
                openExcludedBoxSelector();
                return;
            }

            // Clicks on the unused bottom-row slots and on the page-info slot end here with no
            // effect.
            return;
        }

        // Regular menu click handling
        int delta = isShiftClick ? 5 : 1;
        // This gives left +1, right -1, shift-left +5 and shift-right -5. The toggle slots ignore
        // delta.
        if (isRightClick) delta = -delta;

        switch (slot) {
            // Each range value is clamped to 1..playerBoxCount. A start of 3 with shift-right
            // becomes -2 and is raised to 1. An end of 28 with shift-left on a 30-box PC becomes
            // 33 and is lowered to 30. Ranges are not compared with each other here; overlaps are
            // caught only in preview and confirm.
            case SLOT_LIVING_START -> settings.livingDexStartBox = clamp(settings.livingDexStartBox + delta, 1, playerBoxCount);
            case SLOT_LIVING_END -> settings.livingDexEndBox = clamp(settings.livingDexEndBox + delta, 1, playerBoxCount);
            case SLOT_DUP_START -> settings.duplicateStartBox = clamp(settings.duplicateStartBox + delta, 1, playerBoxCount);
            case SLOT_DUP_END -> settings.duplicateEndBox = clamp(settings.duplicateEndBox + delta, 1, playerBoxCount);
            case SLOT_VAR_START -> settings.variantStartBox = clamp(settings.variantStartBox + delta, 1, playerBoxCount);
            case SLOT_VAR_END -> settings.variantEndBox = clamp(settings.variantEndBox + delta, 1, playerBoxCount);
            case SLOT_PLACEHOLDERS -> settings.useDuplicatesAsPlaceholders = !settings.useDuplicatesAsPlaceholders;
            case SLOT_SHINIES -> settings.preferShinies = !settings.preferShinies;
            case SLOT_RENAME_BOXES -> settings.renameBoxes = !settings.renameBoxes;
            case SLOT_EXCLUDED -> {
                handleExcludedBoxClick(isRightClick);
                return; // Don't refresh inventory, stay in box selector mode
            }
            case SLOT_PREVIEW -> {
                handlePreview();
                return;
            }
            case SLOT_CANCEL -> {
                // Nothing is saved on this path, but values already saved by an earlier preview in
                // the same menu stay saved.
                player.method_7346();
                player.method_43496(class_2561.method_43470("§7Settings not saved."));
                return;
            }
            case SLOT_RESET -> {
                // Reset goes through PlayerSettingsManager rather than this instance's settings.
                // The menu is then closed, so the in-memory values are never drawn again.
                PlayerSettingsManager.reset(player.method_5667());
                player.method_7346();
                player.method_43496(class_2561.method_43470("§aSettings reset to defaults!"));
                return;
            }
            case SLOT_CONFIRM -> {
                handleConfirm();
                return;
            }
            // Empty slots, such as 10 to 21, return without a redraw.
            default -> {
                return;
            }
        }

        // Reached only after a range or toggle change, so the new value shows in that item's lore
        // at once.
        populateInventory();
    }

    /**
     * The mode flag is set before drawing so that the next click is routed to the selector branch
     * of handleClick.
     */
    private void handleExcludedBoxClick(boolean isRightClick) {
        // Enter box selector mode
        inBoxSelectorMode = true;
        openExcludedBoxSelector();
    }

    /**
     * Draws one page of the box selector into the shared container. It is called on entry, on each
     * page change and after each toggle, so the icons always follow settings.excludedBoxes.
     */
    private void openExcludedBoxSelector() {
        // Clearing removes the main-menu items, so slots past the last box on the final page stay
        // empty.
        inventory.method_5448();

        int totalPages = (int) Math.ceil((double) playerBoxCount / BOXES_PER_PAGE);
        int startBox = (currentPage * BOXES_PER_PAGE) + 1;
        // endBox is used only in the page-info text. With 100 boxes on currentPage 2, startBox is
        // 91 and endBox is min(135, 100) = 100.
        int endBox = Math.min(startBox + BOXES_PER_PAGE - 1, playerBoxCount);

        // Populate box toggle items (slots 0-44)
        for (int i = 0; i < BOXES_PER_PAGE; i++) {
            int boxNum = startBox + i;
            // This is the same bound as the click handler: on a 100-box PC, box 101 and above get
            // no item, leaving slots 10 to 44 of that page empty.
            if (boxNum > playerBoxCount) {
                break; // Don't show boxes beyond player's count
            }

            // Each box's icon and lore come from its current exclusion state, so the redraw after
            // a toggle is what flips the icon.
            boolean isExcluded = settings.excludedBoxes.contains(boxNum);

            class_1799 stack;
            if (isExcluded) {
                stack = class_1802.field_8879.method_7854();
            } else {
                stack = class_1802.field_8581.method_7854();
            }

            stack.method_7939(1); // Display item count 1

            List<class_2561> lore = new ArrayList<>();
            lore.add(class_2561.method_43470(isExcluded ? "§c✗ EXCLUDED" : "§a✓ Included"));
            lore.add(class_2561.method_43470(""));
            lore.add(class_2561.method_43470("§7Click to " + (isExcluded ? "§ainclude" : "§cexclude")));

            stack.method_57379(class_9334.field_49631,
                    class_2561.method_43470("§6Box " + boxNum));
            stack.method_57379(class_9334.field_49632, new class_9290(lore));

            inventory.method_5447(i, stack);
        }

        // Navigation buttons
        if (currentPage > 0) {
            // Page labels are 1-based. On currentPage 1, shown as page 2, the previous button
            // names page 1, which equals currentPage.
            inventory.method_5447(SLOT_PREV_PAGE, createActionItem(class_1802.field_8107.method_7854(),
                    "§e§l← Previous Page", "§7Go to page " + currentPage));
        } else {
            // On the first page, a different item with only a name takes this slot. Clicks on it
            // are still stopped by the page-0 guard in handleClick.
            class_1799 disabled = class_1802.field_8871.method_7854();
            disabled.method_57379(class_9334.field_49631,
                    class_2561.method_43470("§8← Previous Page"));
            inventory.method_5447(SLOT_PREV_PAGE, disabled);
        }

        // Page info
        class_1799 pageInfo = class_1802.field_8407.method_7854();
        pageInfo.method_57379(class_9334.field_49631,
                class_2561.method_43470("§6Page " + (currentPage + 1) + "/" + totalPages));
        List<class_2561> pageInfoLore = new ArrayList<>();
        pageInfoLore.add(class_2561.method_43470("§7Showing boxes " + startBox + "-" + endBox));
        pageInfoLore.add(class_2561.method_43470("§7Total boxes: " + playerBoxCount));
        pageInfo.method_57379(class_9334.field_49632, new class_9290(pageInfoLore));
        inventory.method_5447(SLOT_PAGE_INFO, pageInfo);

        // This is the same test as the next-page click branch, so the enabled arrow appears
        // exactly when a click would advance. Its label uses currentPage + 2 for the 1-based next
        // page.
        if (currentPage < totalPages - 1) {
            inventory.method_5447(SLOT_NEXT_PAGE, createActionItem(class_1802.field_8107.method_7854(),
                    "§e§lNext Page →", "§7Go to page " + (currentPage + 2)));
        } else {
            class_1799 disabled = class_1802.field_8871.method_7854();
            disabled.method_57379(class_9334.field_49631,
                    class_2561.method_43470("§8Next Page →"));
            inventory.method_5447(SLOT_NEXT_PAGE, disabled);
        }

        // Back button
        inventory.method_5447(SLOT_BACK, createActionItem(class_1802.field_8077.method_7854(),
                "§c§lBACK", "§7Return to main settings"));
    }

    /**
     * Reports the pending sort in chat without closing the menu. It saves settings before any
     * check, so even ranges that fail the overlap test are stored.
     */
    private void handlePreview() {
        // Save current settings first
        PlayerSettingsManager.save(player.method_5667(), settings);

        // Show preview in chat
        player.method_43496(class_2561.method_43470("§e--- Sort Preview ---"));
        // The summary prints before validation, so the player can see which values the errors
        // below refer to.
        player.method_43496(class_2561.method_43470("§7Living Dex: Boxes §f" +
                settings.livingDexStartBox + "-" + settings.livingDexEndBox));
        player.method_43496(class_2561.method_43470("§7Duplicates: Boxes §f" +
                settings.duplicateStartBox + "-" + settings.duplicateEndBox));
        player.method_43496(class_2561.method_43470("§7Variants: Boxes §f" +
                settings.variantStartBox + "-" + settings.variantEndBox));
        if (!settings.excludedBoxes.isEmpty()) {
            player.method_43496(class_2561.method_43470("§7Excluded: §f" + settings.excludedBoxes));
        }
        player.method_43496(class_2561.method_43470("§7Placeholders: " +
                (settings.useDuplicatesAsPlaceholders ? "§aON" : "§cOFF")));
        player.method_43496(class_2561.method_43470("§7Prefer Shinies: " +
                (settings.preferShinies ? "§aON" : "§cOFF")));

        // Check for box range overlaps
        String overlapError = checkForOverlaps();
        // The overlap check comes before previewSort and returns early, so no capacity estimate is
        // made for overlapping ranges. The closing divider is printed inside this branch because
        // the one at the end is skipped.
        if (overlapError != null) {
            player.method_43496(class_2561.method_43470(""));
            player.method_43496(class_2561.method_43470("§c§l⚠ ERROR: OVERLAPPING BOX RANGES! ⚠"));
            player.method_43496(class_2561.method_43470("§c  " + overlapError));
            player.method_43496(class_2561.method_43470("§c  Pokemon WILL BE LOST if you sort with overlapping ranges!"));
            player.method_43496(class_2561.method_43470("§e-------------------"));
            return;
        }

        // Calculate and show Pokemon counts
        try {
            // Any exception from previewSort is caught below and shown as a chat line instead of
            // failing the click.
            PCStorageSorter.PreviewResult preview = PCStorageSorter.previewSort(player, settings);

            player.method_43496(class_2561.method_43470(""));
            player.method_43496(class_2561.method_43470("§e--- Pokemon Count ---"));
            player.method_43496(class_2561.method_43470("§7Living Dex entries: §f" + preview.livingDexCount +
                    " §7(capacity: §f" + preview.livingDexCapacity + "§7)"));
            player.method_43496(class_2561.method_43470("§7Duplicates: §f" + preview.duplicateCount +
                    " §7(capacity: §f" + preview.duplicateCapacity + "§7)"));
            player.method_43496(class_2561.method_43470("§7Variants: §f" + preview.variantCount +
                    " §7(capacity: §f" + preview.variantCapacity + "§7)"));

            // Each category is reported only when its overflow is above zero. The Living Dex case
            // also names the box count needed for the highest dex number.
            if (preview.hasOverflow()) {
                player.method_43496(class_2561.method_43470(""));
                player.method_43496(class_2561.method_43470("§c§l⚠ WARNING: NOT ENOUGH SPACE! ⚠"));

                if (preview.livingDexOverflow > 0) {
                    player.method_43496(class_2561.method_43470("§c  " + preview.livingDexOverflow +
                            " Pokemon don't fit in Living Dex range!"));
                    player.method_43496(class_2561.method_43470("§c  Highest dex #" + preview.highestDexNumber +
                            " requires " + preview.requiredLivingDexBoxes + " boxes."));
                    player.method_43496(class_2561.method_43470("§c  Set Living Dex End to at least box §f" +
                            preview.requiredLivingDexBoxes));
                }
                if (preview.duplicateOverflow > 0) {
                    player.method_43496(class_2561.method_43470("§c  " + preview.duplicateOverflow +
                            " duplicates will be LOST!"));
                }
                if (preview.variantOverflow > 0) {
                    player.method_43496(class_2561.method_43470("§c  " + preview.variantOverflow +
                            " variants will be LOST!"));
                }
                player.method_43496(class_2561.method_43470("§c  Increase box ranges or exclude fewer boxes!"));
            } else {
                player.method_43496(class_2561.method_43470(""));
                player.method_43496(class_2561.method_43470("§a✓ All Pokemon will fit safely!"));
            }
        } catch (Exception e) {
            // Only the exception message reaches the player; nothing is logged here, unlike sort
            // failures in handleConfirm.
            player.method_43496(class_2561.method_43470("§cError checking PC: " + e.getMessage()));
        }

        // Printed after both the success and the error path of the count block.
        player.method_43496(class_2561.method_43470("§e-------------------"));
    }

    /**
     * Sorts only after three gates pass in order: out-of-range exclusions are removed, overlapping
     * ranges block the sort, then a capacity preview blocks it on overflow or error. Each blocked
     * path returns with the menu still open.
     */
    private void handleConfirm() {
        // Validate and clean up excluded boxes that exceed player's box count
        List<Integer> invalidBoxes = new ArrayList<>();
        for (Integer boxNum : settings.excludedBoxes) {
            if (boxNum > playerBoxCount) {
                invalidBoxes.add(boxNum);
            }
        }
        // Removed entries are only announced here. They become stored when the save below runs.
        if (!invalidBoxes.isEmpty()) {
            settings.excludedBoxes.removeAll(invalidBoxes);
            player.method_43496(class_2561.method_43470(
                    "§7Removed " + invalidBoxes.size() + " excluded boxes that exceed your box count."));
        }

        // Check for box range overlaps first
        String overlapError = checkForOverlaps();
        // This runs before the save, so overlapping ranges rejected here are not written by
        // confirm, though an earlier preview may already have stored them.
        if (overlapError != null) {
            player.method_43496(class_2561.method_43470("§c§l⚠ SORT BLOCKED ⚠"));
            player.method_43496(class_2561.method_43470("§c  " + overlapError));
            player.method_43496(class_2561.method_43470("§c  Fix your box ranges to prevent Pokemon loss!"));
            return;
        }

        // Save settings first, then check capacity
        PlayerSettingsManager.save(player.method_5667(), settings);

        // Check capacity with saved settings
        try {
            // The capacity check uses the settings just saved, so the preview covers exactly what
            // sortLivingDex will receive.
            PCStorageSorter.PreviewResult preview = PCStorageSorter.previewSort(player, settings);

            // Unlike the preview, the blocked messages here also give the count and the capacity
            // for each overflowing category.
            if (preview.hasOverflow()) {
                player.method_43496(class_2561.method_43470("§c§l⚠ SORT BLOCKED ⚠"));
                player.method_43496(class_2561.method_43470("§cNot enough space for all Pokemon!"));

                if (preview.livingDexOverflow > 0) {
                    player.method_43496(class_2561.method_43470("§c  " + preview.livingDexOverflow +
                            " Pokemon don't fit in Living Dex range!"));
                    player.method_43496(class_2561.method_43470("§c  Highest dex #" + preview.highestDexNumber +
                            " requires " + preview.requiredLivingDexBoxes + " boxes."));
                    player.method_43496(class_2561.method_43470("§c  Set Living Dex End to at least box §f" +
                            preview.requiredLivingDexBoxes));
                }
                if (preview.duplicateOverflow > 0) {
                    player.method_43496(class_2561.method_43470("§c  " + preview.duplicateOverflow +
                            " duplicates would be lost!"));
                    player.method_43496(class_2561.method_43470("§c  You have " + preview.duplicateCount +
                            " duplicates but only " + preview.duplicateCapacity + " slots."));
                }
                if (preview.variantOverflow > 0) {
                    player.method_43496(class_2561.method_43470("§c  " + preview.variantOverflow +
                            " variants would be lost!"));
                    player.method_43496(class_2561.method_43470("§c  You have " + preview.variantCount +
                            " variants but only " + preview.variantCapacity + " slots."));
                }

                player.method_43496(class_2561.method_43470("§eIncrease your box ranges and try again."));
                return;
            }
        } catch (Exception e) {
            // A failed capacity check cancels the sort instead of going on without it.
            player.method_43496(class_2561.method_43470("§cError checking PC: " + e.getMessage()));
            return;
        }

        // Options are valid - close the GUI and sort
        player.method_7346();
        // The menu closes before the sort starts, so any sort error is reported in chat only.
        player.method_43496(class_2561.method_43470("§aSettings saved! Starting sort..."));

        // Perform the sort
        try {
            // sortLivingDex receives the same settings object that passed the checks and was saved
            // above.
            PCStorageSorter.SortResult result = PCStorageSorter.sortLivingDex(player, settings);
            player.method_43496(class_2561.method_43470("§a✓ Living Dex sort complete!"));

            // Statistics depend on a stored setting that this menu has no button for.
            if (settings.showSortStatistics) {
                player.method_43496(class_2561.method_43470("§7  Living Dex: §f" + result.livingDexCount));
                if (result.placeholderCount > 0) {
                    player.method_43496(class_2561.method_43470("§7  Placeholders: §f" + result.placeholderCount));
                }
                player.method_43496(class_2561.method_43470("§7  Duplicates: §f" + result.duplicateCount));
                player.method_43496(class_2561.method_43470("§7  Variants: §f" + result.variantCount));
                if (result.overflowCount > 0) {
                    player.method_43496(class_2561.method_43470("§c  Overflow (didn't fit): " + result.overflowCount));
                }
            }
        } catch (Exception e) {
            // Sort failures are shown to the player and also logged with the stack trace through
            // the mod logger.
            player.method_43496(class_2561.method_43470("§c✗ Error sorting PC: " + e.getMessage()));
            LivingDexSorter.LOGGER.error("Error sorting Living Dex", e);
        }
    }

    /**
     * Bounds value to min..max: clamp(0, 1, 30) is 1 and clamp(31, 1, 30) is 30. If max is below
     * min, min wins because Math.max is applied last.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Custom ScreenHandler for the GUI
    public static class LivingDexScreenHandler extends class_1707 {
        /**
         * Back-reference used to hand each menu-slot click to the owning LivingDexGui.
         */
        private final LivingDexGui gui;

        public LivingDexScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, LivingDexGui gui) {
            // The row count 6 matches the 54-slot container, so indices 0 to 53 are menu slots and
            // higher indices are the player's own inventory.
            super(class_3917.field_17327, syncId, playerInventory, inventory, 6);
            this.gui = gui;
        }

        /**
         * Replaces the normal click handling. Menu slots go to handleClick and every other click
         * is dropped, because super is never called on any path.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Only handle clicks in the GUI area (first 54 slots)
            if (slotIndex >= 0 && slotIndex < 54) {
                // Only button 1 counts as right-click. Any other button value, including
                // left-click, produces a positive step.
                boolean isRightClick = (button == 1);
                // Shift comes from the action type, so a shift-click on a range slot changes it by
                // 5.
                boolean isShiftClick = (actionType == class_1713.field_7794);
                gui.handleClick(slotIndex, isRightClick, isShiftClick);
                return; // Don't call super to prevent item manipulation
            }

            // Block all other interactions (player inventory, etc.)
            if (actionType == class_1713.field_7794 && slotIndex >= 54) {
                return; // Block shift-clicking from player inventory
            }

            // Don't call super - this prevents any item manipulation
        }

        /**
         * Returns the same constant stack for every slot and moves nothing, so shift-click
         * transfers into or out of the menu do not happen through this method.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Prevent quick-moving items (shift-click)
            return class_1799.field_8037;
        }
    }
}
