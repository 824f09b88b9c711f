/*
 * Mod entry point for "livingdex_sorter". It provides the shared logger and subscribes
 * onRegisterCommands on the game event bus, so /livingdex is added whenever the server builds its
 * command tree.
 */
package com.solvonex.livingdexsorter;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("livingdex_sorter")
public class LivingDexSorter {
    public static final String MOD_ID = "livingdex_sorter";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public LivingDexSorter(IEventBus modEventBus) {
        LOGGER.info("Living Dex Sorter initialized!");

        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        LivingDexCommand.register(event.getDispatcher());
    }
}
