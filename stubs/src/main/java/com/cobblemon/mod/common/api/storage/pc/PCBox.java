package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** Stand-in for Cobblemon's PCBox: 30 slots and a name, empty until set. */
public class PCBox {
    public static final int SLOTS = 30;

    private final Pokemon[] slots = new Pokemon[SLOTS];
    private String name;

    public Pokemon get(int slot) {
        return slots[slot];
    }

    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
