package org.bukkit;

/** Stand-in for Bukkit's World. */
public record World(String getName, double spawnX, double spawnZ) {

    public Location getSpawnLocation(){ return new Location(this, spawnX, 64, spawnZ); }
}
