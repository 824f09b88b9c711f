package net.minecraft;

/** Stand-in for ClickType under its Fabric runtime name; its constants mirror ClickType's. */
public enum class_1713 {
    field_7790,
    field_7794
}
