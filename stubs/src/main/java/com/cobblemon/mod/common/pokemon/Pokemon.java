package com.cobblemon.mod.common.pokemon;

import java.util.Set;

/** Stand-in for Cobblemon's Pokemon: its species, whether it is shiny, and its aspects. */
public class Pokemon {
    private final Species species;
    private final boolean shiny;
    private final Set<String> aspects;

    public Pokemon(Species species, boolean shiny, Set<String> aspects) {
        this.species = species;
        this.shiny = shiny;
        this.aspects = aspects;
    }

    public Species getSpecies() {
        return species;
    }

    public boolean getShiny() {
        return shiny;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
