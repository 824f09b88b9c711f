package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Cobblemon's main object: its storage keeps each player's PC. */
public class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final Storage storage = new Storage();

    public Storage getStorage() {
        return storage;
    }

    /** The players' PCs, by player UUID; the stand-in server puts each one in. */
    public static class Storage {
        private final Map<UUID, PCStore> pcs = new HashMap<>();

        public PCStore getPC(ServerPlayer player) {
            return pcs.get(player.getUUID());
        }

        public void setPC(UUID playerId, PCStore pc) {
            pcs.put(playerId, pc);
        }
    }
}
