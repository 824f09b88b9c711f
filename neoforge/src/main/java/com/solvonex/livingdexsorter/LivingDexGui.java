/*
 * Builds a server-side, chest-style settings menu for sorting a player's Cobblemon PC, using item
 * stacks in a 54-slot container as buttons. The constructor reads the PC box count, clamps the
 * player's stored settings to it and draws the main page. createMenu then wraps the same container
 * in LivingDexScreenHandler, whose clicked override turns each click in those 54 slots into a
 * handleClick call. handleClick edits the settings object in place and redraws, switching between
 * the main page and a paged box-exclusion selector through the inBoxSelectorMode and currentPage
 * fields. Preview and confirm both check for range overlaps and ask PCStorageSorter for capacity
 * before any sort runs.
 */
package com.solvonex.livingdexsorter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * One instance serves one open menu for one player. It is the MenuProvider, and it also holds the
 * click logic that the menu handler calls back into.
 */
public class LivingDexGui implements MenuProvider {
    private final ServerPlayer player;
    /**
     * Settings are edited in place on this object; changes persist through the
     * PlayerSettingsManager.save calls in validation, preview and confirm.
     */
    private final PlayerSettingsManager.PlayerSettings settings;
    /**
     * Backing container for all 54 menu slots. Both pages redraw it in full with clearContent and
     * then setItem, and the menu handler reads this same object.
     */
    private final SimpleContainer inventory;
    /**
     * When true, handleClick reads slots as box toggles and page buttons instead of settings
     * controls.
     */
    private boolean inBoxSelectorMode = false;
    /**
     * Zero-based page of the box selector; it is reset to 0 when the selector is left through the
     * back button.
     */
    private int currentPage = 0;
    /**
     * Slots 0 to 44 map to boxes, so the navigation constants at 45 and above never collide with a
     * box toggle.
     */
    private static final int BOXES_PER_PAGE = 45; // 5 rows of 9, leaving bottom row for navigation
    /**
     * Fixed at construction, so the clamps and page counts use this value for as long as the menu
     * stays open.
     */
    private final int playerBoxCount; // Store the player's actual box count

    // Slot layout
    private static final int SLOT_LIVING_START = 0;
    private static final int SLOT_LIVING_END = 1;
    private static final int SLOT_DUP_START = 2;
    private static final int SLOT_DUP_END = 3;
    private static final int SLOT_VAR_START = 4;
    private static final int SLOT_VAR_END = 5;
    /**
     * Slots 6 and 8 flip a flag and slot 7 opens the selector; none of the three use the +/- step.
     */
    private static final int SLOT_PLACEHOLDERS = 6;
    private static final int SLOT_EXCLUDED = 7;
    private static final int SLOT_SHINIES = 8;

    /**
     * In the 9-wide grid, 22 is the centre of the third row with 23 and 24 to its right, and 31 is
     * the centre of the fourth row.
     */
    private static final int SLOT_PREVIEW = 22;
    private static final int SLOT_CANCEL = 23;
    private static final int SLOT_RESET = 24;
    private static final int SLOT_CONFIRM = 31;

    // Navigation slots for box selector
    private static final int SLOT_PREV_PAGE = 45;
    /**
     * The bottom row (45 to 53) holds navigation: 45 is its first slot, 49 its centre, 50 just
     * right of centre and 53 its last.
     */
    private static final int SLOT_PAGE_INFO = 49;
    private static final int SLOT_NEXT_PAGE = 50;
    private static final int SLOT_BACK = 53;

    /**
     * Asks Cobblemon's storage for the player's PC and counts its boxes. It falls back to 40 when
     * no store is returned or the lookup throws, so the menu still opens with usable limits.
     */
    private static int getPlayerBoxCount(ServerPlayer player) {
        try {
            PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
            if (pcStore == null) return 40; // Default fallback
            return pcStore.getBoxes().size();
        } catch (Exception e) {
            LivingDexSorter.LOGGER.warn("Could not read player's PC box count, defaulting to 40");
            return 40;
        }
    }

    /**
     * Order matters here. playerBoxCount must be set before validation and drawing, since both
     * read it, and validation runs before drawing so the first page shows values that are already
     * clamped.
     */
    public LivingDexGui(ServerPlayer player) {
        this.player = player;
        this.settings = PlayerSettingsManager.get(player.getUUID());
        this.inventory = new SimpleContainer(54); // 9x6
        this.playerBoxCount = getPlayerBoxCount(player);

        // Validate and adjust settings to match actual box count
        validateSettingsForBoxCount();
        populateInventory();
    }

    /**
     * Lowers any range bound above playerBoxCount to exactly playerBoxCount and drops excluded box
     * numbers above it; bounds at or below the count are left as they are. Example: with 30 boxes,
     * a Living Dex end of 36 becomes 30. The player is told, and the settings saved, only when
     * something changed.
     */
    private void validateSettingsForBoxCount() {
        boolean changed = false;

        // Clamp all box ranges to the player's actual box count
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

        // Remove excluded boxes that don't exist in the player's PC
        List<Integer> invalidBoxes = new ArrayList<>();
        for (Integer boxNum : settings.excludedBoxes) {
            if (boxNum > playerBoxCount) {
                invalidBoxes.add(boxNum);
            }
        }
        if (!invalidBoxes.isEmpty()) {
            settings.excludedBoxes.removeAll(invalidBoxes);
            changed = true;
        }

        // Save the adjusted settings immediately
        if (changed) {
            // Saved right away, so the clamped values persist even if the menu is then cancelled.
            PlayerSettingsManager.save(player.getUUID(), settings);
            player.sendSystemMessage(Component.literal("§7Settings adjusted to match your current box count (" + playerBoxCount + " boxes)."));
        }
    }

    /**
     * Inclusive overlap test: two ranges share a box when each starts no later than the other
     * ends. Example: 1-5 and 5-8 overlap on box 5 (1<=8 and 5<=5), while 1-5 and 6-8 do not,
     * because 6<=5 fails.
     */
    private boolean rangesOverlap(int start1, int end1, int start2, int end2) {
        return start1 <= end2 && start2 <= end1;
    }

    /**
     * Compares the three ranges pairwise in the order Living Dex/Duplicates, Living Dex/Variants,
     * Duplicates/Variants. It returns a message for the first overlapping pair, so at most one
     * conflict is reported per call; null means all three ranges are disjoint.
     */
    private String checkForOverlaps() {
        // Check Living Dex vs Duplicates
        if (rangesOverlap(settings.livingDexStartBox, settings.livingDexEndBox,
                          settings.duplicateStartBox, settings.duplicateEndBox)) {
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

        return null; // No overlaps
    }

    /**
     * Redraws the main page from the current settings. clearContent first removes any selector
     * panes or navigation items left in slots the main page does not use, such as 45 to 53.
     */
    private void populateInventory() {
        inventory.clearContent();

        // Main settings (no border panes)

        // Slot 0: Living Dex Start Box
        inventory.setItem(SLOT_LIVING_START, createBoxItem(
            new ItemStack(Items.BOOKSHELF),
            "§6Living Dex Start",
            settings.livingDexStartBox,
            "First box for Living Dex"
        ));

        // Slot 1: Living Dex End Box
        inventory.setItem(SLOT_LIVING_END, createBoxItem(
            new ItemStack(Items.BOOKSHELF),
            "§6Living Dex End",
            settings.livingDexEndBox,
            "Last box for Living Dex"
        ));

        // Slot 2: Duplicates Start Box
        inventory.setItem(SLOT_DUP_START, createBoxItem(
            new ItemStack(Items.CHEST),
            "§6Duplicates Start",
            settings.duplicateStartBox,
            "First box for duplicates"
        ));

        // Slot 3: Duplicates End Box
        inventory.setItem(SLOT_DUP_END, createBoxItem(
            new ItemStack(Items.CHEST),
            "§6Duplicates End",
            settings.duplicateEndBox,
            "Last box for duplicates"
        ));

        // Slot 4: Variants Start Box
        inventory.setItem(SLOT_VAR_START, createBoxItem(
            new ItemStack(Items.GLASS),
            "§6Variants Start",
            settings.variantStartBox,
            "First box for regional forms"
        ));

        // Slot 5: Variants End Box
        inventory.setItem(SLOT_VAR_END, createBoxItem(
            new ItemStack(Items.GLASS),
            "§6Variants End",
            settings.variantEndBox,
            "Last box for regional forms"
        ));

        // Slot 6: Use Placeholders Toggle
        inventory.setItem(SLOT_PLACEHOLDERS, createToggleItem(
            settings.useDuplicatesAsPlaceholders ? new ItemStack(Items.ENDER_EYE) : new ItemStack(Items.ENDER_PEARL),
            "§6Use Placeholders",
            settings.useDuplicatesAsPlaceholders,
            "Fill empty Living Dex slots",
            "with evolutionary relatives"
        ));

        // Slot 7: Excluded Boxes
        inventory.setItem(SLOT_EXCLUDED, createExcludedItem());

        // Slot 8: Prefer Shinies Toggle
        inventory.setItem(SLOT_SHINIES, createToggleItem(
            settings.preferShinies ? new ItemStack(Items.DIAMOND) : new ItemStack(Items.COAL),
            "§6Prefer Shinies",
            settings.preferShinies,
            "Shiny Pokemon take priority",
            "for Living Dex slots"
        ));

        // Action buttons
        inventory.setItem(SLOT_PREVIEW, createActionItem(
            new ItemStack(Items.EMERALD),
            "§a§lPREVIEW",
            "§7Click to see what will happen",
            "§7without making changes"
        ));

        inventory.setItem(SLOT_CANCEL, createActionItem(
            new ItemStack(Items.TNT),
            "§c§lCANCEL",
            "§7Close without saving"
        ));

        inventory.setItem(SLOT_RESET, createActionItem(
            new ItemStack(Items.BARRIER),
            "§e§lRESET",
            "§7Reset all settings",
            "§7to server defaults"
        ));

        // Confirm is the only main-page button that can start a sort. handleConfirm saves only
        // after the overlap check passes.
        inventory.setItem(SLOT_CONFIRM, createActionItem(
            new ItemStack(Items.DIAMOND_BLOCK),
            "§b§lCONFIRM SORT",
            "§7Save settings and",
            "§7sort your PC now!"
        ));
    }

    /**
     * Sets a name and a lore block on the given stack and returns that same stack, so callers pass
     * a fresh ItemStack each time. The § sequences are Minecraft formatting codes. The click hints
     * mirror handleClick, where right-click negates the step and shift makes it 5.
     */
    private ItemStack createBoxItem(ItemStack base, String name, int value, String... description) {
        base.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("§7Current: §f" + value));
        lore.add(Component.literal(""));
        lore.add(Component.literal("§8Left-click: §7+1"));
        lore.add(Component.literal("§8Right-click: §7-1"));
        lore.add(Component.literal("§8Shift-click: §7±5"));
        lore.add(Component.literal(""));
        // Caller text follows a blank separator, and each line gets the dark grey code.
        for (String desc : description) {
            lore.add(Component.literal("§8" + desc));
        }
        base.set(DataComponents.LORE, new ItemLore(lore));
        return base;
    }

    /**
     * Same pattern as createBoxItem, but the status line shows ON or OFF. The caller picks a
     * different item for each state, so the icon also changes when the flag flips.
     */
    private ItemStack createToggleItem(ItemStack base, String name, boolean value, String... description) {
        base.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("§7Status: " + (value ? "§aON" : "§cOFF")));
        lore.add(Component.literal(""));
        lore.add(Component.literal("§8Click to toggle"));
        lore.add(Component.literal(""));
        for (String desc : description) {
            lore.add(Component.literal("§8" + desc));
        }
        base.set(DataComponents.LORE, new ItemLore(lore));
        return base;
    }

    /**
     * Uses the list's toString, so the lore reads like [3, 7, 12]. handleClick re-sorts the list
     * after each addition made in the selector.
     */
    private ItemStack createExcludedItem() {
        ItemStack stack = new ItemStack(Items.BARRIER);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§6Excluded Boxes"));
        List<Component> lore = new ArrayList<>();
        if (settings.excludedBoxes.isEmpty()) {
            lore.add(Component.literal("§7None"));
        } else {
            lore.add(Component.literal("§7Boxes: §f" + settings.excludedBoxes.toString()));
        }
        lore.add(Component.literal(""));
        lore.add(Component.literal("§8Click to select boxes"));
        lore.add(Component.literal(""));
        lore.add(Component.literal("§8Protected boxes won't be"));
        lore.add(Component.literal("§8touched during sorting"));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    /**
     * Unlike the other builders, this one adds description lines without a colour prefix, so
     * callers supply their own codes.
     */
    private ItemStack createActionItem(ItemStack base, String name, String... description) {
        base.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> lore = new ArrayList<>();
        for (String desc : description) {
            lore.add(Component.literal(desc));
        }
        base.set(DataComponents.LORE, new ItemLore(lore));
        return base;
    }

    @Override
    public Component getDisplayName() {
        // Title shown at the top of the chest screen.
        return Component.literal("Living Dex Sorter Settings");
    }

    /**
     * Called by the game when the menu opens for this provider. The handler shares this object's
     * container and keeps a reference to this instance, so redraws made by handleClick appear in
     * the open menu and clicks reach handleClick.
     */
    @Override
    public AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player playerEntity) {
        return new LivingDexScreenHandler(syncId, playerInventory, inventory, this);
    }

    /**
     * Entry point for every click in the 54 container slots. In selector mode it handles the back,
     * page and box-toggle slots and ignores the rest. Otherwise it applies a step to a range
     * bound, flips a toggle or runs an action. Settings edits redraw the main page at the end; the
     * action cases return early because they close the menu, switch pages or only send chat.
     */
    public void handleClick(int slot, boolean isRightClick, boolean isShiftClick) {
        // Handle box selector mode
        if (inBoxSelectorMode) {
            // Back leaves the selector and resets the page, so the next visit starts at boxes 1 to
            // 45.
            if (slot == SLOT_BACK) {
                inBoxSelectorMode = false;
                currentPage = 0;
                populateInventory();
                return;
            }

            // Previous does nothing on page 0, where the slot shows a grey disabled pane.
            if (slot == SLOT_PREV_PAGE) {
                if (currentPage > 0) {
                    currentPage--;
                    openExcludedBoxSelector();
                }
                return;
            }

            if (slot == SLOT_NEXT_PAGE) {
                // The page count rounds up: with 50 boxes, ceil(50/45) gives 2 pages, so Next
                // works only from page 0.
                int totalPages = (int) Math.ceil((double) playerBoxCount / BOXES_PER_PAGE);
                if (currentPage < totalPages - 1) {
                    currentPage++;
                    openExcludedBoxSelector();
                }
                return;
            }

            // Slots 0 to 44 are box toggles. All navigation slots sit at 45 or above, so they
            // never reach this branch.
            if (slot < BOXES_PER_PAGE && slot >= 0) {
                // Toggle box exclusion
                int boxNum = (currentPage * BOXES_PER_PAGE) + slot + 1;
                // Empty slots past the last box on the final page are ignored; with 50 boxes, slot
                // 10 on page 1 would be box 56.
                if (boxNum > playerBoxCount) return;

                if (settings.excludedBoxes.contains(boxNum)) {
                    // Integer.valueOf makes this call remove(Object), which removes the box number
                    // itself; passing the plain int would pick remove(int) and delete by index.
                    settings.excludedBoxes.remove(Integer.valueOf(boxNum));
                    player.sendSystemMessage(Component.literal("§aBox " + boxNum + " is now included in sorting."));
                } else {
                    settings.excludedBoxes.add(boxNum);
                    settings.excludedBoxes.sort(Integer::compareTo); // Sort numerically, not alphabetically
                    player.sendSystemMessage(Component.literal("§cBox " + boxNum + " is now excluded from sorting."));
                }
                // Redraws the same page so the pane colour and lore show the new state.
                openExcludedBoxSelector();
                return;
            }
            // Any other slot in selector mode, including the page-info paper, does nothing.
            return;
        }

        // Handle main settings
        int delta = isShiftClick ? 5 : 1;
        if (isRightClick) delta = -delta;

        switch (slot) {
            // Each bound is clamped to 1..playerBoxCount. Example: a start of 3 with a
            // shift-right-click gives 3-5 = -2, which is clamped to 1.
            case SLOT_LIVING_START -> settings.livingDexStartBox = clamp(settings.livingDexStartBox + delta, 1, playerBoxCount);
            case SLOT_LIVING_END -> settings.livingDexEndBox = clamp(settings.livingDexEndBox + delta, 1, playerBoxCount);
            case SLOT_DUP_START -> settings.duplicateStartBox = clamp(settings.duplicateStartBox + delta, 1, playerBoxCount);
            case SLOT_DUP_END -> settings.duplicateEndBox = clamp(settings.duplicateEndBox + delta, 1, playerBoxCount);
            case SLOT_VAR_START -> settings.variantStartBox = clamp(settings.variantStartBox + delta, 1, playerBoxCount);
            case SLOT_VAR_END -> settings.variantEndBox = clamp(settings.variantEndBox + delta, 1, playerBoxCount);
            // Toggles flip on any click; the step computed above is not used for them.
            case SLOT_PLACEHOLDERS -> settings.useDuplicatesAsPlaceholders = !settings.useDuplicatesAsPlaceholders;
            case SLOT_EXCLUDED -> {
                handleExcludedBoxClick(isRightClick);
                return;
            }
            case SLOT_SHINIES -> settings.preferShinies = !settings.preferShinies;
            case SLOT_PREVIEW -> {
                handlePreview();
                return;
            }
            case SLOT_CANCEL -> {
                // No save call is made here, unlike preview and confirm.
                player.closeContainer();
                player.sendSystemMessage(Component.literal("§7Settings not saved."));
                return;
            }
            case SLOT_RESET -> {
                // Reset goes through PlayerSettingsManager by UUID, and the menu closes instead of
                // redrawing.
                PlayerSettingsManager.reset(player.getUUID());
                player.closeContainer();
                player.sendSystemMessage(Component.literal("§aSettings reset to defaults!"));
                return;
            }
            case SLOT_CONFIRM -> {
                handleConfirm();
                return;
            }
            // Unmapped slots return before the redraw.
            default -> { return; }
        }

        // Reached only after a range step or a toggle, so the lore shows the new value.
        populateInventory();
    }

    /**
     * Only enters selector mode and draws it; which mouse button was used makes no difference.
     */
    private void handleExcludedBoxClick(boolean isRightClick) {
        // Show compact box selector - no cycling, just open selection GUI
        inBoxSelectorMode = true;
        openExcludedBoxSelector();
    }

    /**
     * Draws one page of the selector: up to 45 box panes in slots 0 to 44, then the navigation
     * row. Example with 50 boxes on page 1: startBox = 46 and endBox = min(90, 50) = 50, so slots
     * 0 to 4 show boxes 46 to 50 and the rest stay empty.
     */
    private void openExcludedBoxSelector() {
        inventory.clearContent();
        int totalPages = (int) Math.ceil((double) playerBoxCount / BOXES_PER_PAGE);
        int startBox = (currentPage * BOXES_PER_PAGE) + 1;
        int endBox = Math.min(startBox + BOXES_PER_PAGE - 1, playerBoxCount);

        // Show boxes on current page
        for (int i = 0; i < BOXES_PER_PAGE; i++) {
            int boxNum = startBox + i;
            // Stops at the last real box, which leaves later slots empty on the final page.
            if (boxNum > playerBoxCount) break;

            boolean isExcluded = settings.excludedBoxes.contains(boxNum);
            ItemStack stack = isExcluded ?
                new ItemStack(Items.RED_STAINED_GLASS_PANE) :
                new ItemStack(Items.LIME_STAINED_GLASS_PANE);
            stack.setCount(1);

            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal(isExcluded ? "§c✗ EXCLUDED" : "§a✓ Included"));
            lore.add(Component.literal(""));
            lore.add(Component.literal("§7Click to " + (isExcluded ? "§ainclude" : "§cexclude")));

            stack.set(DataComponents.CUSTOM_NAME, Component.literal("§6Box " + boxNum));
            stack.set(DataComponents.LORE, new ItemLore(lore));
            inventory.setItem(i, stack);
        }

        // Navigation buttons in bottom row
        if (currentPage > 0) {
            inventory.setItem(SLOT_PREV_PAGE, createActionItem(
                new ItemStack(Items.ARROW),
                "§e§l← Previous Page",
                "§7Go to page " + (currentPage)
            ));
        } else {
            // On the first page a grey pane without lore fills the slot, and handleClick also
            // refuses to move below page 0.
            ItemStack disabled = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            disabled.set(DataComponents.CUSTOM_NAME, Component.literal("§8← Previous Page"));
            inventory.setItem(SLOT_PREV_PAGE, disabled);
        }

        ItemStack pageInfo = new ItemStack(Items.PAPER);
        pageInfo.set(DataComponents.CUSTOM_NAME, Component.literal("§6Page " + (currentPage + 1) + "/" + totalPages));
        List<Component> pageInfoLore = new ArrayList<>();
        pageInfoLore.add(Component.literal("§7Showing boxes " + startBox + "-" + endBox));
        pageInfoLore.add(Component.literal("§7Total boxes: " + playerBoxCount));
        pageInfo.set(DataComponents.LORE, new ItemLore(pageInfoLore));
        inventory.setItem(SLOT_PAGE_INFO, pageInfo);

        // The Next label uses currentPage + 2: from zero-based page 0, the next page is shown as
        // page 2.
        if (currentPage < totalPages - 1) {
            inventory.setItem(SLOT_NEXT_PAGE, createActionItem(
                new ItemStack(Items.ARROW),
                "§e§lNext Page →",
                "§7Go to page " + (currentPage + 2)
            ));
        } else {
            ItemStack disabled = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            disabled.set(DataComponents.CUSTOM_NAME, Component.literal("§8Next Page →"));
            inventory.setItem(SLOT_NEXT_PAGE, disabled);
        }

        // Back is drawn on every page, so the selector can always be left.
        inventory.setItem(SLOT_BACK, createActionItem(
            new ItemStack(Items.BARRIER),
            "§c§lBACK",
            "§7Return to main settings"
        ));
    }

    /**
     * Saves the settings and prints every range and option, then stops with an error if any ranges
     * overlap. Only when they do not does it ask PCStorageSorter for counts and capacities and
     * report any overflow. Nothing here calls sortLivingDex.
     */
    private void handlePreview() {
        // Save the current settings
        PlayerSettingsManager.save(player.getUUID(), settings);

        // Show the configured ranges and options
        player.sendSystemMessage(Component.literal("§e--- Sort Preview ---"));
        player.sendSystemMessage(Component.literal("§7Living Dex: Boxes §f" + settings.livingDexStartBox + "-" + settings.livingDexEndBox));
        player.sendSystemMessage(Component.literal("§7Duplicates: Boxes §f" + settings.duplicateStartBox + "-" + settings.duplicateEndBox));
        player.sendSystemMessage(Component.literal("§7Variants: Boxes §f" + settings.variantStartBox + "-" + settings.variantEndBox));
        if (!settings.excludedBoxes.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7Excluded: §f" + settings.excludedBoxes));
        }
        player.sendSystemMessage(Component.literal("§7Placeholders: " + (settings.useDuplicatesAsPlaceholders ? "§aON" : "§cOFF")));
        player.sendSystemMessage(Component.literal("§7Prefer Shinies: " + (settings.preferShinies ? "§aON" : "§cOFF")));

        // Check for overlaps first
        String overlapError = checkForOverlaps();
        // Checked before previewSort, so no capacity figures are shown for overlapping ranges;
        // this path prints its own footer before returning.
        if (overlapError != null) {
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§c§l⚠ ERROR: OVERLAPPING BOX RANGES! ⚠"));
            player.sendSystemMessage(Component.literal("§c  " + overlapError));
            player.sendSystemMessage(Component.literal("§c  Pokemon WILL BE LOST if you sort with overlapping ranges!"));
            player.sendSystemMessage(Component.literal("§e-------------------"));
            return;
        }

        // Now add the Pokemon count information
        try {
            // Any exception from the preview is reported in chat by its message, and the footer
            // below still prints.
            PCStorageSorter.PreviewResult preview = PCStorageSorter.previewSort(player, settings);

            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§e--- Pokemon Count ---"));
            player.sendSystemMessage(Component.literal("§7Living Dex entries: §f" + preview.livingDexCount + " §7(capacity: §f" + preview.livingDexCapacity + "§7)"));
            player.sendSystemMessage(Component.literal("§7Duplicates: §f" + preview.duplicateCount + " §7(capacity: §f" + preview.duplicateCapacity + "§7)"));
            player.sendSystemMessage(Component.literal("§7Variants: §f" + preview.variantCount + " §7(capacity: §f" + preview.variantCapacity + "§7)"));

            // Show overflow information (matches confirm button)
            if (preview.hasOverflow()) {
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§c§l⚠ WARNING: NOT ENOUGH SPACE! ⚠"));
                // For Living Dex overflow, this also prints the box count that PCStorageSorter
                // reports for the highest dex number.
                if (preview.livingDexOverflow > 0) {
                    player.sendSystemMessage(Component.literal("§c  " + preview.livingDexOverflow + " Pokemon don't fit in Living Dex range!"));
                    player.sendSystemMessage(Component.literal("§c  Highest dex #" + preview.highestDexNumber + " requires " + preview.requiredLivingDexBoxes + " boxes."));
                    player.sendSystemMessage(Component.literal("§c  Set Living Dex End to at least box §f" + preview.requiredLivingDexBoxes));
                }
                if (preview.duplicateOverflow > 0) {
                    player.sendSystemMessage(Component.literal("§c  " + preview.duplicateOverflow + " duplicates will be LOST!"));
                }
                if (preview.variantOverflow > 0) {
                    player.sendSystemMessage(Component.literal("§c  " + preview.variantOverflow + " variants will be LOST!"));
                }
                player.sendSystemMessage(Component.literal("§c  Increase box ranges or exclude fewer boxes!"));
            } else {
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§a✓ All Pokemon will fit safely!"));
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cError checking PC: " + e.getMessage()));
        }

        player.sendSystemMessage(Component.literal("§e-------------------"));
    }

    /**
     * Runs in a fixed order: drop out-of-range exclusions, block on overlap without saving or
     * closing, save, block on any overflow reported by previewSort, then close the menu and sort.
     * Each blocking path returns with the menu still open, so the player can adjust the settings
     * and click again.
     */
    private void handleConfirm() {
        // Remove any excluded boxes that don't exist in the current PC
        List<Integer> invalidBoxes = new ArrayList<>();
        // Same pruning as validateSettingsForBoxCount. The removal changes the settings object
        // even when the overlap check below then blocks without saving.
        for (Integer boxNum : settings.excludedBoxes) {
            if (boxNum > playerBoxCount) {
                invalidBoxes.add(boxNum);
            }
        }
        if (!invalidBoxes.isEmpty()) {
            settings.excludedBoxes.removeAll(invalidBoxes);
            player.sendSystemMessage(Component.literal("§7Removed " + invalidBoxes.size() + " excluded boxes that exceed your box count."));
        }

        // FIRST: Check for overlapping box ranges (critical safety check)
        String overlapError = checkForOverlaps();
        if (overlapError != null) {
            player.sendSystemMessage(Component.literal("§c§l⚠ SORT BLOCKED ⚠"));
            player.sendSystemMessage(Component.literal("§c  " + overlapError));
            player.sendSystemMessage(Component.literal("§c  Fix your box ranges to prevent Pokemon loss!"));
            // Don't save or close - let them fix it
            return;
        }

        // Save settings before checking
        PlayerSettingsManager.save(player.getUUID(), settings);

        // SECOND: Check if there's enough space - BLOCK if not
        try {
            // The capacity check runs previewSort again here, on the settings as they are at
            // confirm time.
            PCStorageSorter.PreviewResult preview = PCStorageSorter.previewSort(player, settings);
            if (preview.hasOverflow()) {
                player.sendSystemMessage(Component.literal("§c§l⚠ SORT BLOCKED ⚠"));
                player.sendSystemMessage(Component.literal("§cNot enough space for all Pokemon!"));
                if (preview.livingDexOverflow > 0) {
                    player.sendSystemMessage(Component.literal("§c  " + preview.livingDexOverflow + " Pokemon don't fit in Living Dex range!"));
                    player.sendSystemMessage(Component.literal("§c  Highest dex #" + preview.highestDexNumber + " requires " + preview.requiredLivingDexBoxes + " boxes."));
                    player.sendSystemMessage(Component.literal("§c  Set Living Dex End to at least box §f" + preview.requiredLivingDexBoxes));
                }
                if (preview.duplicateOverflow > 0) {
                    player.sendSystemMessage(Component.literal("§c  " + preview.duplicateOverflow + " duplicates would be lost!"));
                    player.sendSystemMessage(Component.literal("§c  You have " + preview.duplicateCount + " duplicates but only " + preview.duplicateCapacity + " slots."));
                }
                if (preview.variantOverflow > 0) {
                    player.sendSystemMessage(Component.literal("§c  " + preview.variantOverflow + " variants would be lost!"));
                    player.sendSystemMessage(Component.literal("§c  You have " + preview.variantCount + " variants but only " + preview.variantCapacity + " slots."));
                }
                player.sendSystemMessage(Component.literal("§eIncrease your box ranges and try again."));
                return;
            }
        } catch (Exception e) {
            // A failing preview also blocks the sort, and the menu stays open.
            player.sendSystemMessage(Component.literal("§cError checking PC: " + e.getMessage()));
            return;
        }

        // All checks passed - close the GUI and sort
        player.closeContainer();
        player.sendSystemMessage(Component.literal("§aSettings saved! Starting sort..."));

        // Execute the sort
        try {
            // Sort errors are shown in chat and logged with the stack trace; the settings were
            // already saved above.
            PCStorageSorter.SortResult result = PCStorageSorter.sortLivingDex(player, settings);

            player.sendSystemMessage(Component.literal("§a✓ Living Dex sort complete!"));

            // Statistics print only when showSortStatistics is set, and the placeholder and
            // overflow lines only when their counts are above zero.
            if (settings.showSortStatistics) {
                player.sendSystemMessage(Component.literal("§7  Living Dex: §f" + result.livingDexCount));
                if (result.placeholderCount > 0) {
                    player.sendSystemMessage(Component.literal("§7  Placeholders: §f" + result.placeholderCount));
                }
                player.sendSystemMessage(Component.literal("§7  Duplicates: §f" + result.duplicateCount));
                player.sendSystemMessage(Component.literal("§7  Variants: §f" + result.variantCount));
                if (result.overflowCount > 0) {
                    player.sendSystemMessage(Component.literal("§c  Overflow (didn't fit): " + result.overflowCount));
                }
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§c✗ Error sorting PC: " + e.getMessage()));
            LivingDexSorter.LOGGER.error("Error sorting Living Dex", e);
        }
    }

    /**
     * Bounds the value to min..max by taking the larger of min and the smaller of max and value:
     * clamp(43, 1, 40) = 40 and clamp(0, 1, 40) = 1. If max is below min, the result is min.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Chest menu over the GUI's container whose clicked override sends slot clicks to the owning
     * LivingDexGui instead of moving items.
     */
    public static class LivingDexScreenHandler extends ChestMenu {
        private final LivingDexGui gui;

        public LivingDexScreenHandler(int syncId, Inventory playerInventory, Container inventory, LivingDexGui gui) {
            // GENERIC_9x6 with 6 rows matches the 54-slot container, and ChestMenu adds the
            // player's inventory slots after it, at index 54 and up.
            super(MenuType.GENERIC_9x6, syncId, playerInventory, inventory, 6);
            this.gui = gui;
        }

        /**
         * Never calls super, so no click in this menu moves items. Clicks on the first 54 slots
         * become handleClick calls, with button 1 read as right-click and QUICK_MOVE as shift.
         * Clicks on other indices, including negative ones, are dropped.
         */
        @Override
        public void clicked(int slotIndex, int button, ClickType actionType, Player player) {
            // If clicking in the GUI inventory (first 54 slots)
            if (slotIndex >= 0 && slotIndex < 54) {
                boolean isRightClick = button == 1;
                boolean isShiftClick = actionType == ClickType.QUICK_MOVE;
                gui.handleClick(slotIndex, isRightClick, isShiftClick);
                return;
            }

            // For player inventory slots, prevent shift-clicking items into the fake GUI
            if (actionType == ClickType.QUICK_MOVE && slotIndex >= 54) {
                return; // Block shift-clicking from player inventory
            }
        }

        /**
         * Returning EMPTY reports that nothing moved. Because clicked does not call super,
         * shift-clicks handled there do not reach this method.
         */
        @Override
        public ItemStack quickMoveStack(Player player, int slot) {
            // Prevent any shift-clicking to avoid item duplication
            return ItemStack.EMPTY;
        }
    }
}
