/*
 * Mod entry point: logs startup, then adds a callback that registers the livingdex command on each
 * dispatcher the command registration event supplies.
 */
package com.solvonex.livingdexsorter;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Living Dex Sorter mod entry point.
 */
public class LivingDexSorter implements ModInitializer {
    public static final String MOD_ID = "livingdex_sorter";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Living Dex Sorter initialized!");
        
        // Register command
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // registryAccess and environment are ignored, so registration happens in every
            // environment.
            LivingDexCommand.register(dispatcher);
        });
    }
}
