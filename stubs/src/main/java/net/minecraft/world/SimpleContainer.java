package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's SimpleContainer: a fixed number of slots, empty at first. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        clearContent();
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range slots throw here; Minecraft's getItem returns ItemStack.EMPTY for them.
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
