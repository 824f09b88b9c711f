package net.minecraft.world.entity.player;

import java.util.UUID;

/** Stand-in for Minecraft's Player: a UUID and an inventory. */
public class Player {
    private final UUID uuid;
    protected Inventory inventory = new Inventory();

    public Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
