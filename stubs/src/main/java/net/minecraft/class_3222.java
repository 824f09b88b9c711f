package net.minecraft;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for ServerPlayer under its Fabric runtime name; the stand-in server's player. */
public class class_3222 extends ServerPlayer implements class_1657 {
    public class_3222(UUID uuid, Consumer<Component> chat) {
        super(uuid, chat);
        inventory = new class_1661();
    }

    public UUID method_5667() {
        return getUUID();
    }

    /**
     * Returns void; Minecraft's returns an OptionalInt holding the sync id.
     */
    public void method_17355(class_3908 provider) {
        openMenu(provider);
    }

    public void method_43496(class_2561 message) {
        sendSystemMessage(message);
    }

    public void method_7346() {
        closeContainer();
    }
}
