package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Stand-in for Minecraft's ServerPlayer: receives chat lines, has a permission level, and has at
 * most one open menu with its title.
 */
public class ServerPlayer extends Player {
    private final Consumer<Component> chat;
    private int permissionLevel;
    private int lastSyncId;
    private AbstractContainerMenu containerMenu;
    private Component menuTitle;

    public ServerPlayer(UUID uuid, Consumer<Component> chat) {
        super(uuid);
        this.chat = chat;
    }

    public void sendSystemMessage(Component message) {
        chat.accept(message);
    }

    /** Opens the provider's menu in place of any menu already open. */
    public void openMenu(MenuProvider provider) {
        containerMenu = provider.createMenu(++lastSyncId, getInventory(), this);
        menuTitle = provider.getDisplayName();
    }

    public void closeContainer() {
        containerMenu = null;
        menuTitle = null;
    }

    public AbstractContainerMenu getContainerMenu() {
        return containerMenu;
    }

    public Component getMenuTitle() {
        return menuTitle;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
