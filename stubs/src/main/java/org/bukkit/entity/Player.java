// Stand-in for the server API: a player in the world.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    public boolean online = true;

    public Player(String name, Set<String> permissions, Location location) {
        super(name, permissions);
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public boolean isOnline() { return online; }

    /**
     * Always moves the player and returns true; Bukkit's teleport can be refused and then returns
     * false.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }
}
