package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Container: numbered slots holding item stacks. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);
}
