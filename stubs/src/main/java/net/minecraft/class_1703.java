package net.minecraft;

/**
 * Stand-in for AbstractContainerMenu under its Fabric runtime name. An interface, since
 * class_1707 already extends ChestMenu; the mod only returns it.
 */
public interface class_1703 {
}
