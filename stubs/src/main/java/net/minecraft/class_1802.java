package net.minecraft;

import net.minecraft.world.item.Items;

/** Stand-in for Items under its Fabric runtime names. */
public class class_1802 extends Items {
    /**
     * Each field is a new item made from the Items constant, not the constant itself; in Minecraft
     * both names are one object.
     */
    public static final class_1792 field_8107 = new class_1792(ARROW);
    public static final class_1792 field_8077 = new class_1792(BARRIER);
    public static final class_1792 field_8536 = new class_1792(BOOKSHELF);
    public static final class_1792 field_8106 = new class_1792(CHEST);
    public static final class_1792 field_8713 = new class_1792(COAL);
    public static final class_1792 field_8477 = new class_1792(DIAMOND);
    public static final class_1792 field_8603 = new class_1792(DIAMOND_BLOCK);
    public static final class_1792 field_8687 = new class_1792(EMERALD);
    public static final class_1792 field_8449 = new class_1792(ENDER_EYE);
    public static final class_1792 field_8634 = new class_1792(ENDER_PEARL);
    public static final class_1792 field_8280 = new class_1792(GLASS);
    public static final class_1792 field_8871 = new class_1792(GRAY_STAINED_GLASS_PANE);
    public static final class_1792 field_8581 = new class_1792(LIME_STAINED_GLASS_PANE);
    public static final class_1792 field_8448 = new class_1792(NAME_TAG);
    public static final class_1792 field_8407 = new class_1792(PAPER);
    public static final class_1792 field_8879 = new class_1792(RED_STAINED_GLASS_PANE);
    public static final class_1792 field_8626 = new class_1792(TNT);
}
