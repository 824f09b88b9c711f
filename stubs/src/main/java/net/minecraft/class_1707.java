package net.minecraft;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/** Stand-in for ChestMenu under its Fabric runtime name; clicks are handed on to method_7593. */
public class class_1707 extends ChestMenu implements class_1703 {
    public class_1707(class_3917 type, int syncId, class_1661 playerInventory, class_1263 container, int rows) {
        super(type, syncId, playerInventory, container, rows);
    }

    @Override
    public void clicked(int slotIndex, int button, ClickType clickType, Player player) {
        method_7593(slotIndex, button, class_1713.values()[clickType.ordinal()], (class_1657) player);
    }

    /**
     * Empty here; Minecraft's moves items for each click.
     */
    public void method_7593(int slotIndex, int button, class_1713 clickType, class_1657 player) {
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return method_7601((class_1657) player, slot);
    }

    /**
     * Always empty, unlike ChestMenu's, which moves the stack.
     */
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}
