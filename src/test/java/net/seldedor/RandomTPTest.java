/*
 * Runs the plugin end to end through the stub Server's console and checks the printed text and the
 * files. Before each test, start writes a copy of the default config.yml with cooldown, time and
 * boundaries cut to 1 and three entries added under world. It then boots a Server, which enables
 * the plugin, and creates the worlds and the permitted player Steve. Tests send console lines
 * through run, which returns all the output they produce.
 */
package net.seldedor;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class RandomTPTest {
    /**
     * Relative to the working directory, so the tests must run from the project root.
     */
    private static final Path DEFAULTS = Path.of("src/main/resources/config.yml");
    @Rule public TemporaryFolder plugins = new TemporaryFolder();
    private Path config;
    private Server server;

    @Before
    public void start() throws Exception {
        // The folder name must match the name in plugin.yml, because JavaPlugin.enable uses that
        // subfolder as the data folder.
        config = Files.createDirectories(plugins.getRoot().toPath().resolve("RandomTP")).resolve("config.yml");
        // Plain-text replacements: if the default file's wording or indentation differs, a replace
        // does nothing and the test runs on default values.
        Files.writeString(config, Files.readString(DEFAULTS).replace("cooldown: 30", "cooldown: 1").replace("time: 10", "time: 1")
                .replace("boundaries: 1000", "boundaries: 1").replace("  world: world", "  world: world\n  lobby: world\n  nether: ''\n  moon: mars"));
        // Must follow the write above, since the constructor enables the plugin, which reads
        // config.yml.
        server = new Server(plugins.getRoot());
        // Only world gets a non-zero spawn (x 100.5, z -20). Later join lines for Steve reuse this
        // player, so he keeps rtp.teleport.
        run("world world 100.5 -20", "world nether 0 0", "world end 0 0", "world lobby 0 0", "world moon 0 0", "join Steve world rtp.teleport");
    }

    private String run(String... lines){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Player.teleport and sendMessage print through System.out, so every line from every
        // command is captured, in order.
        System.setOut(new PrintStream(out));
        Arrays.stream(lines).forEach(server::console);
        System.setOut(console);
        return out.toString();
    }

    @Test
    public void enableCopiesDefaultConfigAndCreatesData() throws Exception {
        Files.delete(config);
        new Server(plugins.getRoot());
        assertEquals(Files.readString(DEFAULTS), Files.readString(config));
        assertTrue(Files.exists(config.resolveSibling("data.yml")));
    }

    @Test
    public void consoleIsForPlayersOnly(){
        assertEquals("[to console] Nub, this is for players only!\n", run("console /rtp"));
    }

    @Test
    public void playerNeedsPermissionWorldAndCooldown() throws Exception {
        assertTrue(run("join Guest world", "Guest /rtp").contains("You may not use /rtp."));
        for(String world : List.of("nether", "end", "moon")){
            // Refusal is expected for end (no added entry), for nether (mapped to an empty name)
            // and for moon (mapped to mars, which is never created).
            assertTrue(run("join " + world + " " + world + " rtp.teleport", world + " /rtp").endsWith("There is no /rtp in this world.\n"));
        }
        assertTrue(run("Steve /rtp").matches("Steve landed in world at .*\n.*random spot in world.\n"));
        // The remaining time may print as 0 or 1, depending on timing.
        assertTrue(run("Steve /rtp").matches(".*Wait [01] more seconds.*\n"));
        Thread.sleep(1100);
        assertTrue(run("Steve /rtp").startsWith("Steve landed"));
    }

    @Test
    public void landsInSquareAroundTargetSpawnAtY255(){
        Set<String> seen = new HashSet<>();
        for(int i = 0; i < 60; i++){
            // Splitting "P0 landed in world at 100.0 255.0 -20.0" on whitespace puts the world at
            // index 3 and x, y, z at 5, 6, 7.
            String[] landing = run("join P" + i + " lobby rtp.teleport", "P" + i + " /rtp").split("\\s");
            seen.addAll(List.of(landing[3], "x" + landing[5], "y" + landing[6], "z" + landing[7]));
        }
        // From lobby, every landing must be in world at y 255, within one block of spawn on x and
        // z; 60 players make it likely that all three values per axis appear.
        assertEquals(Set.of("world", "x99.0", "x100.0", "x101.0", "y255.0", "z-21.0", "z-20.0", "z-19.0"), seen);
    }

    @Test
    public void reloadNeedsPermissionAndRereadsConfig() throws Exception {
        assertTrue(run("Steve /rtp reload").endsWith("You may not reload RandomTP.\n"));
        // Only a reload that rereads the file explains the expected result: an exact spawn spot
        // and no message line.
        Files.writeString(config, Files.readString(config).replace("boundaries: 1", "boundaries: 0").replace("teleport-msg", "gone"));
        assertTrue(run("join Op world rtp.reload", "Op /rtp reload").matches(".*RandomTP reloaded.\n"));
        assertEquals("Steve landed in world at 100.0 255.0 -20.0\n", run("Steve /rtp"));
    }

    @Test
    public void damageIsCancelledInsideTheWindowOnly() throws Exception {
        assertTrue(run("Steve /rtp", "damage Steve").matches("(?s).*No damage for [01] more seconds.\ndamage to Steve cancelled\n"));
        Thread.sleep(1100);
        assertEquals("damage to Steve taken\n", run("damage Steve"));
    }

    @Test
    public void joinRestartsTheWindow() throws Exception {
        run("Steve /rtp");
        Thread.sleep(700);
        run("join Steve world");
        Thread.sleep(700);
        // Damage comes about 1.4 s after /rtp but only 0.7 s after the rejoin, so it is cancelled
        // only if the join restarted the window.
        assertTrue(run("damage Steve").endsWith("cancelled\n"));
    }

    @Test
    public void disableSavesTimesForTheNextEnable() throws Exception {
        run("Steve /rtp", "stop");
        // Stub UUIDs depend only on the name, so this gives Steve's id.
        String uuid = new Entity("Steve", Set.of()).getUniqueId().toString();
        assertTrue(Files.readString(config.resolveSibling("data.yml")).contains(uuid));
        // The new Server has no worlds, so world must be defined again before the joins; Alex
        // never used /rtp.
        server = new Server(plugins.getRoot());
        assertTrue(run("world world 0 0", "join Steve world", "join Alex world", "damage Steve").endsWith("cancelled\n"));
        assertEquals("damage to Alex taken\n", run("damage Alex"));
        Thread.sleep(1100);
        // Once the window has passed and the plugin saves again, Steve's entry must be gone.
        run("damage Steve", "stop");
        assertFalse(Files.readString(config.resolveSibling("data.yml")).contains(uuid));
    }
}
