package org.bukkit.command;

import java.util.Collection;

/** Stand-in for Bukkit's CommandSender. */
public class CommandSender {
    protected final String name;
    private final Collection<String> permissions;

    public CommandSender(String name, Collection<String> permissions){
        this.name = name;
        this.permissions = permissions;
    }

    /**
     * Only the listed names count; Bukkit also grants permissions to ops and by default.
     */
    public boolean hasPermission(String permission){ return permissions.contains(permission); }

    public void sendMessage(String message){ System.out.println("[to " + name + "] " + message); }
}
