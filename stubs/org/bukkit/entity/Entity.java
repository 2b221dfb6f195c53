package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Entity. */
public class Entity extends CommandSender {

    public Entity(String name, Collection<String> permissions){ super(name, permissions); }

    /**
     * The id depends only on the name, so it survives a new Server.
     */
    public UUID getUniqueId(){
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }
}
