package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;

import java.util.List;

/**
 * Stand-in for Cobblemon's Species: name, national dex number, the evolutions it has and the
 * species it evolves from (null for the first of a line).
 */
public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    private final List<Evolution> evolutions;
    private PreEvolution preEvolution;

    public Species(String name, int nationalPokedexNumber, List<Evolution> evolutions) {
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.evolutions = evolutions;
    }

    public String getName() {
        return name;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public List<Evolution> getEvolutions() {
        return evolutions;
    }

    public PreEvolution getPreEvolution() {
        return preEvolution;
    }

    public void setPreEvolution(PreEvolution preEvolution) {
        this.preEvolution = preEvolution;
    }
}
