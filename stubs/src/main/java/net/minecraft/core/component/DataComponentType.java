package net.minecraft.core.component;

/** Stand-in for Minecraft's DataComponentType: the key of one typed value on an item stack. */
public class DataComponentType<T> {
}
