package net.fabricmc.loader.api;

import java.nio.file.Path;

import standin.StandInServer;

/** Stand-in for Fabric's FabricLoader: the config folder inside the stand-in server's game dir. */
public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return StandInServer.gameDir().resolve("config");
    }
}
