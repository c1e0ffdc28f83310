// Stand-in for the server API: a position in a world; add gives a new one.
package org.bukkit;

import org.bukkit.block.Block;

public record Location(World getWorld, double getX, double getY, double getZ) {
    /**
     * Returns a new location and leaves this one unchanged, unlike Bukkit, whose add changes this
     * location and returns it.
     */
    public Location add(double x, double y, double z) { return new Location(getWorld, getX + x, getY + y, getZ + z); }

    public double distanceSquared(Location o) {
        if (o.getWorld != getWorld) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (getX - o.getX) * (getX - o.getX) + (getY - o.getY) * (getY - o.getY) + (getZ - o.getZ) * (getZ - o.getZ);
    }

    public Block getBlock() {
        return getWorld.getBlockAt((int) Math.floor(getX), (int) Math.floor(getY), (int) Math.floor(getZ));
    }

    public Chunk getChunk() { return new Chunk((int) Math.floor(getX) >> 4, (int) Math.floor(getZ) >> 4); }

    @Override
    public String toString() { return getX + " " + getY + " " + getZ; }
}
