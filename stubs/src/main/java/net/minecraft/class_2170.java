package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.Commands;

/** Stand-in for Commands under its Fabric runtime name. */
public class class_2170 extends Commands {
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
