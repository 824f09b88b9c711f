package net.minecraft;

import net.minecraft.world.Container;

/** Stand-in for Container under its Fabric runtime name. */
public interface class_1263 extends Container {
}
