package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for CommandSourceStack under its Fabric runtime name. */
public class class_2168 extends CommandSourceStack {
    /**
     * Unlike Minecraft's constructor, this one takes no position, world or server.
     */
    public class_2168(ServerPlayer player, int permissionLevel, Consumer<Component> output) {
        super(player, permissionLevel, output);
    }

    public boolean method_43737() {
        return isPlayer();
    }

    public boolean method_9259(int level) {
        return hasPermission(level);
    }

    public class_3222 method_44023() {
        return (class_3222) getPlayer();
    }

    public void method_45068(class_2561 message) {
        sendSystemMessage(message);
    }
}
