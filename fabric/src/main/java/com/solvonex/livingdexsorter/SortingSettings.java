package com.solvonex.livingdexsorter;

import java.util.List;

/**
 * Interface for sorting settings that can be read from config or per-player settings.
 */
public interface SortingSettings {
    // Box ranges (0-indexed)
    int getLivingDexStartBox0();
    int getLivingDexEndBox0();
    int getDuplicateStartBox0();
    int getDuplicateEndBox0();
    int getVariantStartBox0();
    int getVariantEndBox0();
    /**
     * This is the number of slots in one box; capacities multiply the box count by it.
     */
    int getPokemonPerBox();
    int getMaxBox0();
    /**
     * These are the slot totals across each whole inclusive box range.
     */
    int getLivingDexCapacity();
    int getDuplicateCapacity();
    int getVariantCapacity();

    // Box exclusion (takes a 0-indexed box)
    boolean isBoxExcluded(int box0);

    // Sorting behavior
    boolean getPreferShinies();
    boolean getUseDuplicatesAsPlaceholders();
    String getPlaceholderPriority();
    List<String> getRegionalFormAspects();

    // Box renaming after a sort
    boolean getRenameBoxes();
    boolean getShowBoxRenameMessage();
    String getLivingDexNamingPattern();
    String getDuplicateBoxName();
    String getVariantBoxName();
    boolean getNumberExtraBoxes();
}
