package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's AbstractContainerMenu: an open menu that takes the player's clicks. */
public abstract class AbstractContainerMenu {
    /** Button 0 is the left mouse button and 1 the right. */
    public abstract void clicked(int slotIndex, int button, ClickType clickType, Player player);

    public abstract ItemStack quickMoveStack(Player player, int slot);
}
