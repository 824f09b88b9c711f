package net.minecraft;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for ItemStack under its Fabric runtime name. */
public class class_1799 extends ItemStack {
    public static final class_1799 field_8037 = new class_1799(null);

    public class_1799(Item item) {
        super(item);
    }

    /**
     * Returns void; Minecraft's returns the value it replaced.
     */
    public <T> void method_57379(DataComponentType<T> type, T value) {
        set(type, value);
    }

    public void method_7939(int count) {
        setCount(count);
    }
}
