package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Cobblemon's PCStore: a player's PC, a fixed number of boxes. */
public class PCStore {
    private final List<PCBox> boxes = new ArrayList<>();

    public PCStore(int boxCount) {
        for (int box = 0; box < boxCount; box++) {
            boxes.add(new PCBox());
        }
    }

    public List<PCBox> getBoxes() {
        return boxes;
    }

    /** A box past the last one holds nothing. */
    public Pokemon get(PCPosition position) {
        return position.getBox() < boxes.size() ? boxes.get(position.getBox()).get(position.getSlot()) : null;
    }

    /** Puts the Pokémon in the slot, replacing what was there. */
    public void set(PCPosition position, Pokemon pokemon) {
        boxes.get(position.getBox()).set(position.getSlot(), pokemon);
    }

    /** Takes the Pokémon out of whichever slot holds it. */
    public void remove(Pokemon pokemon) {
        for (PCBox box : boxes) {
            for (int slot = 0; slot < PCBox.SLOTS; slot++) {
                if (box.get(slot) == pokemon) {
                    box.set(slot, null);
                }
            }
        }
    }
}
