package net.minecraft;

/**
 * Stand-in for Player under its Fabric runtime name. An interface, since class_3222 already
 * extends ServerPlayer; the mod only takes it as a parameter.
 */
public interface class_1657 {
}
