package net.minecraft;

import java.util.List;

import net.minecraft.world.item.component.ItemLore;

/** Stand-in for ItemLore under its Fabric runtime name. */
public class class_9290 extends ItemLore {
    public class_9290(List<class_2561> lines) {
        super(List.copyOf(lines));
    }
}
