// Stand-in for the server API: a chunk's coordinates, block coordinates >> 4.
package org.bukkit;

public record Chunk(int getX, int getZ) {
}
