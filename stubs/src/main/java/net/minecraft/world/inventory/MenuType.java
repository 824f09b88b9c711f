package net.minecraft.world.inventory;

/** Stand-in for Minecraft's MenuType: the kind of menu the client draws. */
public class MenuType {
    public static final MenuType GENERIC_9x6 = new MenuType();
}
