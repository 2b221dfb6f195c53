package org.bukkit.configuration.file;

import java.io.File;

/** Stand-in for Bukkit's YamlConfiguration. */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file){
        YamlConfiguration config = new YamlConfiguration();
        // Parse and read errors are dropped without logging; Bukkit logs them.
        try{ config.load(file); } catch(Exception e){ }
        return config;
    }
}
