/*
 * Builds the livingdex command tree on the given dispatcher, guarded by a method_43737 check on
 * the source. The bare command and its "settings" child both open a LivingDexGui for the calling
 * player. The "reload" child re-reads the config file.
 */
package com.solvonex.livingdexsorter;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Server-side command for Living Dex settings
 */
public class LivingDexCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // That root check gates every child, and "reload" also needs method_9259(2) to pass.
        dispatcher.register(class_2170.method_9247("livingdex")
            .requires(source -> source.method_43737())
            .executes(LivingDexCommand::openSettings)
            .then(class_2170.method_9247("settings")
                .executes(LivingDexCommand::openSettings))
            .then(class_2170.method_9247("reload")
                .requires(source -> source.method_9259(2))
                .executes(LivingDexCommand::executeReload)));
    }

    private static int openSettings(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        
        // If method_44023 yields no player, return 0 so Brigadier counts the command as failed; no
        // message is sent.
        if (player == null) {
            return 0;
        }
        
        player.method_17355(new LivingDexGui(player));
        return 1;
    }

    private static int executeReload(CommandContext<class_2168> context) {
        // A missing, empty or malformed file leaves defaults in effect and writes them back to
        // disk.
        LivingDexConfig.reload();
        context.getSource().method_45068(class_2561.method_43470("§a✓ Living Dex Sorter config reloaded!"));
        return 1;
    }
}
