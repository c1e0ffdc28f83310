// Stand-in for the server API: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int getY, int z) {
    public Material getType() { return world.getType(x, getY, z); }

    public void setType(Material type) { world.setType(x, getY, z, type); }

    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

    /**
     * Only AIR counts as empty here; in Bukkit cave air and void air do too.
     */
    public boolean isEmpty() { return getType() == Material.AIR; }

    public Location getLocation() { return new Location(world, x, getY, z); }

    public Block getRelative(BlockFace face) { return new Block(world, x, face == BlockFace.UP ? getY + 1 : getY - 1, z); }
}
