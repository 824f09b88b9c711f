package net.minecraft;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Stand-in for MenuProvider under its Fabric runtime name; the Mojang-named members hand on. */
public interface class_3908 extends MenuProvider {
    /**
     * Separate here and reached through getDisplayName; at Fabric runtime the two names are one
     * method.
     */
    class_2561 method_5476();

    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);

    @Override
    default Component getDisplayName() {
        return method_5476();
    }

    @Override
    default AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player player) {
        return (AbstractContainerMenu) createMenu(syncId, (class_1661) playerInventory, (class_1657) player);
    }
}
