package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for Brigadier's Command: what a command node runs; 1 reports success, 0 failure. */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
