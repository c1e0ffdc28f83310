// Stand-in for the server API: a flat world, stone up to y 63, and at y 64 grass on land or water on sea,
// alternating in 64 x 64 squares like a chessboard. Blocks that are set are kept apart.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final Map<List<Integer>, Material> changed = new HashMap<>();

    public int getMinHeight() { return -64; }

    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getHighestBlockAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getBlockAt(x, y, z).isEmpty()) y--;
        return getBlockAt(x, y, z);
    }

    public boolean loadChunk(int x, int z, boolean generate) { return true; }

    public Material getType(int x, int y, int z) {
        Material set = changed.get(List.of(x, y, z));
        if (set != null) return set;
        if (y != 64) return y < 64 ? Material.STONE : Material.AIR;
        return ((Math.floorDiv(x, 64) + Math.floorDiv(z, 64)) & 1) == 0 ? Material.GRASS_BLOCK : Material.WATER;
    }

    public void setType(int x, int y, int z, Material type) { changed.put(List.of(x, y, z), type); }
}
