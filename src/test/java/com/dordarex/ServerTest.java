package com.dordarex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in in a fresh folder and drives it with console lines.
 */
abstract class ServerTest {

    @TempDir
    File dir;
    StandInServer server;
    Console console;
    final List<String> out = new ArrayList<>();

    @BeforeEach
    void boot() {
        server = new StandInServer(dir, out::add);
        console = new Console(server, out::add);
    }

    File dataFile(String name) {
        return new File(dir, "plugins/DordaRex/" + name);
    }

    /** Overrides settings in the data folder's config.yml and loads the plug-in anew. */
    void settings(String yaml) throws IOException {
        Files.writeString(dataFile("config.yml").toPath(), "settings:\n" + yaml);
        server.start();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) console.run(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    /** The first player is an operator who sets the arena and lobby at the spawn; all join. */
    void lobby(String... names) {
        for (String name : names) run("connect " + name);
        String admin = names[0];
        run("op " + admin, "cmd " + admin + " oa setarena", "cmd " + admin + " oa setlobby", "cmd " + admin + " oa start");
        for (String name : names) run("cmd " + name + " oa join");
    }

    /** Plays 5 s of countdown and 15 s of grace, until the round begins. */
    void round(String... names) {
        lobby(names);
        run("cmd " + names[0] + " oa start", "wait 420");
    }

    String holder() {
        return server.getOnlinePlayers().stream()
                .filter(p -> p.getInventory().getItem(0) != null && p.getInventory().getItem(0).getType() == Material.BOW)
                .map(Player::getName).findFirst().orElse(null);
    }

    String other(String than, String... names) {
        return List.of(names).stream().filter(n -> !n.equals(than)).findFirst().orElseThrow();
    }
}
