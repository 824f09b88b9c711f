package net.fabricmc.api;

/** Stand-in for Fabric's ModInitializer: the "main" entrypoint that the loader initializes. */
public interface ModInitializer {
    void onInitialize();
}
