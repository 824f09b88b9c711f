package net.minecraft;

import net.minecraft.world.inventory.MenuType;

/** Stand-in for MenuType under its Fabric runtime name. */
public class class_3917 extends MenuType {
    public static final class_3917 field_17327 = new class_3917();
}
