package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's FileConfiguration. */
public class FileConfiguration {
    private Map<String,Object> root = new LinkedHashMap<>();

    public void load(File file) throws IOException, InvalidConfigurationException {
        try(Reader reader = new FileReader(file)){
            Map<String,Object> loaded = new Yaml().load(reader);
            root = loaded == null ? new LinkedHashMap<>() : loaded;
        } catch(RuntimeException e){ throw new InvalidConfigurationException(); }
    }

    public void save(File file) throws IOException {
        try(Writer writer = new FileWriter(file)){ new Yaml().dump(root, writer); }
    }

    private Object get(String path){
        Object value = root;
        for(String key : path.split("\\.")){ value = value instanceof Map ? ((Map<?,?>) value).get(key) : null; }
        return value;
    }

    public boolean isSet(String path){ return get(path) != null; }

    public String getString(String path){ return Objects.toString(get(path), null); }

    public int getInt(String path){ return (int) getLong(path); }

    public long getLong(String path){ return get(path) instanceof Number number ? number.longValue() : 0; }

    public void set(String path, Object value){
        String[] keys = path.split("\\.");
        Map<String,Object> map = root;
        for(int i = 0; i < keys.length - 1; i++){ map = (Map<String,Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>()); }
        map.compute(keys[keys.length - 1], (key, old) -> value);
    }

    public FileConfiguration getConfigurationSection(String path){
        FileConfiguration section = new FileConfiguration();
        // A missing path gives a section with no root here, where Bukkit returns null.
        section.root = (Map<String,Object>) get(path);
        return section;
    }

    /**
     * deep is ignored, so only this level's keys come back; Bukkit with true also lists nested
     * paths.
     */
    public Set<String> getKeys(boolean deep){ return root.keySet(); }
}
