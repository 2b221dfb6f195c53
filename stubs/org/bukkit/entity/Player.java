package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for Bukkit's Player. */
public class Player extends Entity {
    private Location location;

    public Player(String name, Location location, Collection<String> permissions){
        super(name, permissions);
        this.location = location;
    }

    public World getWorld(){ return location.getWorld(); }

    /**
     * No teleport event fires and nothing is returned, unlike Bukkit.
     */
    public void teleport(Location to){
        location = to;
        System.out.println(name + " landed in " + to.getWorld().getName() + " at " + to.getX() + " " + to.getY() + " " + to.getZ());
    }
}
