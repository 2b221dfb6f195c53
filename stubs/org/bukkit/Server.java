package org.bukkit;

import java.io.File;
import java.util.*;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's server; its main is the console. */
public class Server {
    private final Map<String,World> worlds = new HashMap<>();
    private final Map<String,Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final JavaPlugin plugin;

    public Server(File pluginsFolder) throws Exception { plugin = JavaPlugin.enable(this, pluginsFolder); }

    public World getWorld(String name){ return worlds.get(name); }

    public PluginManager getPluginManager(){ return pluginManager; }

    /**
     * Not in Bukkit: "join" builds a player only for a new name, so a rejoin keeps the first world
     * and permissions but still fires the event; "console" is a sender without permissions.
     */
    public void console(String line){
        String[] w = line.split(" ");
        switch(w[0]){
            case "world" -> worlds.put(w[1], new World(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3])));
            case "join" -> pluginManager.callEvent(new PlayerJoinEvent(players.computeIfAbsent(w[1], name ->
                    new Player(name, worlds.get(w[2]).getSpawnLocation(), List.of(w).subList(3, w.length)))));
            case "damage" -> {
                EntityDamageEvent event = new EntityDamageEvent(players.get(w[1]));
                pluginManager.callEvent(event);
                System.out.println("damage to " + w[1] + (event.isCancelled() ? " cancelled" : " taken"));
            }
            case "stop" -> plugin.onDisable();
            default -> plugin.getCommand(w[1].substring(1)).execute(w[0].equals("console") ? new CommandSender("console", Set.of())
                    : players.get(w[0]), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        Scanner in = new Scanner(System.in);
        for(String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop");){ server.console(line); }
        server.console("stop");
    }
}
