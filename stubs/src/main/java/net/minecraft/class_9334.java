package net.minecraft;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;

/** Stand-in for DataComponents under its Fabric runtime names. */
public class class_9334 extends DataComponents {
    public static final DataComponentType<Component> field_49631 = CUSTOM_NAME;
    public static final DataComponentType<ItemLore> field_49632 = LORE;
}
