// Stand-in for the server API: the block types that the plug-in and the stand-in world use.
package org.bukkit;

public enum Material {
    AIR, VOID_AIR, WATER, LAVA, FIRE, END_PORTAL, COBWEB, POWDER_SNOW, SWEET_BERRY_BUSH,
    // the solid ones, from STONE on
    STONE, GRASS_BLOCK, CACTUS, MAGMA_BLOCK, TNT, END_PORTAL_FRAME;

    public boolean isSolid() { return compareTo(STONE) >= 0; }
}
