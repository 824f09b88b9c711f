package com.cobblemon.mod.common.api.pokemon.evolution;

/** Stand-in for Cobblemon's Evolution: its result names the species evolved into. */
public class Evolution {
    private final Result result;

    public Evolution(String resultSpecies) {
        this.result = new Result(resultSpecies);
    }

    public Result getResult() {
        return result;
    }

    /** What an evolution turns into. */
    public static class Result {
        private final String species;

        public Result(String species) {
            this.species = species;
        }

        public String getSpecies() {
            return species;
        }
    }
}
