package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's JavaPlugin. */
public abstract class JavaPlugin implements CommandExecutor {
    private Server server;
    private File dataFolder;
    private final Map<String,Command> commands = new HashMap<>();
    private FileConfiguration config;

    public void onEnable(){ }

    public void onDisable(){ }

    public Server getServer(){ return server; }

    public File getDataFolder(){ return dataFolder; }

    public Command getCommand(String name){ return commands.get(name); }

    public FileConfiguration getConfig(){
        if(config == null){ reloadConfig(); }
        return config;
    }

    /**
     * Unlike Bukkit, the jar's config.yml is not attached as defaults, so a missing key reads as
     * null or 0.
     */
    public void reloadConfig(){ config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig(){
        File file = new File(dataFolder, "config.yml");
        dataFolder.mkdirs();
        if(!file.exists()){
            try(InputStream in = getClass().getResourceAsStream("/config.yml")){ Files.copy(in, file.toPath()); }
            catch(IOException e){ e.printStackTrace(); }
        }
    }

    /**
     * Not in Bukkit: builds the plugin from the main, name and command usages in plugin.yml, with
     * no aliases or permissions.
     */
    public static JavaPlugin enable(Server server, File pluginsFolder) throws Exception {
        Map<String,Object> yml = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.dataFolder = new File(pluginsFolder, (String) yml.get("name"));
        ((Map<String,Map<String,String>>) yml.get("commands")).forEach((name, command) ->
                plugin.commands.put(name, new Command(name, command.get("usage"))));
        plugin.onEnable();
        return plugin;
    }
}
