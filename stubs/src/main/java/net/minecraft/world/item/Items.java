package net.minecraft.world.item;

/** Stand-in for Minecraft's Items: the items the mod's menu shows. */
public class Items {
    /**
     * Plain Item objects, unlike Minecraft's, which are all entries of the item registry.
     */
    public static final Item ARROW = new Item("arrow");
    public static final Item BARRIER = new Item("barrier");
    public static final Item BOOKSHELF = new Item("bookshelf");
    public static final Item CHEST = new Item("chest");
    public static final Item COAL = new Item("coal");
    public static final Item DIAMOND = new Item("diamond");
    public static final Item DIAMOND_BLOCK = new Item("diamond_block");
    public static final Item EMERALD = new Item("emerald");
    public static final Item ENDER_EYE = new Item("ender_eye");
    public static final Item ENDER_PEARL = new Item("ender_pearl");
    public static final Item GLASS = new Item("glass");
    public static final Item GRAY_STAINED_GLASS_PANE = new Item("gray_stained_glass_pane");
    public static final Item LIME_STAINED_GLASS_PANE = new Item("lime_stained_glass_pane");
    public static final Item NAME_TAG = new Item("name_tag");
    public static final Item PAPER = new Item("paper");
    public static final Item RED_STAINED_GLASS_PANE = new Item("red_stained_glass_pane");
    public static final Item TNT = new Item("tnt");
}
