package net.minecraft;

import net.minecraft.world.entity.player.Inventory;

/** Stand-in for the player Inventory under its Fabric runtime name. */
public class class_1661 extends Inventory {
}
