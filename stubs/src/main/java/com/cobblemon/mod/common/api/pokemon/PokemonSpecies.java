package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cobblemon's species registry, read from species.json on the class path: each
 * species with its name, national dex number and the names it evolves into. A species'
 * pre-evolution is the one that names it as an evolution.
 */
public class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<String, Species> byName = new LinkedHashMap<>();

    private record Entry(String name, int dex, List<String> evolutions) {
    }

    private PokemonSpecies() {
        Entry[] entries;
        try (Reader reader = new InputStreamReader(
                PokemonSpecies.class.getResourceAsStream("/species.json"), StandardCharsets.UTF_8)) {
            entries = new Gson().fromJson(reader, Entry[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Entry entry : entries) {
            List<Evolution> evolutions = entry.evolutions() == null ? List.of()
                    : entry.evolutions().stream().map(Evolution::new).toList();
            byName.put(entry.name(), new Species(entry.name(), entry.dex(), evolutions));
        }
        for (Species species : byName.values()) {
            for (Evolution evolution : species.getEvolutions()) {
                byName.get(evolution.getResult().getSpecies()).setPreEvolution(new PreEvolution(species));
            }
        }
    }

    public Collection<Species> getSpecies() {
        return byName.values();
    }

    /** Null when no species has that name. */
    public Species getByName(String name) {
        return byName.get(name);
    }
}
