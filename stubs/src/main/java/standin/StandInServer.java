package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Stand-in for a dedicated Minecraft server with Cobblemon and a mod loader, run from a console.
 * It loads one player's PC from a JSON file, starts the mod on the class path as its loader would
 * (Fabric when fabric.mod.json is there, else NeoForge's @Mod class), registers its commands, and
 * then takes console lines until "stop":
 * <pre>
 *   /command                      runs the command as the player
 *   command                       runs it as the server console (permission level 4)
 *   op, deop                      gives the player permission level 4, or takes it back
 *   click slot [right] [shift]    clicks a slot of the player's open menu
 *   pc                            prints each box that has a name or a Pokémon
 * </pre>
 * The game dir, whose config/ the loaders hand to the mod, is the system property
 * standin.gameDir (default "run").
 */
public class StandInServer {
    public static final String PLAYER_NAME = "Ash";
    public static final UUID PLAYER_UUID = UUID.fromString("6f1c2e3a-9b47-4d2e-8a51-3c0b7e9d4f21");

    private final PrintStream out;
    private final class_3222 player;
    private CommandDispatcher<? super class_2168> dispatcher;

    private record PcFile(int boxes, List<PcEntry> pokemon) {
    }

    /** Box and slot count from 1, as players see them. */
    private record PcEntry(String species, int box, int slot, boolean shiny, Set<String> aspects) {
    }

    public static Path gameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run"));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Files.readString(Path.of(args[0])), System.out);
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            server.run(line);
        }
    }

    /** Puts the player's PC, read from the JSON text, into Cobblemon's storage. */
    public StandInServer(String pcJson, PrintStream out) {
        this.out = out;
        this.player = new class_3222(PLAYER_UUID, message -> print("[chat] ", message));
        PcFile file = new Gson().fromJson(pcJson, PcFile.class);
        PCStore pc = new PCStore(file.boxes());
        for (PcEntry entry : file.pokemon()) {
            Species species = PokemonSpecies.INSTANCE.getByName(entry.species());
            if (species == null) {
                out.println("Unknown species \"" + entry.species() + "\": skipped");
                continue;
            }
            Set<String> aspects = entry.aspects() == null ? Set.of() : entry.aspects();
            pc.set(new PCPosition(entry.box() - 1, entry.slot() - 1), new Pokemon(species, entry.shiny(), aspects));
        }
        Cobblemon.INSTANCE.getStorage().setPC(PLAYER_UUID, pc);
    }

    public class_3222 getPlayer() {
        return player;
    }

    /** Starts the mod as its loader does, then lets it register its commands. */
    public void start() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL fabricModJson = loader.getResource("fabric.mod.json");
        if (fabricModJson != null) {
            try (Reader reader = new InputStreamReader(fabricModJson.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
                }
            }
            CommandDispatcher<class_2168> fabricDispatcher = new CommandDispatcher<>();
            // Registry access and environment are passed as null, where a real server gives both,
            // so a callback that reads them gets null here.
            CommandRegistrationCallback.EVENT.invoker().register(fabricDispatcher, null, null);
            dispatcher = fabricDispatcher;
            return;
        }
        // NeoForge: every folder holding a mods.toml is a mod; its @Mod class gets the mod bus.
        IEventBus modBus = BusBuilder.builder().build();
        // Only the file's location is used; its content, which FML reads for the mod ids it
        // matches against @Mod values, is ignored.
        for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(root)) {
                classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path classFile : classFiles) {
                String name = root.relativize(classFile).toString().replace(File.separatorChar, '.').replaceFirst("\\.class$", "");
                // Loads each class file under the mod root to test it for @Mod, where FML reads
                // annotations from scanned bytecode without loading the classes.
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) {
                    // Only a constructor taking just the IEventBus works here, and every @Mod
                    // class gets the same bus; FML also injects ModContainer and Dist, and gives
                    // each mod its own bus.
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        }
        CommandDispatcher<CommandSourceStack> neoForgeDispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(neoForgeDispatcher));
        dispatcher = neoForgeDispatcher;
    }

    /** Runs one console line, then shows the menu that opened, changed or closed. */
    public void run(String line) {
        AbstractContainerMenu menuBefore = player.getContainerMenu();
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "op" -> {
                player.setPermissionLevel(4);
                out.println("Made " + PLAYER_NAME + " a server operator");
            }
            case "deop" -> {
                player.setPermissionLevel(0);
                out.println("Made " + PLAYER_NAME + " no longer a server operator");
            }
            case "click" -> click(words);
            case "pc" -> printPc();
            default -> execute(line.trim());
        }
        AbstractContainerMenu menu = player.getContainerMenu();
        if (menu != null && menu != menuBefore) {
            out.println("[menu] " + strip(player.getMenuTitle().getString()));
            printMenu(menu);
        } else if (menu != null && words[0].equals("click")) {
            printMenu(menu);
        } else if (menu == null && menuBefore != null) {
            out.println("[menu closed]");
        }
    }

    private void execute(String command) {
        boolean asPlayer = command.startsWith("/");
        class_2168 source = asPlayer
                ? new class_2168(player, player.getPermissionLevel(), player::sendSystemMessage)
                : new class_2168(null, 4, message -> print("[console] ", message));
        try {
            dispatcher.execute(asPlayer ? command.substring(1) : command, source);
        } catch (IllegalArgumentException e) {
            out.println(e.getMessage());
        }
    }

    /** Button 0 is a left click and 1 a right one; shift makes it a quick move. */
    private void click(String[] words) {
        AbstractContainerMenu menu = player.getContainerMenu();
        if (menu == null || words.length < 2 || !words[1].matches("\\d+")) {
            out.println(menu == null ? "No menu is open" : "Usage: click <slot> [right] [shift]");
            return;
        }
        List<String> options = List.of(words).subList(2, words.length);
        menu.clicked(Integer.parseInt(words[1]), options.contains("right") ? 1 : 0,
                options.contains("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
    }

    private void printMenu(AbstractContainerMenu menu) {
        Container container = ((ChestMenu) menu).getContainer();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + slot + " " + stack.getItem());
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name != null) {
                line.append(" \"").append(strip(name.getString())).append('"');
            }
            ItemLore lore = stack.get(DataComponents.LORE);
            for (Component loreLine : lore == null ? List.<Component>of() : lore.lines()) {
                if (!loreLine.getString().isEmpty()) {
                    line.append(" | ").append(strip(loreLine.getString()));
                }
            }
            out.println(line);
        }
    }

    private void printPc() {
        List<PCBox> boxes = Cobblemon.INSTANCE.getStorage().getPC(player).getBoxes();
        for (int box = 0; box < boxes.size(); box++) {
            PCBox pcBox = boxes.get(box);
            StringBuilder contents = new StringBuilder();
            for (int slot = 0; slot < PCBox.SLOTS; slot++) {
                Pokemon pokemon = pcBox.get(slot);
                if (pokemon != null) {
                    contents.append("\n  ").append(slot + 1).append(": ").append(pokemon.getSpecies().getName())
                            .append(pokemon.getShiny() ? " shiny" : "")
                            .append(pokemon.getAspects().isEmpty() ? "" : " " + pokemon.getAspects());
                }
            }
            if (pcBox.getName() != null || contents.length() > 0) {
                out.println("Box " + (box + 1) + (pcBox.getName() == null ? "" : " \"" + pcBox.getName() + "\"") + contents);
            }
        }
    }

    private void print(String prefix, Component message) {
        out.println(prefix + strip(message.getString()));
    }

    private static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
