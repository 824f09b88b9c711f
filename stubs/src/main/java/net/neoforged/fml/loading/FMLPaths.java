package net.neoforged.fml.loading;

import java.nio.file.Path;

import standin.StandInServer;

/** Stand-in for FML's FMLPaths: the config folder inside the stand-in server's game dir. */
public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return StandInServer.gameDir().resolve("config");
    }
}
