/*
 * Adds a /livingdex command for players. Run bare or as "settings", it opens the LivingDexGui menu
 * for the calling player. Its "reload" subcommand rereads the JSON config through
 * LivingDexConfig.reload and confirms in chat.
 */
package com.solvonex.livingdexsorter;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LivingDexCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The isPlayer requirement sits on the root node, so Brigadier also checks it for both
        // subcommands: reload needs a player source as well as permission level 2.
        dispatcher.register(
            Commands.literal("livingdex")
                .requires(source -> source.isPlayer())
                .executes(LivingDexCommand::openSettings)
                .then(Commands.literal("settings")
                    .executes(LivingDexCommand::openSettings))
                .then(Commands.literal("reload")
                    .requires(source -> source.hasPermission(2))
                    .executes(LivingDexCommand::executeReload))
        );
    }
    
    private static int openSettings(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        
        // getPlayer yields null for a non-player source; returning 0 tells Brigadier the command
        // did nothing.
        if (player == null) return 0;
        
        player.openMenu(new LivingDexGui(player));
        return 1;
    }
    
    private static int executeReload(CommandContext<CommandSourceStack> context) {
        LivingDexConfig.reload();
        context.getSource().sendSystemMessage(
            Component.literal("§a✓ Living Dex Sorter config reloaded!")
        );
        return 1;
    }
}
