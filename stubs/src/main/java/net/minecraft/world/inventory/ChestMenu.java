package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's ChestMenu: a menu over the rows of a container. Its slots 0 to
 * rows * 9 - 1 are the container's; moving items is left out, since the mod overrides both.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType type, int containerId, Inventory playerInventory, Container container, int rows) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public void clicked(int slotIndex, int button, ClickType clickType, Player player) {
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }
}
