package com.cobblemon.mod.common.api.storage.pc;

/** Stand-in for Cobblemon's PCPosition: a 0-based box and slot. */
public class PCPosition {
    private final int box;
    private final int slot;

    public PCPosition(int box, int slot) {
        this.box = box;
        this.slot = slot;
    }

    public int getBox() {
        return box;
    }

    public int getSlot() {
        return slot;
    }
}
