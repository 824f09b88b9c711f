package net.minecraft;

import net.minecraft.world.item.Item;

/** Stand-in for Item under its Fabric runtime name. */
public class class_1792 extends Item {
    public class_1792(Item item) {
        super(item.toString());
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }
}
