package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's player Inventory: menus take it, and the mod keeps no items in it. */
public class Inventory {
}
